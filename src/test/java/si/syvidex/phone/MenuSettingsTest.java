/*
 * Robolectric tests for the launcher menu and the screens it reaches. accepted gets past the
 * conditions screen with StartAccountTest.launch and returnResult, and acceptedMenu also takes the
 * WelcomeScreen intent off the queue, so a test reads only intents its own clicks start. Started
 * intents are read from the shadow in order, one read per click. network sets the active
 * connection, background data and roaming on the shadows, and ALL_NetworkStatus judges from them
 * whether banners may load.
 */
package si.syvidex.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static si.syvidex.phone.TestSupport.*;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Main menu, about card, e-mail and preferences, reached from the launcher as the app reaches them. */
@RunWith(AppTestRunner.class)
public class MenuSettingsTest {

	/**
	 * Both fields are set anew each time JUnit creates an instance for a test.
	 */
	private final Context app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = prefs();

	/** The launcher with its conditions accepted (the screens started so far are left unread). */
	private MENU_Main accepted() {
		// s[0] is the launcher and s[1] the conditions screen; closing it and handing its result
		// back to the launcher accepts the conditions.
		Activity[] s = StartAccountTest.launch();
		click(s[1], R.id.close);
		StartAccountTest.returnResult(s[0], s[1]);
		return (MENU_Main) s[0];
	}

	/** The launcher with its conditions accepted, after it opened the phone activation on top. */
	private MENU_Main acceptedMenu() {
		MENU_Main menu = accepted();
		// Accepting makes the launcher start WelcomeScreen; clearing the queue keeps that intent
		// from being read as the result of a later click.
		assertEquals(WelcomeScreen.class.getName(), started(menu));
		shadowOf(menu).clearNextStartedActivities();
		return menu;
	}

