/*
 * Tests the registration wizard reached through StartAccountTest.acceptConditions and Login's
 * register button. Members look themselves up and get steps one to three filled in from the
 * server's reply, while non-members type every field. Each path ends on RegistrationFinished, and
 * the tests check what reached StubServer and preferences. The helpers are package-level so that
 * other tests can reuse them. dialogOn waits for a new dialog because some are shown only after
 * background work, and loopingThreads is compared before and after the error tests to check that
 * the dialogs leave no message-loop thread running.
 */
package si.syvidex.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static si.syvidex.phone.TestSupport.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** The registration wizard, as Login's register button opens it after the conditions of use. */
@RunWith(AppTestRunner.class)
public class RegistrationTest {

	static Activity registration() {
		// The second activity of the pair is the Login screen on which the register button is
		// clicked.
		Activity login = StartAccountTest.acceptConditions()[1];
		click(login, R.id.reg_btn);
		Activity reg = next(login);
		assertEquals(Registration.class, reg.getClass());
		return reg;
	}

	/** Clicks the view and returns the message of the dialog the click brings up (shown from any thread). */
	static String dialogOn(Activity a, int id) {
		// The dialog shown before is kept, so the wait below ends only when a different one
		// appears.
		Dialog before = ShadowDialog.getLatestDialog();
		click(a, id);
		until(() -> ShadowDialog.getLatestDialog() != before);
		return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
	}

	/** The threads other than the main one that wait in a message loop. */
	static long loopingThreads() {
		// Scans every live thread's stack, except the main one, for a frame inside Looper.loop.
		return Thread.getAllStackTraces().entrySet().stream()
				.filter(e -> e.getKey() != Looper.getMainLooper().getThread() && Arrays.stream(e.getValue())
						.anyMatch(f -> f.getClassName().equals(Looper.class.getName()) && f.getMethodName().equals("loop")))
				.count();
	}

	static Activity lookUp(Activity reg, String name, String lastname, String number) {
		type(reg, R.id.name, name);
		type(reg, R.id.last_name, lastname);
		type(reg, R.id.member_number, number);
		return reg;
	}

	@Test
	public void memberRegistersThroughTheWizardAndReturnsToLogin() {
		Activity reg = lookUp(registration(), "Janez", "Novak", "50012345678");
		// The lookup goes to the server, so awaitNext waits for step one to start.
		click(reg, R.id.get_Data_btn);
		Activity one = awaitNext(reg);
		assertEquals(RegistrationStepOne.class, one.getClass());
		assertEquals("Dunajska cesta", text(one, R.id.street));
		// Step one is filled from the server's reply, and the member number entered is stored.
		assertEquals("50012345678", prefs().getString("user_membership_number", ""));
		click(one, R.id.get_Data_btn);
		Activity two = next(one);
		assertEquals("1000", text(two, R.id.post));
		click(two, R.id.get_Data_btn);
		Activity three = next(two);
		assertEquals("janez.novak@mail.example", text(three, R.id.email));
		// Agreeing to the general terms must come before done; the error test shows the message
		// given without it.
		click(three, R.id.general_requirements_layout);
		click(three, R.id.done_btn);
		Activity finished = awaitNext(three);
		assertEquals(RegistrationFinished.class, finished.getClass());
		// postUpdateUser carries the member's UID. The activation e-mail request may arrive later,
		// so the test polls for it.
		assertTrue(StubServer.requests("postUpdateUser").toString().contains("\"UID\":\"uid-50012345678\""));
		until(() -> StubServer.requests("postSendActivationEmailByUID").toString().contains("uid-50012345678"));
		click(finished, R.id.login_btn);
		assertEquals(Login.class, next(finished).getClass());
	}

