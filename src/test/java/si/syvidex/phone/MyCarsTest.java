/*
 * Drives the my-cars screen in Robolectric, reaching it from the main menu's button as a user
 * does, and checks both the rows it lists and the JSON it keeps in shared preferences under
 * "myCarData" plus a slot number. openMyCars keeps the activity controller, tapRow and pickDate
 * drive the list and the car form, rows reads each adapter row back as text, and stored parses one
 * slot into a MYDATA_Car. After each form the tests pause and resume the controller before reading
 * the rows again. Uploads and downloads go to StubServer, whose request log lets the offline test
 * prove that nothing was sent.
 */
package si.syvidex.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static si.syvidex.phone.TestSupport.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(AppTestRunner.class)
public class MyCarsTest {

	/** MYDATA_Main as MENU_Main's my-cars button starts it; the controller brings it back after a form. */
	private static ActivityController<MYDATA_Main> openMyCars() {
		Activity menu = launcher();
		click(menu, R.id.view_mycar_data_button);
		// The intent the menu button started is passed on, so MYDATA_Main gets whatever extras the
		// menu puts in it; setup carries the activity through to resumed and visible.
		return Robolectric.buildActivity(MYDATA_Main.class, shadowOf(menu).getNextStartedActivity()).setup();
	}

	/** The rows as "header|value". */
	private static List<String> rows(MYDATA_Main main) {
		ListView lv = (ListView) main.findViewById(android.R.id.list);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			// Asking the adapter with a null convertView builds a fresh row each time, so the list
			// never has to be laid out on screen.
			View row = lv.getAdapter().getView(i, null, lv);
			rows.add(((TextView) row.findViewById(R.id.headerText)).getText() + "|" + ((TextView) row.findViewById(R.id.valueText)).getText());
		}
		return rows;
	}

	private static Activity tapRow(MYDATA_Main main, int pos) {
		ListView lv = (ListView) main.findViewById(android.R.id.list);
		lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, pos);
		// Rows that start no activity, such as the server-save row, give null instead of letting
		// next fail; peek leaves the intent queued for next to take.
		return shadowOf(main).peekNextStartedActivity() == null ? null : next(main);
	}

	private static void pickDate(Activity form, int button, int year, int month, int day) {
		click(form, button);
		// The button has just shown this picker. Months are zero-based, so updateDate(2027, 2, 5)
		// is 5 March, which the label then shows as "5-3-2027 ".
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		d.updateDate(year, month, day);
		d.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		// Runs the queued main-looper work so the button label is updated before the caller reads
		// it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static MYDATA_Car stored(int slot) {
		MYDATA_Car car = new MYDATA_Car();
		// getJSONData must report success, so a slot that is missing or unparseable fails the test
		// here.
		assertTrue(car.getJSONData(prefs()
				.getString("myCarData" + slot, "")));
		return car;
	}

	@Test
	public void addEditDeleteOneAndDeleteAllCars() {
		ActivityController<MYDATA_Main> c = openMyCars();
		MYDATA_Main main = c.get();
		// An empty store lists only the add row, with no value text.
		assertEquals(List.of("dodaj vozilo|"), rows(main));

		Activity form = tapRow(main, 0);
		type(form, R.id.mycar_registration_number_edit, "lj ab 123");
		click(form, R.id.save_mycar_button);
		// A number in lower case with spaces is rejected: the error view shows, the number label
		// is hidden, and the form stays open.
		assertEquals(View.VISIBLE, form.findViewById(R.id.mycar_registration_error).getVisibility());
		assertEquals(View.GONE, form.findViewById(R.id.mycar_registration_number).getVisibility());
		assertFalse(form.isFinishing());

		type(form, R.id.mycar_registration_number_edit, "LJAB123");
		type(form, R.id.mycar_model_edit, "VW Golf");
		type(form, R.id.mycar_VIN_number_edit, "WVW0001");
		// Zero-based months: these three picks are 5 March 2027, 30 June 2027 and 1 January 2028,
		// which is what the stored strings at the next assert show in dotted form.
		pickDate(form, R.id.pickDateRegistration, 2027, 2, 5);
		pickDate(form, R.id.pickDateInspection, 2027, 5, 30);
		pickDate(form, R.id.pickDateInsurance, 2028, 0, 1);
		((Spinner) form.findViewById(R.id.insurance_company_spinner)).setSelection(2);
		assertEquals("5-3-2027 ", text(form, R.id.pickDateRegistration));
		click(form, R.id.save_mycar_button);
		assertTrue(form.isFinishing());
		MYDATA_Car car = stored(1);
		// Each stored date string ends in a space, which is why no separator is added between the
		// two dates.
		assertEquals("VW Golf WVW0001 5.3.2027 30.6.2027 2 1.1.2028 ", car.getModelDescription() + " " + car.getVINNumber() + " "
				+ car.getStringDateNextRegistration() + car.getStringDateNextInspection() + car.getInsuranceSelection() + " "
				+ car.getStringInsuranceDateExpiry());

		c.pause().resume();
		// Once a car is stored the list gains the server-save row after the add row.
		assertEquals(List.of("LJAB123|VW Golf", "dodaj vozilo|", "Shrani podatke na AMZS strežnik|"), rows(main));

		form = tapRow(main, 0); // edit: the form shows what is stored
		assertEquals("LJAB123", text(form, R.id.mycar_registration_number_edit));
		assertEquals("30-6-2027 ", text(form, R.id.pickDateInspection));
		assertEquals(2, ((Spinner) form.findViewById(R.id.insurance_company_spinner)).getSelectedItemPosition());
		type(form, R.id.mycar_model_edit, "VW Passat");
		click(form, R.id.save_mycar_button);
		c.pause().resume();
		// Index 1 is now the add row, so this opens an empty form for a second car.
		form = tapRow(main, 1); // a second car
		type(form, R.id.mycar_registration_number_edit, "KRXY99");
		click(form, R.id.save_mycar_button);
		c.pause().resume();
		assertEquals(List.of("LJAB123|VW Passat", "KRXY99|", "dodaj vozilo|", "Shrani podatke na AMZS strežnik|"), rows(main));

		form = tapRow(main, 0);
		// On the car form, the menu item with id prefs deletes that car and closes the form.
		shadowOf(form).clickMenuItem(R.id.prefs); // delete this car
		assertTrue(form.isFinishing());
		c.pause().resume();
		assertEquals("KRXY99|", rows(main).get(0));
		// The remaining car, the add row and the save row.
		assertEquals(3, rows(main).size());

		form = tapRow(main, 1); // "add car" takes the freed first slot, not the second car's
		assertEquals("", text(form, R.id.mycar_registration_number_edit));
		type(form, R.id.mycar_registration_number_edit, "NMCD45");
		click(form, R.id.save_mycar_button);
		c.pause().resume();
		assertEquals(List.of("NMCD45|", "KRXY99|", "dodaj vozilo|", "Shrani podatke na AMZS strežnik|"), rows(main));

		// On the list, the menu item with id conditions deletes every car, and the rows change
		// with no resume.
		shadowOf(main).clickMenuItem(R.id.conditions); // delete all on the device
		assertEquals(List.of("dodaj vozilo|"), rows(main));
	}

	@Test
	public void uploadedCarsComeBackByDownload() throws Exception {
		// Two cars are written straight into preferences, bypassing the form; slot 1 carries an
		// ampersand in its model so the round trip also covers escaping.
		SharedPreferences.Editor edit = prefs().edit();
		String[] sent = new String[2];
		for (int slot = 1; slot <= 2; slot++) {
			MYDATA_Car car = new MYDATA_Car();
			car.setRegistrationNumber(slot == 1 ? "LJAB123" : "KRXY99");
			car.setModelDescription(slot == 1 ? "VW Golf & Co" : "");
			car.setVINNumber(slot == 1 ? "WVW0001" : "");
			car.setDateNextRegistraton(2027, 2, 5 + slot);
			car.setDateNextInspection(2027, 11, 31);
			car.setInsurance(slot);
			car.setInsuranceDateExpiry(2028, 0, slot);
			car.saveData();
			// Only the inner "myCar" object is kept, to be compared with what the download writes
			// back.
			sent[slot - 1] = car.jsonObject.getJSONObject("myCar").toString();
			edit.putString("myCarData" + slot, car.jsonObject.toString());
		}
		edit.putInt(MYDATA_Main.myCarsDataStatus, 1).commit();
		ActivityController<MYDATA_Main> c = openMyCars();
		MYDATA_Main main = c.get();

		// Two cars, then the add row, so index 3 is the save row; it shows a confirm dialog rather
		// than an activity, so tapRow answers null.
		assertNull(tapRow(main, 3)); // "save to the server"
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The upload finishes off the main thread, so the test polls until its toast appears.
		until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Podatki o vozilih so shranjeni v mojProfil! Število vozil = 2", ShadowToast.getTextOfLatestToast());
		assertEquals(3, rows(main).size()); // the cars are on the server: no save row

		shadowOf(main).clickMenuItem(R.id.conditions);
		assertEquals(List.of("dodaj vozilo|"), rows(main));
		// On the list, the menu item with id prefs downloads the cars back from the server.
		shadowOf(main).clickMenuItem(R.id.prefs); // download
		until(() -> "Število vozil : 2".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(List.of("LJAB123|VW Golf & Co", "KRXY99|", "dodaj vozilo|"), rows(main));
		// Each slot must hold exactly the car object that was uploaded from it.
		for (int slot = 1; slot <= 2; slot++)
			assertEquals(sent[slot - 1], new JSONObject(prefs()
					.getString("myCarData" + slot, "")).getJSONObject("myCar").toString());
	}

	@Test
	public void offlineNeitherUploadNorDownloadAndTheCarsStay() {
		MYDATA_Car car = new MYDATA_Car();
		car.setRegistrationNumber("LJAB123");
		car.saveData();
		prefs().edit()
				.putString("myCarData1", car.jsonObject.toString()).putInt(MYDATA_Main.myCarsDataStatus, 1).commit();
		MYDATA_Main main = openMyCars().get();
		offline();
		// The request counts are taken now, so the final comparison covers only what happens while
		// offline.
		int saves = StubServer.requests("SaveMojeVozilo").size(), gets = StubServer.requests("GetMojeVozilo").size();

		// With one car, index 2 is the save row.
		tapRow(main, 2);
		assertEquals("Za prenos morate imeti omogočen dostop do interneta!", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// Cleared so that the next toast check can only see the download's own message.
		ShadowToast.reset();
		shadowOf(main).clickMenuItem(R.id.prefs);
		assertEquals("Za prenos morate imeti omogočen dostop do interneta!", ShadowToast.getTextOfLatestToast());
		// Any queued work runs before the request logs are counted.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of(saves, gets), List.of(StubServer.requests("SaveMojeVozilo").size(), StubServer.requests("GetMojeVozilo").size()));
		assertEquals("LJAB123|", rows(main).get(0));
	}
}
