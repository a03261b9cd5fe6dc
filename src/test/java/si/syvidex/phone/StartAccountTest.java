/*
 * Drives the app under Robolectric from the launcher through the conditions of use, phone
 * activation with an SMS code, account set-up and sign-in, and checks the screens started, the
 * shared preferences and the requests StubServer records. The static helpers chain together.
 * launch opens MENU_Main and the conditions screen it starts. acceptConditions closes that screen,
 * hands its result back to the menu and opens what each of them then started. sendNumber and
 * afterLoading follow the path through Loading, which is started off the main thread. The helpers
 * read only the latest started intent, toast or SMS, so their calls must follow the order in which
 * the app starts screens.
 */
package si.syvidex.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static si.syvidex.phone.TestSupport.*;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Start, conditions of use, phone activation by SMS code and the account screens, from the launcher on. */
@RunWith(AppTestRunner.class)
public class StartAccountTest {

	@Before
	public void setUp() {
		// Traffic_flow's static fields outlive a test in the shared JVM, so they are cleared
		// before each test.
		freshMap();
	}

	/** The launcher, which opens the conditions of use for its result. */
	static Activity[] launch() {
		// The menu is opened from the manifest's launch intent, as the system would open it.
		Activity menu = open(RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("si.syvidex.phone"));
		// next(menu) takes the intent the menu started on create, so s[1] is that screen, and
		// later next calls on the menu see only later starts.
		return new Activity[] { menu, next(menu) };
	}

