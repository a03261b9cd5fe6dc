package si.syvidex.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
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
public class MyCarsTest {

	/** MYDATA_Main as MENU_Main's my-cars button starts it; the controller brings it back after a form. */
	private static ActivityController<MYDATA_Main> openMyCars() {
		Activity menu = TestSupport.open(RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("si.syvidex.phone"));
		shadowOf(menu).getNextStartedActivity(); // the conditions of use
		menu.findViewById(R.id.view_mycar_data_button).performClick();
		return Robolectric.buildActivity(MYDATA_Main.class, shadowOf(menu).getNextStartedActivity()).setup();
	}

	/** The rows as "header|value". */
	private static List<String> rows(MYDATA_Main main) {
		ListView lv = (ListView) main.findViewById(android.R.id.list);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			rows.add(((TextView) row.findViewById(R.id.headerText)).getText() + "|" + ((TextView) row.findViewById(R.id.valueText)).getText());
		}
		return rows;
	}

	private static Activity tapRow(MYDATA_Main main, int pos) {
		ListView lv = (ListView) main.findViewById(android.R.id.list);
		lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, pos);
		return shadowOf(main).peekNextStartedActivity() == null ? null : TestSupport.next(main);
	}

	private static void pickDate(Activity form, int button, int year, int month, int day) {
		form.findViewById(button).performClick();
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		d.updateDate(year, month, day);
		d.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static MYDATA_Car stored(int slot) {
		MYDATA_Car car = new MYDATA_Car();
		assertTrue(car.getJSONData(RuntimeEnvironment.getApplication().getSharedPreferences("AmzsSettings", 0)
				.getString("myCarData" + slot, "")));
		return car;
	}

	@Test
	public void addEditDeleteOneAndDeleteAllCars() {
		ActivityController<MYDATA_Main> c = openMyCars();
		MYDATA_Main main = c.get();
		assertEquals(List.of("dodaj vozilo|"), rows(main));

		Activity form = tapRow(main, 0);
		((EditText) form.findViewById(R.id.mycar_registration_number_edit)).setText("lj ab 123");
		form.findViewById(R.id.save_mycar_button).performClick();
		assertEquals(View.VISIBLE, form.findViewById(R.id.mycar_registration_error).getVisibility());
		assertEquals(View.GONE, form.findViewById(R.id.mycar_registration_number).getVisibility());
		assertFalse(form.isFinishing());

		((EditText) form.findViewById(R.id.mycar_registration_number_edit)).setText("LJAB123");
		((EditText) form.findViewById(R.id.mycar_model_edit)).setText("VW Golf");
		((EditText) form.findViewById(R.id.mycar_VIN_number_edit)).setText("WVW0001");
		pickDate(form, R.id.pickDateRegistration, 2027, 2, 5);
		pickDate(form, R.id.pickDateInspection, 2027, 5, 30);
		pickDate(form, R.id.pickDateInsurance, 2028, 0, 1);
		((Spinner) form.findViewById(R.id.insurance_company_spinner)).setSelection(2);
		assertEquals("5-3-2027 ", ((TextView) form.findViewById(R.id.pickDateRegistration)).getText().toString());
		form.findViewById(R.id.save_mycar_button).performClick();
		assertTrue(form.isFinishing());
		MYDATA_Car car = stored(1);
		assertEquals("VW Golf WVW0001 5.3.2027 30.6.2027 2 1.1.2028 ", car.getModelDescription() + " " + car.getVINNumber() + " "
				+ car.getStringDateNextRegistration() + car.getStringDateNextInspection() + car.getInsuranceSelection() + " "
				+ car.getStringInsuranceDateExpiry());

		c.pause().resume();
		assertEquals(List.of("LJAB123|VW Golf", "dodaj vozilo|", "Shrani podatke na AMZS strežnik|"), rows(main));

		form = tapRow(main, 0); // edit: the form shows what is stored
		assertEquals("LJAB123", ((EditText) form.findViewById(R.id.mycar_registration_number_edit)).getText().toString());
		assertEquals("30-6-2027 ", ((TextView) form.findViewById(R.id.pickDateInspection)).getText().toString());
		assertEquals(2, ((Spinner) form.findViewById(R.id.insurance_company_spinner)).getSelectedItemPosition());
		((EditText) form.findViewById(R.id.mycar_model_edit)).setText("VW Passat");
		form.findViewById(R.id.save_mycar_button).performClick();
		c.pause().resume();
		form = tapRow(main, 1); // a second car
		((EditText) form.findViewById(R.id.mycar_registration_number_edit)).setText("KRXY99");
		form.findViewById(R.id.save_mycar_button).performClick();
		c.pause().resume();
		assertEquals(List.of("LJAB123|VW Passat", "KRXY99|", "dodaj vozilo|", "Shrani podatke na AMZS strežnik|"), rows(main));

		form = tapRow(main, 0);
		shadowOf(form).clickMenuItem(R.id.prefs); // delete this car
		assertTrue(form.isFinishing());
		c.pause().resume();
		assertEquals("KRXY99|", rows(main).get(0));
		assertEquals(3, rows(main).size());

		shadowOf(main).clickMenuItem(R.id.conditions); // delete all on the device
		assertEquals(List.of("dodaj vozilo|"), rows(main));
	}

	@Test
	public void uploadedCarsComeBackByDownload() throws Exception {
		SharedPreferences.Editor prefs = RuntimeEnvironment.getApplication().getSharedPreferences("AmzsSettings", 0).edit();
		String[] sent = new String[2];
		for (int slot = 1; slot <= 2; slot++) {
			MYDATA_Car car = new MYDATA_Car();
			car.setRegistrationNumber(slot == 1 ? "LJAB123" : "KRXY99");
			car.setModelDescription(slot == 1 ? "VW Golf" : "");
			car.setVINNumber(slot == 1 ? "WVW0001" : "");
			car.setDateNextRegistraton(2027, 2, 5 + slot);
			car.setDateNextInspection(2027, 11, 31);
			car.setInsurance(slot);
			car.setInsuranceDateExpiry(2028, 0, slot);
			car.saveData();
			sent[slot - 1] = car.jsonObject.getJSONObject("myCar").toString();
			prefs.putString("myCarData" + slot, car.jsonObject.toString());
		}
		prefs.putInt(MYDATA_Main.myCarsDataStatus, 1).commit();
		ActivityController<MYDATA_Main> c = openMyCars();
		MYDATA_Main main = c.get();

		assertNull(tapRow(main, 3)); // "save to the server"
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Podatki o vozilih so shranjeni v mojProfil! Število vozil = 2", ShadowToast.getTextOfLatestToast());
		assertEquals(3, rows(main).size()); // the cars are on the server: no save row

		shadowOf(main).clickMenuItem(R.id.conditions);
		assertEquals(List.of("dodaj vozilo|"), rows(main));
		shadowOf(main).clickMenuItem(R.id.prefs); // download
		TestSupport.until(() -> "Število vozil : 2".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(List.of("LJAB123|VW Golf", "KRXY99|", "dodaj vozilo|"), rows(main));
		for (int slot = 1; slot <= 2; slot++)
			assertEquals(sent[slot - 1], new JSONObject(RuntimeEnvironment.getApplication().getSharedPreferences("AmzsSettings", 0)
					.getString("myCarData" + slot, "")).getJSONObject("myCar").toString());
	}

	@Test
	public void offlineNeitherUploadNorDownloadAndTheCarsStay() {
		MYDATA_Car car = new MYDATA_Car();
		car.setRegistrationNumber("LJAB123");
		car.saveData();
		RuntimeEnvironment.getApplication().getSharedPreferences("AmzsSettings", 0).edit()
				.putString("myCarData1", car.jsonObject.toString()).putInt(MYDATA_Main.myCarsDataStatus, 1).commit();
		MYDATA_Main main = openMyCars().get();
		shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		int saves = StubServer.requests("SaveMojeVozilo").size(), gets = StubServer.requests("GetMojeVozilo").size();

		tapRow(main, 2);
		assertEquals("Za prenos morate imeti omogočen dostop do interneta!", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		ShadowToast.reset();
		shadowOf(main).clickMenuItem(R.id.prefs);
		assertEquals("Za prenos morate imeti omogočen dostop do interneta!", ShadowToast.getTextOfLatestToast());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of(saves, gets), List.of(StubServer.requests("SaveMojeVozilo").size(), StubServer.requests("GetMojeVozilo").size()));
		assertEquals("LJAB123|", rows(main).get(0));
	}
}