	@Test
	public void nonMemberRegistersAsNewUser() {
		Activity reg = registration();
		click(reg, R.id.non_member_btn);
		Activity one = next(reg);
		assertEquals("", text(one, R.id.name));
		type(one, R.id.name, "Mojca");
		type(one, R.id.last_name, "Zupančič");
		type(one, R.id.street, "Slovenska cesta");
		type(one, R.id.house_number, "7");
		click(one, R.id.get_Data_btn);
		Activity two = next(one);
		type(two, R.id.post, "2000");
		type(two, R.id.place, "Maribor");
		// Choosing the female layout is what sends gender 2 in the registration request.
		click(two, R.id.get_female_layout);
		click(two, R.id.get_Data_btn);
		Activity three = next(two);
		type(three, R.id.email, "mojca@mail.example");
		type(three, R.id.phone, "040555666");
		click(three, R.id.general_requirements_layout);
		click(three, R.id.done_btn);
		assertEquals(RegistrationFinished.class, awaitNext(three).getClass());
		String sent = StubServer.requests("postRegisterUser").toString();
		// The logged requests are the failure message, so a mismatch shows what was sent.
		assertTrue(sent, sent.contains("\"gender\":2,\"name\":\"Mojca\",\"lastname\":\"Zupančič\""));
		assertTrue(sent, sent.contains("\"postCode\":2000,\"postName\":\"Maribor\""));
		assertEquals("mojca@mail.example", prefs().getString("user_email", ""));
	}

	@Test
	public void wrongMemberEntriesShowTheCodesMessages() {
		Activity reg = registration();
		long loops = loopingThreads();
		// Empty fields give the first message. Each lookup below uses a name and number the server
		// answers differently, and the last number has ten digits where the others have eleven.
		assertEquals("Vnesite podatke o članstvu.", dialogOn(reg, R.id.get_Data_btn));
		lookUp(reg, "Marija", "Kovač", "50023456789");
		assertEquals("Uporabnik z vnesenimi podatki je že registriran. Ste pozabili geslo?", dialogOn(reg, R.id.get_Data_btn));
		lookUp(reg, "Peter", "Novak", "50034567890");
		assertEquals("Uporabnik z vnesenimi podatki ne obstaja.", dialogOn(reg, R.id.get_Data_btn));
		lookUp(reg, "Peter", "Horvat", "5003456789");
		assertEquals("Napačen vnos članske številke.", dialogOn(reg, R.id.get_Data_btn));
		assertEquals(loops, loopingThreads()); // the dialogs leave no thread behind
	}

	@Test
	public void wrongStepEntriesShowTheCodesMessages() {
		Activity reg = registration();
		long loops = loopingThreads();
		click(reg, R.id.non_member_btn);
		Activity one = next(reg);
		assertEquals("Za nadaljevanje vnesite podatke.", dialogOn(one, R.id.get_Data_btn));
		type(one, R.id.name, "Marija");
		type(one, R.id.last_name, "Kovač");
		type(one, R.id.street, "Celovška cesta");
		type(one, R.id.house_number, "45");
		click(one, R.id.get_Data_btn);
		Activity two = next(one);
		assertEquals("Za nadaljevanje vnesite podatke.", dialogOn(two, R.id.get_Data_btn));
		type(two, R.id.post, "1000");
		type(two, R.id.place, "Ljubljana");
		click(two, R.id.get_Data_btn);
		Activity three = next(two);
		// An address with no dot after the @ is refused with the same message as empty fields;
		// then the unticked terms, and finally the server's answer for this user.
		type(three, R.id.email, "marija.kovac@mail");
		type(three, R.id.phone, "031765432");
		assertEquals("Za nadaljevanje vnesite podatke.", dialogOn(three, R.id.done_btn));
		type(three, R.id.email, "marija.kovac@mail.example");
		assertEquals("Za nadaljevanje se je potrebno strinjati s splošnimi pogoji.", dialogOn(three, R.id.done_btn));
		click(three, R.id.general_requirements_layout);
		assertEquals("Uporabnik s tem uporabniškim imenom že obstaja.", dialogOn(three, R.id.done_btn));
		assertEquals(loops, loopingThreads()); // the dialogs leave no thread behind
	}
}