	/** Makes the active network the given type and subtype, connected, with background data on. */
	private void network(int type, int subtype, boolean roaming) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The subtype matters only on mobile: UMTS passes ALL_NetworkStatus, while LTE or roaming
		// fails it.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				type, subtype, true, NetworkInfo.State.CONNECTED));
		shadowOf(cm).setBackgroundDataSetting(true);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setIsNetworkRoaming(roaming);
	}

	@Test
	public void menuButtonsOpenTheirScreensAndShareSendsTheAppLink() {
		MENU_Main menu = acceptedMenu();
		int[] buttons = { R.id.call_amzs, R.id.save_member_data_button, R.id.membership_info,
				R.id.view_mycar_data_button, R.id.locations_info, R.id.traffic_data_button };
		Class<?>[] screens = { CALL_Main.class, MEMBER_MainForm.class, BENEFITS_Main.class, MYDATA_Main.class,
				MAP_TabbedListMapActivity.class, Traffic_flow.class };
		// Buttons and screens are paired by index, and each click is checked against the screen at
		// the same index.
		for (int i = 0; i < buttons.length; i++) {
			click(menu, buttons[i]);
			assertEquals(screens[i].getName(), started(menu));
		}
		// With no registered handler for plain-text ACTION_SEND, sharing opens a web sharer page
		// carrying the google_play_link string.
		click(menu, R.id.postOnFacebook);
		Intent share = shadowOf(menu).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, share.getAction());
		assertEquals("https://www.facebook.com/sharer/sharer.php?u=" + menu.getString(R.string.google_play_link),
				share.getDataString());
	}

	@Test
	public void bannersLoadFromAdsTxtOnWifiAndOpenTheirLinks() {
		// Wi-Fi passes ALL_NetworkStatus, so the menu fetches ads.txt and the banner images.
		network(ConnectivityManager.TYPE_WIFI, 0, false);
		final MENU_Main menu = acceptedMenu();
		final int[] banners = { R.id.imview1, R.id.imview2, R.id.imview3 };
		// Waits for the third banner; each image must then be fetched exactly once, and ads.txt
		// once in all, while each click opens its link with a BROWSABLE VIEW intent.
		until(() -> ((ImageView) menu.findViewById(R.id.imview3)).getDrawable() != null);
		String[] links = { "https://mobile.example/android/ponudba-clanstvo.html",
				"https://mobile.example/android/pomoc-na-cesti.html", "https://mobile.example/android/sola-voznje.html" };
		for (int i = 0; i < 3; i++) {
			assertNotNull(((ImageView) menu.findViewById(banners[i])).getDrawable());
			click(menu, banners[i]);
			Intent open = shadowOf(menu).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, open.getAction());
			assertTrue(open.hasCategory(Intent.CATEGORY_BROWSABLE));
			assertEquals(links[i], open.getDataString());
			assertEquals(1, StubServer.requests("/android/ad" + (i + 1) + ".png").size());
		}
		assertEquals(1, StubServer.requests("/android/ads.txt").size());
	}

	@Test
	public void bannersWithoutTheirAdsOpenNothing() {
		// Offline the banners stay empty, so clicking them starts nothing.
		offline();
		MENU_Main menu = acceptedMenu();
		for (int banner : new int[] { R.id.imview1, R.id.imview2, R.id.imview3 }) {
			click(menu, banner);
			assertNull(shadowOf(menu).getNextStartedActivity());
		}
	}

	@Test
	public void memberButtonOfflineAsksForNetworkShareUsesTheFacebookApp() {
		MENU_Main menu = acceptedMenu();
		// Going offline after the menu is up makes the member button show the turn_on_internet
		// dialog instead of a screen; the dialog's ok button opens wireless settings.
		offline();
		click(menu, R.id.save_member_data_button);
		assertNull(shadowOf(menu).getNextStartedActivity());
		Dialog offline = ShadowDialog.getLatestDialog();
		assertEquals(menu.getString(R.string.turn_on_internet),
				text(offline, R.id.text_content));
		offline.findViewById(R.id.ok_button).performClick();
		assertEquals(android.provider.Settings.ACTION_WIRELESS_SETTINGS, shadowOf(menu).getNextStartedActivity().getAction());

		// Registering a plain-text ACTION_SEND handler under the share app's package makes the
		// share button send the Play link straight to that package instead of the web page.
		ResolveInfo facebook = new ResolveInfo();
		facebook.activityInfo = new ActivityInfo();
		facebook.activityInfo.packageName = "com.facebook.katana";
		facebook.activityInfo.name = "com.facebook.katana.ShareActivity";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_SEND).setType("text/plain"), facebook);
		click(menu, R.id.postOnFacebook);
		Intent share = shadowOf(menu).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("com.facebook.katana", share.getPackage());
		assertEquals(menu.getString(R.string.google_play_link), share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void adsLoadOnlyOverWifiOrHomeThirdGeneration() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Checks ALL_NetworkStatus directly: Wi-Fi and home UMTS pass, roaming UMTS and LTE fail,
		// and Wi-Fi fails once background data is off, which also makes getNetWorkType report N/A.
		ALL_NetworkStatus status = new ALL_NetworkStatus(cm,
				(TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
		network(ConnectivityManager.TYPE_WIFI, 0, false);
		assertTrue(status.isNetWorkAvilable());
		network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_UMTS, false);
		assertTrue(status.isNetWorkAvilable());
		network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_UMTS, true);
		assertFalse(status.isNetWorkAvilable());
		network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, false);
		assertFalse(status.isNetWorkAvilable());
		network(ConnectivityManager.TYPE_WIFI, 0, false);
		shadowOf(cm).setBackgroundDataSetting(false);
		assertFalse(status.isNetWorkAvilable());
		assertEquals("N/A", status.getNetWorkType());
	}

	@Test
	public void aboutCardDialsTheNumbersAndOpensTheLinks() {
		MENU_Main menu = acceptedMenu();
		shadowOf(menu).clickMenuItem(R.id.about);
		Activity about = next(menu);
		int[] rows = { R.id.about1, R.id.about2, R.id.about3 };
		// Rows and links are paired with their string resources by index: rows dial tel: plus the
		// number, and links open a chooser wrapping VIEW on the page.
		int[] numbers = { R.string.about_contact_number1, R.string.about_contact_number2, R.string.about_contact_number3 };
		for (int i = 0; i < rows.length; i++) {
			click(about, rows[i]);
			Intent dial = shadowOf(about).getNextStartedActivity();
			assertEquals(Intent.ACTION_DIAL, dial.getAction());
			assertEquals("tel:" + about.getString(numbers[i]), dial.getDataString());
		}
		int[] links = { R.id.link1, R.id.link2 };
		int[] pages = { R.string.about_webpage_link1, R.string.about_webpage_link2 };
		for (int i = 0; i < links.length; i++) {
			click(about, links[i]);
			Intent chooser = shadowOf(about).getNextStartedActivity();
			assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
			Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertEquals(about.getString(pages[i]), view.getDataString());
		}
		click(about, R.id.close);
		assertTrue(about.isFinishing());
	}

	/** The e-mail screen the menu asks for, after the phone activation, when the address was once declined. */
	private Intent emailAsked(MENU_Main menu) {
		// ALL_EnterEmail is started ahead of WelcomeScreen, so it is read first and the next read
		// must be WelcomeScreen.
		Intent asked = shadowOf(menu).getNextStartedActivity();
		assertEquals(ALL_EnterEmail.class.getName(), asked.getComponent().getClassName());
		assertEquals(WelcomeScreen.class.getName(), started(menu));
		return asked;
	}

	@Test
	public void validEmailIsStoredAndTheMemberFormOpens() {
		// Clearing hasAgreedWithMsgConditions makes the accepted menu ask for an e-mail as well.
		prefs.edit().putBoolean("hasAgreedWithMsgConditions", false).commit();
		MENU_Main menu = accepted();
		Intent asked = emailAsked(menu);
		Activity email = open(asked);
		type(email, R.id.email_enter, "janez.novak@mail.example");
		click(email, R.id.accept);
		assertTrue(email.isFinishing());
		assertEquals("janez.novak@mail.example", prefs.getString(MENU_Main.userEmail, null));
		// The e-mail screen's result is handed back by hand; an accepted result sets
		// hasAgreedWithMsgConditions and opens MEMBER_MainForm.
		shadowOf(menu).receiveResult(asked, shadowOf(email).getResultCode(), null);
		assertTrue(prefs.getBoolean("hasAgreedWithMsgConditions", false));
		assertEquals(MEMBER_MainForm.class.getName(), started(menu));
	}

	@Test
	public void invalidEmailIsRefusedAndDecliningClosesTheMenu() {
		prefs.edit().putBoolean("hasAgreedWithMsgConditions", false).commit();
		MENU_Main menu = accepted();
		Intent asked = emailAsked(menu);
		Activity email = open(asked);
		// Empty, without @, with nothing after @, and with a space: each gets the reject toast and
		// leaves the screen open; resetting first ensures each check sees its own toast.
		for (String wrong : new String[] { "", "janez.novak", "janez@", "janez novak@mail.example" }) {
			ShadowToast.reset();
			type(email, R.id.email_enter, wrong);
			click(email, R.id.accept);
			assertEquals(wrong, email.getString(R.string.all_enter_email_reject_message), ShadowToast.getTextOfLatestToast());
			assertFalse(wrong, email.isFinishing());
		}
		assertFalse(prefs.contains(MENU_Main.userEmail));
		// Declining finishes the screen; once the menu gets that result it shows the same message,
		// finishes itself, and leaves the flag false.
		click(email, R.id.reject);
		assertTrue(email.isFinishing());
		shadowOf(menu).receiveResult(asked, shadowOf(email).getResultCode(), null);
		assertEquals(menu.getString(R.string.all_enter_email_reject_message), ShadowToast.getTextOfLatestToast());
		assertTrue(menu.isFinishing());
		assertFalse(prefs.getBoolean("hasAgreedWithMsgConditions", true));
	}

	@Test
	public void preferencesFromTheOptionsMenuStoreTheHearingImpairedFlag() {
		MENU_Main menu = acceptedMenu();
		// A PopupMenu supplies a Menu to build into, so the options can be created and inspected
		// without an action bar.
		Menu options = new PopupMenu(menu, null).getMenu();
		menu.onCreateOptionsMenu(options);
		menu.onPrepareOptionsMenu(options);
		// On the plain menu only prefs, about and conditions are visible.
		for (int shown : new int[] { R.id.prefs, R.id.about, R.id.conditions })
			assertTrue(options.findItem(shown).isVisible());
		for (int hidden : new int[] { R.id.editData, R.id.refreshData, R.id.mydatainbox })
			assertFalse(options.findItem(hidden).isVisible());
		menu.onOptionsItemSelected(options.findItem(R.id.prefs));
		ALL_Prefs screen = (ALL_Prefs) next(menu);
		ListView list = screen.getListView();
		// The first preference toggles IsHearingImpaired: one click sets it and getGluhiStatus
		// reports true, and a second click turns it off.
		list.performItemClick(null, 0, 0);
		assertTrue(prefs.getBoolean("IsHearingImpaired", false));
		assertTrue(ALL_Prefs.getGluhiStatus(app));
		list.performItemClick(null, 0, 0);
		assertFalse(ALL_Prefs.getGluhiStatus(app));
	}
}
