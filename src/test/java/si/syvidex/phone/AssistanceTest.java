/*
 * Robolectric tests for the assistance screen CALL_Main, reached from the main menu's assistance
 * button. storeMemberAndCar writes a member, a phone and one car into preferences; call picks a
 * cause and a car, presses the button matching getGluhiStatus, and confirms the dialog. Tests then
 * read the intent the screen started, the NovaZadeva requests StubServer recorded, or the last SMS
 * sent. They cover the online case report, the roaming, offline and getGluhiStatus branches, the
 * car list being rebuilt on return, the member line, and the Road_Help pages.
 */
package si.syvidex.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static si.syvidex.phone.TestSupport.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.webkit.WebView;
import android.widget.Spinner;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(AppTestRunner.class)
public class AssistanceTest {

	/** A member with phone and one stored car, as the member form and the car form leave them. */
	private static void storeMemberAndCar() {
		// Builds the car through its setters. saveData runs before car.jsonObject is read below,
		// so the stored JSON holds the values set here.
		MYDATA_Car car = new MYDATA_Car();
		car.setRegistrationNumber("LJAB123");
		car.setModelDescription("VW Golf");
		car.setVINNumber("WVW0001");
		// The month argument is zero-based: 2 comes out as 3 in the request's NRegs field ("5.3."
		// with the day first).
		car.setDateNextRegistraton(2027, 2, 5);
		car.setDateNextInspection(2027, 2, 5);
		car.setInsurance(2);
		car.setInsuranceDateExpiry(2027, 0, 1);
		car.saveData();
		// userData, memberId, user_phone and myCarData1 are what the screen reads for the member
		// line, the report and the car spinner.
		prefs().edit()
				.putString("userData", "{\"member\":{\"name\":\"Janez Novak\"}}").putString("memberId", "50012345678")
				.putString("user_phone", "041234567").putString("myCarData1", car.jsonObject.toString()).commit();
	}

	/** CALL_Main as MENU_Main's assistance button opens it. */
	static CALL_Main openCall() {
		Activity menu = launcher();
		click(menu, R.id.call_amzs);
		return (CALL_Main) next(menu);
	}

	/** Picks the cause and the car, presses call and answers DA; returns what the screen started. */
	private static Intent call(CALL_Main call, int cause, int car) {
		((Spinner) call.findViewById(R.id.call_error_spinner)).setSelection(cause);
		((Spinner) call.findViewById(R.id.call_mycar_spinner)).setSelection(car);
		// The screen shows a different button when getGluhiStatus is set, so call presses
		// whichever one is active.
		call.findViewById(ALL_Prefs.getGluhiStatus(call) ? R.id.callSMSButton : R.id.callButton).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle(); // the dialog hands the click on through its handler
		// Returns null when the screen started nothing, as in the getGluhiStatus case.
		return shadowOf(call).getNextStartedActivity();
	}