	/** Hands the finished screen's result back to the screen that started it for a result. */
	static void returnResult(Activity caller, Activity finished) {
		// Only a finishing screen has a final result code and intent to deliver, so a click that
		// did not close the screen fails here.
		assertTrue(finished.isFinishing());
		// Robolectric does not pass results between activities by itself, so the result is handed
		// to the caller, with the finished screen's own intent standing as the request.
		shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
				shadowOf(finished).getResultIntent());
	}

	/** Accepts the conditions; returns {menu, the login screen, WelcomeScreen}. */
	static Activity[] acceptConditions() {
		Activity[] s = launch();
		click(s[1], R.id.close);
		// Closing the conditions starts the login screen from s[1], and delivering the result
		// makes the menu start WelcomeScreen. For that reason the login screen is taken before the
		// result is returned and WelcomeScreen after it.
		Activity login = next(s[1]);
		returnResult(s[0], s[1]);
		return new Activity[] { s[0], login, next(s[0]) };
	}

	/** Waits for the Loading screen the activity starts, lets its 2 s pass and opens the screen that follows. */
	static Activity afterLoading(Activity from) {
		// Loading appears only after the app's thread asks for it, so awaitNext idles the main
		// looper until the start shows up.
		Activity loading = awaitNext(from);
		assertEquals(Loading.class, loading.getClass());
		// This advances the looper clock by the 2 s Loading waits, so its delayed step runs
		// without real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		Activity next = awaitNext(from);
		// Loading must have finished itself by the time the following screen appears.
		assertTrue(loading.isFinishing());
		return next;
	}

	/** Sends the number from WelcomeScreen; returns the screen after Loading. */
	static Activity sendNumber(Activity welcome, String number) {
		type(welcome, R.id.phone_number, number);
		click(welcome, R.id.submit_phonenumber);
		return afterLoading(welcome);
	}

	static void awaitToast(String text) {
		// until idles the main looper between checks, so a toast posted from a worker thread can
		// appear. Only the latest toast is compared.
		until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	static void typeCode(Activity enter, String code) {
		// The code goes in one character per box across five fields, so the code must have at
		// least five characters or substring throws.
		int[] digits = { R.id.code_number0, R.id.code_number1, R.id.code_number2, R.id.code_number3, R.id.code_number4 };
		for (int i = 0; i < 5; i++)
			type(enter, digits[i], code.substring(i, i + 1));
	}

	static String smsCode(String number) {
		List<String> sms = StubServer.sms;
		// The pattern takes the five digits right before the final period of the newest message.
		// For example, a message ending in "12345." yields "12345".
		Matcher m = Pattern.compile("(\\d{5})\\.$").matcher(sms.get(sms.size() - 1));
		// Only the newest SMS is read, so it must be addressed to this number.
		assertTrue(sms.get(sms.size() - 1).startsWith(number + ":"));
		assertTrue(m.find());
		return m.group(1);
	}

	@Test
	public void acceptingConditionsStoresAgreementAndOpensLoginAndActivation() {
		Activity[] s = acceptConditions();
		assertEquals(Login.class, s[1].getClass());
		assertEquals(WelcomeScreen.class, s[2].getClass());
		// Acceptance writes both the plain agreement flag and the flag keyed by the agreement
		// version.
		assertTrue(prefs().getBoolean("conditions_agree", false));
		assertTrue(prefs().getBoolean(MENU_Main.condAgreementVersion, false));
		assertFalse(s[0].isFinishing());

		// a later start goes straight to the menu
		Activity menu = open(RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("si.syvidex.phone"));
		// With the agreement stored, the menu starts no screen on create.
		assertNull(shadowOf(menu).getNextStartedActivity());
		assertFalse(menu.isFinishing());
	}

	@Test
	public void newNumberGetsAnSmsCodeWhichLeadsThroughLoadingToSetAccount() {
		Activity welcome = acceptConditions()[2];
		// The number is typed with a leading zero. It is kept as the int 41987654 and sent with
		// the +386 prefix, so 041987654 goes out as +38641987654.
		Activity enter = sendNumber(welcome, "041987654");
		assertEquals(EnterCode.class, enter.getClass());
		assertEquals(41987654, enter.getIntent().getIntExtra("phoneNumber", 0));
		assertEquals(41987654, prefs().getInt("phoneNumber", 0));
		assertTrue(welcome.isFinishing());
		assertTrue(StubServer.requests("postSavePhoneNumberSendSMS").toString().contains("+38641987654"));

		String code = smsCode("+38641987654");
		typeCode(enter, code);
		click(enter, R.id.submit_code);
		// Submitting the code also passes through Loading before SetAccount appears.
		Activity account = afterLoading(enter);
		assertEquals(SetAccount.class, account.getClass());
		assertEquals(41987654, account.getIntent().getIntExtra("mUserPhoneNumber", 0));
		// user_phone keeps the typed form with its leading zero, unlike the int extras.
		assertEquals("041987654", prefs().getString("user_phone", ""));
		assertTrue(StubServer.requests("postValidatePhoneNumber").toString().contains(code));
		type(account, R.id.account_email, "nova@mail.example");
		type(account, R.id.account_password, "geslo");
		click(account, R.id.submit_email);
		// started only reads the intent, so the map is not opened here.
		assertEquals(Traffic_flow.class.getName(), started(account));
		assertTrue(prefs().getBoolean("logged_in", false));
	}

	@Test
	public void backingOutOfConditionsShowsRejectMessageAndClosesMenu() {
		Activity[] s = launch();
		// Backing out ends the conditions screen with a result that makes the menu show the
		// rejection toast and finish.
		s[1].onBackPressed();
		returnResult(s[0], s[1]);
		assertEquals(s[0].getString(R.string.all_conditionsofuse_reject_message), ShadowToast.getTextOfLatestToast());
		assertTrue(s[0].isFinishing());
		// Because the default is true, this passes only if the version flag was stored as false.
		assertFalse(prefs().getBoolean(MENU_Main.condAgreementVersion, true));
	}

	@Test
	public void knownNumberAndSkipGoToMapOtherRepliesShowError() {
		Activity welcome = acceptConditions()[2];
		// A number the server refuses leaves WelcomeScreen open, so the same screen sends again
		// below.
		type(welcome, R.id.phone_number, "123");
		click(welcome, R.id.submit_phonenumber);
		awaitToast("Napaka pri povezavi na servis.");
		assertFalse(welcome.isFinishing());

		// A number already in use still reaches the map, with overrideConditions set and the
		// number stored as an int.
		Activity map = sendNumber(welcome, "040111222");
		assertEquals("Telefonska številka je že v uporabi.", ShadowToast.getTextOfLatestToast());
		assertEquals(Traffic_flow.class, map.getClass());
		assertTrue(map.getIntent().getBooleanExtra("overrideConditions", false));
		assertEquals(40111222, prefs().getInt("phoneNumber", 0));

		welcome = open(WelcomeScreen.class); // as the accepted conditions open it
		// skip_header starts the map and finishes WelcomeScreen without sending anything.
		click(welcome, R.id.skip_header);
		assertEquals(Traffic_flow.class.getName(), started(welcome));
		assertTrue(welcome.isFinishing());
	}

	@Test
	public void numberWithSpacesShowsErrorAndStays() {
		Activity welcome = acceptConditions()[2];
		// Spaces in the number lead to the same toast, and no screen is started.
		type(welcome, R.id.phone_number, "041 987 655");
		click(welcome, R.id.submit_phonenumber);
		awaitToast("Napaka pri povezavi na servis.");
		assertFalse(welcome.isFinishing());
		assertNull(shadowOf(welcome).getNextStartedActivity());
	}

	@Test
	public void wrongCodeShowsMessageAndSendAgainIssuesNewCode() {
		Activity enter = sendNumber(acceptConditions()[2], "041987656");
		int sent = StubServer.sms.size();
		// code_send asks for a new code. The wait ends once the SMS list grows past its size
		// before the click.
		click(enter, R.id.code_send);
		until(() -> StubServer.sms.size() > sent);
		String code = smsCode("+38641987656");
		StringBuilder wrong = new StringBuilder();
		// Each digit is shifted by one modulo 10, so every digit differs from the real code. For
		// example, 12349 becomes 23450.
		for (char c : code.toCharArray())
			wrong.append((c - '0' + 1) % 10);
		typeCode(enter, wrong.toString());
		click(enter, R.id.submit_code);
		awaitToast("Napaka pri povezavi na servis.");
		// the code is not taken: no account step follows, and the code can be typed again
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		assertNull(shadowOf(enter).getNextStartedActivity());
		assertFalse(enter.isFinishing());
	}

	/** Signs in on the login screen the accepted conditions open. */
	static Activity signIn(String email) {
		// The login screen is the one the conditions screen starts. It is returned so the caller
		// can inspect what it started.
		Activity login = acceptConditions()[1];
		type(login, R.id.email, email);
		type(login, R.id.password, "geslo");
		click(login, R.id.login);
		return login;
	}

	@Test
	public void signingInRecordsLoggedInAndOpensMap() {
		Activity login = signIn("janez.novak@mail.example");
		Intent map = shadowOf(login).getNextStartedActivity();
		assertEquals(Traffic_flow.class.getName(), map.getComponent().getClassName());
		// The mask tests only CLEAR_TOP, so other flags may be set as well.
		assertTrue((map.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(login.isFinishing());
		assertTrue(prefs().getBoolean("logged_in", false));
		assertEquals("janez.novak@mail.example", prefs().getString("Email", ""));
	}

	@Test
	public void signInRefusesBadEntryAndSkippedLoginLeadsToLoginSec() {
		Activity login = signIn("ni-naslov");
		// An entry that is not an e-mail address gets the toast, and no logged_in flag is stored.
		assertEquals("Vnesite veljaven e-poštni naslov in geslo.", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
		assertFalse(prefs().getBoolean("logged_in", false));

		prefs().edit().clear().putBoolean("login_skipped", true).putBoolean("conditions_agree", true).commit(); // as deleting the profile leaves them
		// acceptConditions still goes through the conditions screen, which now starts LoginSec in
		// place of Login.
		assertEquals(LoginSec.class, acceptConditions()[1].getClass());
	}

	@Test
	public void connectedAccountsShowTheSignedInUser() {
		// Settings is opened with the login activity as context, after sign-in has stored the
		// e-mail the screen shows.
		Activity settings = open(new Intent(signIn("janez.novak@mail.example"), Settings.class));
		click(settings, R.id.settnigs_society);
		Activity connected = next(settings);
		assertEquals(ConnectedTo.class, connected.getClass());
		assertEquals("janez.novak@mail.example", text(connected, R.id.connected_accounts_email));
		click(connected, R.id.connected_facebook);
		assertEquals("Povezava s Facebook računom tu ni na voljo.", ShadowToast.getTextOfLatestToast());
		click(connected, R.id.cancel_header);
		// cancel_header leaves this screen for the map.
		assertEquals(Traffic_flow.class.getName(), started(connected));
	}
}