	@Test
	public void callFilesTheCaseWithFixAndCarShowsItsNumberAndDials() {
		storeMemberAndCar();
		CALL_Main screen = openCall();
		fix(screen, 46.05, 14.51);
		// StubServer's log may already hold earlier reports, so only the entry after this count is
		// examined.
		int before = StubServer.requests("NovaZadeva").size();

		// Cause position 2 goes out as EC 02, and car position 1 is the stored car, since position
		// 0 means no car.
		Intent dial = call(screen, 2, 1);

		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel:1987", dial.getDataString());
		until(screen::isFinishing);
		List<String> sent = StubServer.requests("NovaZadeva");
		assertEquals(before + 1, sent.size());
		String body = sent.get(before);
		// Coordinates are sent as integer millionths of a degree: 46.05 becomes 46050000 and 14.51
		// becomes 14510000.
		assertTrue(body, body.contains("<ClanID>50012345678</ClanID>") && body.contains("<Lat>46050000</Lat>")
				&& body.contains("<Lng>14510000</Lng>") && body.contains("<EC>02</EC>")
				&& body.contains("<RegSt>LJAB123</RegSt>") && body.contains("<VIN>WVW0001</VIN>")
				&& body.contains("[NRegs]5.3.2027 [/NRegs]") && body.contains("<Accuracy>12</Accuracy>"));
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().matches("Zadeva je vpisana pod št. [0-9]+"));
	}

	@Test
	public void noCauseShowsTheDialogAndNoCarSendsEmptyCarFields() {
		storeMemberAndCar();
		CALL_Main screen = openCall();
		fix(screen, 46.05, 14.51);
		// The cause spinner is still at position 0, so pressing call shows the plain not-selected
		// dialog and no confirmation alert.
		click(screen, R.id.callButton);
		assertEquals(screen.getString(R.string.call_ursache_not_selected),
				text(ShadowDialog.getLatestDialog(), R.id.text_content));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		int before = StubServer.requests("NovaZadeva").size();
		// Car position 0 sends the car fields empty rather than omitting them.
		call(screen, 1, 0);
		until(screen::isFinishing);
		String body = StubServer.requests("NovaZadeva").get(before);
		assertTrue(body, body.contains("<RegSt></RegSt>") && body.contains("<VIN></VIN>") && body.contains("[root][/root]"));
	}

	@Test
	public void roamingDialsAbroadOfflineSendsTheSmsReportHearingImpairedWrites() {
		storeMemberAndCar();
		SmsManager sms = SmsManager.getDefault();
		shadowOf(sms).clearLastSentTextMessageParams(); // it keeps what earlier tests sent
		int before = StubServer.requests("NovaZadeva").size();

		// roaming: the number for calls from abroad, no report
		CALL_Main screen = openCall();
		fix(screen, 46.05, 14.51);
		TelephonyManager phone = screen.getSystemService(TelephonyManager.class);
		// While roaming, the screen dials the call_AKC number and neither files a report nor sends
		// an SMS.
		shadowOf(phone).setIsNetworkRoaming(true);
		assertEquals("tel:" + screen.getString(R.string.call_AKC), call(screen, 3, 1).getDataString());
		assertNull(shadowOf(sms).getLastSentTextMessageParams());
		// Roaming is switched back off so the offline and getGluhiStatus steps dial the local
		// number.
		shadowOf(phone).setIsNetworkRoaming(false);

		// offline: the SMS report, then the call
		offline();
		screen = openCall();
		fix(screen, 46.05, 14.51);
		// Offline, the report goes by SMS to the same number that is then dialled, and no
		// NovaZadeva request is made.
		assertEquals("tel:1987", call(screen, 3, 1).getDataString());
		assertEquals("1987", shadowOf(sms).getLastSentTextMessageParams().getDestinationAddress());
		// The SMS fields are slash-separated: member id, latitude and longitude in millionths,
		// VIN, accuracy, cause as EC03 for position 3, and the member's name, ending in #.
		assertEquals("50012345678/46050000/14510000/WVW0001/12/EC03/Janez Novak#",
				shadowOf(sms).getLastSentTextMessageParams().getText());
		assertEquals(before, StubServer.requests("NovaZadeva").size());

		// hearing impaired: the typed text goes by SMS, nothing is dialled
		ALL_Prefs.setGluhiStatus_pref(screen, true);
		screen = openCall();
		type(screen, R.id.callSMSGluhi_edit, "Pokvarjen avto na A1 ");
		assertNull(call(screen, 3, 0));
		assertEquals(screen.getString(R.string.call_SMS_GluhiKC), shadowOf(sms).getLastSentTextMessageParams().getDestinationAddress());
		// The typed text loses its trailing space and gets the prefix; with no car chosen nothing
		// is dialled.
		assertEquals("AMZS/PNC:Pokvarjen avto na A1", shadowOf(sms).getLastSentTextMessageParams().getText());
	}

	@Test
	public void carsChangedWhileAwayAreOfferedOnReturn() {
		storeMemberAndCar();
		MYDATA_Car second = new MYDATA_Car();
		second.setRegistrationNumber("KRXY99");
		second.saveData();
		prefs().edit().putString("myCarData2", second.jsonObject.toString()).commit();
		Activity menu = launcher();
		click(menu, R.id.call_amzs);
		// Built through a controller so the test can drive the screen through pause, stop, restart
		// and resume itself.
		ActivityController<CALL_Main> c = Robolectric.buildActivity(CALL_Main.class, shadowOf(menu).getNextStartedActivity()).setup();
		Spinner cars = (Spinner) c.get().findViewById(R.id.call_mycar_spinner);
		// Three entries: the no-car entry at position 0 and both stored cars.
		assertEquals(3, cars.getCount());

		c.pause().stop();
		prefs().edit().remove("myCarData1").commit(); // the first car deleted in my cars
		// After myCarData1 is removed while the screen is stopped, returning rebuilds the spinner.
		// The remaining car moves up to position 1.
		c.restart().resume();
		assertEquals(2, cars.getCount());
		assertEquals("KRXY99", ((MYDATA_Car) cars.getItemAtPosition(1)).getRegistrationNumber());
	}

	@Test
	public void memberLineOpensTheMemberFormOnlyWhenNoMemberIsStored() {
		CALL_Main screen = openCall();
		// With no member stored, the line shows call_nodata and a tap opens MEMBER_MainForm.
		assertEquals(screen.getString(R.string.call_nodata), text(screen, R.id.infoMember));
		click(screen, R.id.infoMember);
		assertEquals(MEMBER_MainForm.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

		storeMemberAndCar();
		screen = openCall();
		// The line reads member id followed by the name in brackets.
		assertEquals("50012345678 (Janez Novak)", text(screen, R.id.infoMember));
		click(screen, R.id.infoMember);
		// peek, so the check leaves nothing consumed while proving that nothing was started.
		assertNull(shadowOf(screen).peekNextStartedActivity());
	}

	@Test
	public void helpPagesByTypeLoadTheServersPage() {
		// Each type loads the page named hlp_ plus the type from the server's HelpTemplates path
		// and sets a matching header.
		for (String type : new String[] { "accident", "breakdown" }) {
			Activity help = open(new Intent(RuntimeEnvironment.getApplication(), Road_Help.class).putExtra("type", type));
			assertEquals("https://mobile.service.example/wsWWW/HelpTemplates/hlp_" + type + ".html",
					shadowOf((WebView) help.findViewById(R.id.webViewRoadHelp)).getLastLoadedUrl());
			assertEquals(type.equals("accident") ? "V primeru nesreče" : "V primeru okvare", text(help, R.id.text_header));
		}
	}
}
