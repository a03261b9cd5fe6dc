package si.syvidex.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The traffic map hub: the map and its events, the map's layers, the profile panel, road help and the call for help. */
@RunWith(AppTestRunner.class)
public class TrafficMapTest {

	// seed events (stubs/server/data/traffic_events.csv) that are always in force
	static final String ACCIDENT = "46.106,14.499", FOG = "45.820,14.235", SLIPPERY = "46.300,14.200",
			JAM = "46.067,14.567", RADAR = "46.040,14.530";
	static final String CAR = "{\"myCar\":{\"model\":\"%s\",\"VIN\":\"%s\",\"registration_number\":\"LJ AB-123\","
			+ "\"insurance_date_expiry_day\":15,\"insurance_date_expiry_month\":12,\"insurance_date_expiry_year\":2027,"
			+ "\"insurance_policy_number\":\"TRIGLAV\"}}";

	final Application app = RuntimeEnvironment.getApplication();
	SharedPreferences prefs;

	@Before
	public void setUp() {
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE);
		prefs = app.getSharedPreferences("AmzsSettings", 0);
		// the screen hands data on through static fields, which outlive a test
		Traffic_flow.NET = null;
		Traffic_flow.passedAdvertJson = null;
		Traffic_flow.parkingLotData = null;
		Traffic_flow.autoCampsData = null;
		Traffic_flow.locationLat = Traffic_flow.locationLng = 0;
		Traffic_flow.updateSms = false;
		Traffic_flow.IsHearingImpaired = false;
		Traffic_flow.selectedCar = "";
		Traffic_flow.mapItems.clear();
	}

	/** The map screen as MENU_Main's traffic button opens it, once its traffic events are drawn. */
	Traffic_flow openMap() {
		Traffic_flow tf = (Traffic_flow) TestSupport.open(new Intent(app, Traffic_flow.class));
		TestSupport.until(() -> markersAt(16).contains(ACCIDENT));
		return tf;
	}

	/** The marker positions once the camera zooms to this level (the cluster manager draws on a zoom change). */
	static List<String> markersAt(float zoom) {
		Traffic_flow.map.moveCamera(CameraUpdateFactory.zoomTo(zoom - 1));
		Traffic_flow.map.moveCamera(CameraUpdateFactory.zoomTo(zoom));
		List<String> l = new ArrayList<String>();
		for (Marker m : Traffic_flow.map.getMarkers())
			l.add(pos(m.getPosition()));
		return l;
	}

	static String pos(LatLng p) {
		return String.format(Locale.ROOT, "%.3f,%.3f", p.latitude, p.longitude);
	}

	static Marker marker(String at) {
		for (Marker m : Traffic_flow.map.getMarkers())
			if (pos(m.getPosition()).equals(at))
				return m;
		throw new AssertionError("no marker at " + at);
	}

	/** A location fix, as the device's GPS and the map's location layer report it. */
	static Location fix(Activity a, double lat, double lon) {
		Location loc = new Location(LocationManager.GPS_PROVIDER);
		loc.setLatitude(lat);
		loc.setLongitude(lon);
		loc.setAccuracy(12);
		loc.setTime(System.currentTimeMillis());
		Traffic_flow.map.setMyLocation(loc);
		shadowOf((LocationManager) a.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(loc);
		shadowOf(Looper.getMainLooper()).idle();
		return loc;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String field(String body, String tag) {
		Matcher m = Pattern.compile("<" + tag + ">([^<]*)</" + tag + ">").matcher(body);
		assertTrue(tag, m.find());
		return m.group(1);
	}

	// ------------------------------------------------------------------ the map

	@Test
	public void mapOpensOverLjubljanaWithTheTrafficEventsClustered() {
		Activity menu = TestSupport.open(new Intent(app, MENU_Main.class));
		menu.findViewById(R.id.traffic_data_button).performClick();
		Traffic_flow tf = (Traffic_flow) TestSupport.next(menu);
		assertEquals("46.052,14.509", pos(Traffic_flow.map.getCameraPosition().target));
		assertEquals(9, Traffic_flow.map.getCameraPosition().zoom, 0);

		TestSupport.until(() -> markersAt(16).containsAll(List.of(ACCIDENT, FOG, SLIPPERY, JAM, RADAR)));
		int single = Traffic_flow.map.getMarkers().size();
		assertTrue("events near Ljubljana cluster", markersAt(5).size() < single);

		// a tap on an event opens the info panel with its kind and description
		markersAt(16);
		Traffic_flow.map.clickMarker(marker(ACCIDENT));
		assertEquals(tf.getString(R.string.accident), text(tf, R.id.advert_header_text));
		assertTrue(text(tf, R.id.call_info_text).contains("Ljubljana Šentvid"));
	}

	@Test
	public void mapTypeSwitchAlternatesNormalAndHybrid() {
		Traffic_flow tf = openMap();
		tf.findViewById(R.id.goMapView).performClick();
		assertEquals(GoogleMap.MAP_TYPE_HYBRID, Traffic_flow.map.getMapType());
		tf.findViewById(R.id.goMapView).performClick();
		assertEquals(GoogleMap.MAP_TYPE_NORMAL, Traffic_flow.map.getMapType());
	}

	@Test
	public void filterRowHidesAndShowsItsEvents() {
		Traffic_flow tf = openMap();
		tf.findViewById(R.id.dropdown_menu_icone).performClick();
		assertEquals(View.VISIBLE, tf.findViewById(R.id.dropdown_menu_list).getVisibility());

		tf.findViewById(R.id.accident_row).performClick();
		List<String> shown = markersAt(16);
		assertFalse(shown.contains(ACCIDENT));
		assertTrue(shown.contains(JAM));

		tf.findViewById(R.id.accident_row).performClick();
		assertTrue(markersAt(16).contains(ACCIDENT));
	}

	@Test
	public void eachFilterCoversItsOwnEventGroup() {
		Traffic_flow tf = openMap();
		// "incident" stands for fog, slippery roads and the other hazards
		tf.findViewById(R.id.incident_row).performClick();
		List<String> shown = markersAt(16);
		assertFalse(shown.contains(FOG));
		assertFalse(shown.contains(SLIPPERY));
		assertTrue(shown.containsAll(List.of(ACCIDENT, JAM, RADAR)));

		tf.findViewById(R.id.radar_row).performClick();
		tf.findViewById(R.id.trafficjam_row).performClick();
		shown = markersAt(16);
		assertFalse(shown.contains(RADAR));
		assertFalse(shown.contains(JAM));
		assertTrue(shown.contains(ACCIDENT));
	}

	@Test
	public void locateMeMovesTheCameraToTheFix() {
		Traffic_flow tf = openMap();
		// no fix yet: the camera stays
		Traffic_flow.map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(46.5, 15.6), 10));
		tf.findViewById(R.id.locate_me).performClick();
		assertEquals("46.500,15.600", pos(Traffic_flow.map.getCameraPosition().target));

		fix(tf, 46.5547, 15.6459);
		tf.findViewById(R.id.locate_me).performClick();
		assertEquals("46.555,15.646", pos(Traffic_flow.map.getCameraPosition().target));
		assertEquals(12, Traffic_flow.map.getCameraPosition().zoom, 0);
	}

	// ------------------------------------------------------------------ layers on the map

	@Test
	public void campAndParkingLayersShowMarkersWithTheirInfo() {
		prefs.edit().putBoolean(MENU_Main.autocampSelector, true).putBoolean(MENU_Main.parkinglotSelector, true).commit();
		Traffic_flow tf = openMap();
		String camp = "46.098,14.519", parking = "46.050,14.505";
		TestSupport.until(() -> markersAt(16).containsAll(List.of(camp, parking)));
		Traffic_flow.map.clickMarker(marker(camp));
		assertEquals("Dunajska cesta 270", text(tf, R.id.advert_header_text));
		assertEquals("Kamp Ježica\n\nOdprto od: 01.01. do: 31.12.", text(tf, R.id.call_info_text));

		markersAt(16);
		Traffic_flow.map.clickMarker(marker(parking));
		assertEquals("Kongresni trg", text(tf, R.id.advert_header_text));
		assertTrue(text(tf, R.id.call_info_text), text(tf, R.id.call_info_text)
				.matches("Garažna hiša pod Kongresnim trgom.\n\nProsta mesta: \\d+/720"));
	}

	@Test
	public void parkingLayerRefreshesWhileTheMapIsShown() {
		prefs.edit().putBoolean(MENU_Main.parkinglotSelector, true).commit();
		ActivityController<Traffic_flow> c = Robolectric.buildActivity(Traffic_flow.class).setup();
		TestSupport.until(() -> Traffic_flow.parkingLotData != null);
		int before = StubServer.requests("postGetParkingLots").size();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		TestSupport.until(() -> StubServer.requests("postGetParkingLots").size() == before + 1);

		c.pause();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertEquals(before + 1, StubServer.requests("postGetParkingLots").size());
	}

	@Test
	public void partnerLayerShowsTheCachedPointsWithTheirInfo() {
		prefs.edit().putBoolean(MENU_Main.societySelector, true).commit();
		openMap();
		// the map draws partners from the cached service points, fetched while it was shown
		TestSupport.until(() -> prefs.contains("garageData"));
		Traffic_flow tf = openMap();
		String domzale = "46.138,14.593";
		TestSupport.until(() -> markersAt(16).contains(domzale));
		Traffic_flow.map.clickMarker(marker(domzale));
		assertEquals("AMD Domžale", text(tf, R.id.advert_header_text));
		assertEquals("Ljubljanska cesta 80", text(tf, R.id.call_location_pushup));
		assertEquals("Društva", text(tf, R.id.call_info_pushup));
	}

	// ------------------------------------------------------------------ profile panel

	@Test
	public void profilePanelShowsTheUserAndOpensItsScreens() {
		Traffic_flow tf = openMap();
		tf.findViewById(R.id.user_icone).performClick();
		assertEquals("Varni voznik", text(tf, R.id.profile_user_name));

		prefs.edit().putString("Name", "Janez").putString("Lastname", "Novak").putString("Email", "janez@mail.example").commit();
		tf.findViewById(R.id.user_icone).performClick();
		assertEquals("Janez Novak", text(tf, R.id.profile_user_name));
		assertEquals("janez@mail.example", text(tf, R.id.profile_user_email));

		tf.findViewById(R.id.profile_settings).performClick();
		assertEquals(Settings.class, TestSupport.next(tf).getClass());
		fix(tf, 46.5547, 15.6459);
		tf.findViewById(R.id.profile_locations).performClick();
		Intent places = shadowOf(tf).getNextStartedActivity();
		assertEquals(MyPlacesList.class.getName(), places.getComponent().getClassName());
		assertEquals(46554700, places.getIntExtra("myLat", 0));
	}

	@Test
	public void avatarPickerKeepsTheChosenPicture() throws Exception {
		Traffic_flow tf = openMap();
		tf.findViewById(R.id.user_icone).performClick();
		tf.findViewById(R.id.profile_user_icone).performClick();
		Intent chooser = shadowOf(tf).getNextStartedActivity();
		Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		assertEquals("image/*", pick.getType());

		Uri picture = Uri.parse("content://media/external/images/media/7");
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		shadowOf(app.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(png.toByteArray()));
		shadowOf(tf).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picture));
		Bitmap thumb = picture("picFacebook");
		assertEquals(thumb.getWidth(), thumb.getHeight());
		assertNotNull(picture("picFacebookOriginal"));
	}

	Bitmap picture(String name) throws Exception {
		byte[] b = Files.readAllBytes(new File(app.getCacheDir(), name).toPath());
		return BitmapFactory.decodeByteArray(b, 0, b.length);
	}

	@Test
	public void myVehiclesAddsAndEditsACar() throws Exception {
		Traffic_flow tf = openMap();
		tf.findViewById(R.id.user_icone).performClick();
		tf.findViewById(R.id.profile_cars).performClick();
		Activity list = TestSupport.next(tf);
		list.findViewById(R.id.viechles_add).performClick();
		Activity add = TestSupport.next(list);
		((TextView) add.findViewById(R.id.viechles_car)).setText("Renault");
		((TextView) add.findViewById(R.id.viechles_model)).setText("Clio");
		((TextView) add.findViewById(R.id.viechles_vin)).setText("VF1CLIO0000000001");
		((TextView) add.findViewById(R.id.viechles_reg_nr)).setText("LJ AB-123");
		add.findViewById(R.id.viechles_ins_date_layout).performClick();
		pickDate(TestSupport.next(add), 15, 12, 2019);
		assertEquals("15.12.2019", text(add, R.id.viechles_ins_date));
		add.findViewById(R.id.confirm).performClick();
		JSONObject car = new JSONObject(prefs.getString("viechles_json0", null)).getJSONObject("myCar");
		assertEquals("Renault Clio", car.getString("model"));
		assertEquals(12, car.getInt("insurance_date_expiry_month"));

		// back in the list the car has a row; a tap edits it
		list = TestSupport.open(list.getIntent());
		ViewGroup rows = list.findViewById(R.id.viechle_list);
		assertEquals(1, rows.getChildCount());
		rows.getChildAt(0).performClick();
		Activity edit = TestSupport.next(list);
		assertEquals("Renault", text(edit, R.id.viechles_car));
		((TextView) edit.findViewById(R.id.viechles_model)).setText("Megane");
		edit.findViewById(R.id.viechles_ins_date_layout).performClick();
		pickDate(TestSupport.next(edit), 1, 3, 2020);
		edit.findViewById(R.id.confirm).performClick();
		car = new JSONObject(prefs.getString("viechles_json0", null)).getJSONObject("myCar");
		assertEquals("Renault Megane", car.getString("model"));
		assertEquals(3, car.getInt("insurance_date_expiry_month"));
		assertEquals(2020, car.getInt("insurance_date_expiry_year"));
	}

	static void pickDate(Activity setDate, int day, int month, int year) {
		((NumberPicker) setDate.findViewById(R.id.day)).setValue(day);
		((NumberPicker) setDate.findViewById(R.id.month)).setValue(month);
		((NumberPicker) setDate.findViewById(R.id.year)).setValue(year);
		setDate.findViewById(R.id.settime_confirm).performClick();
	}

	@Test
	public void sharingMyPositionNeedsAFix() {
		Traffic_flow tf = openMap();
		tf.findViewById(R.id.user_icone).performClick();
		tf.findViewById(R.id.profile_share).performClick();
		assertEquals("Za deljenje vaše lokacije vklopite GPS.", ShadowToast.getTextOfLatestToast());

		fix(tf, 46.5547, 15.6459);
		tf.findViewById(R.id.profile_share).performClick();
		Intent share = shadowOf(tf).getNextStartedActivity();
		assertEquals(Share.class.getName(), share.getComponent().getClassName());
		assertEquals(46.5547, share.getDoubleExtra("latShare", 0), 1e-9);
		assertEquals(15.6459, share.getDoubleExtra("lonShare", 0), 1e-9);
	}

	/** The screen the map starts from a worker thread. */
	static Intent startedFrom(Activity a) {
		Intent[] i = new Intent[1];
		TestSupport.until(() -> (i[0] = shadowOf(a).getNextStartedActivity()) != null);
		return i[0];
	}

	@Test
	public void membershipCardAndBenefitsNeedASignedInMember() {
		Traffic_flow tf = openMap();
		tf.findViewById(R.id.user_icone).performClick();
		tf.findViewById(R.id.profile_membership).performClick();
		assertEquals(LoginSec.class.getName(), startedFrom(tf).getComponent().getClassName());
		tf.findViewById(R.id.profile_benefits).performClick();
		assertEquals(LoginSec.class.getName(), startedFrom(tf).getComponent().getClassName());

		prefs.edit().putString("user_membership_number", "50012345678").putString("memberId", "50012345678")
				.putString("Name", "Janez").putString("Lastname", "Novak").commit();
		tf.findViewById(R.id.profile_membership).performClick();
		assertEquals(MEMBER_Card.class.getName(), startedFrom(tf).getComponent().getClassName());
		tf.findViewById(R.id.profile_benefits).performClick();
		Intent benefits = startedFrom(tf);
		assertEquals(MembershipItemBenefits.class.getName(), benefits.getComponent().getClassName());
		assertEquals("50012345678", benefits.getStringExtra("MembershipNumber"));
	}

	// ------------------------------------------------------------------ road help and the call for help

	/** A member with two cars, on the map with a fix in Maribor. */
	Traffic_flow memberOnTheMap() {
		prefs.edit().putString("viechles_json0", String.format(CAR, "Renault Clio", "VF1CLIO0000000001"))
				.putString("viechles_json1", String.format(CAR, "Škoda Fabia", "TMBFABIA000000002"))
				.putString("userData", "{\"member\":{\"name\":\"Janez\"}}").putString("memberId", "50012345678")
				.putString("profileName", "Janez").putString("profileLastname", "Novak").commit();
		Traffic_flow tf = openMap();
		fix(tf, 46.5547, 15.6459);
		return tf;
	}

	@Test
	public void callForHelpFilesTheCaseThenDials() {
		Traffic_flow tf = memberOnTheMap();
		tf.findViewById(R.id.call_icone).performClick();
		ViewGroup cars = tf.findViewById(R.id.roadhelp_list);
		assertEquals(2, cars.getChildCount());
		cars.getChildAt(1).performClick();
		tf.findViewById(R.id.roadhelp_fuel).performClick();
		assertEquals(tf.getString(R.string.roadhelp_fuel), text(tf, R.id.call_info));

		int before = StubServer.requests("NovaZadeva").size();
		tf.findViewById(R.id.callamzs_button).performClick();
		Intent dial = shadowOf(tf).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:1987", dial.getDataString());
		TestSupport.until(tf::isFinishing);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Zadeva je vpisana pod št. "));
		String body = StubServer.requests("NovaZadeva").get(before);
		assertEquals("TMBFABIA000000002", field(body, "VIN"));
		assertEquals(tf.getString(R.string.roadhelp_fuel), field(body, "EC"));
	}

	@Test
	public void theCaseCarriesTheFixAsNumbersAndTheCarsDates() {
		Traffic_flow tf = memberOnTheMap();
		tf.findViewById(R.id.call_icone).performClick();
		tf.findViewById(R.id.roadhelp_keys).performClick();
		int before = StubServer.requests("NovaZadeva").size();
		tf.findViewById(R.id.callamzs_button).performClick();
		TestSupport.until(() -> StubServer.requests("NovaZadeva").size() > before);
		String body = StubServer.requests("NovaZadeva").get(before);
		assertEquals(46.5547, Double.parseDouble(field(body, "Lat")), 1e-6);
		assertEquals(15.6459, Double.parseDouble(field(body, "Lng")), 1e-6);
		assertEquals("50012345678", field(body, "ClanID"));
		assertEquals("LJ AB-123", field(body, "RegSt"));
		// the first car is preselected; its insurance expiry goes out as it was stored
		assertTrue(field(body, "xms"), field(body, "xms").startsWith("[root][Model]Renault Clio[/Model][NRegs]15.12.2027[/NRegs]"));
		assertTrue(field(body, "xms").endsWith("[ZavIm]TRIGLAV[/ZavIm][ZavDo]15.12.2027[/ZavDo][/root]"));

		// without a stored car the case still goes out, without car data
		prefs.edit().remove("viechles_json0").remove("viechles_json1").commit();
		Traffic_flow again = openMap();
		fix(again, 46.5547, 15.6459);
		again.findViewById(R.id.call_icone).performClick();
		again.findViewById(R.id.roadhelp_keys).performClick();
		again.findViewById(R.id.callamzs_button).performClick();
		TestSupport.until(() -> StubServer.requests("NovaZadeva").size() > before + 1);
		body = StubServer.requests("NovaZadeva").get(before + 1);
		assertEquals("", field(body, "VIN"));
		assertEquals("[root][/root]", field(body, "xms"));
		assertEquals(46.5547, Double.parseDouble(field(body, "Lat")), 1e-6);
	}

	@Test
	public void withoutAFixTheCallPanelShowsTheLastAddress() {
		Traffic_flow tf = openMap();
		tf.findViewById(R.id.call_icone).performClick();
		tf.findViewById(R.id.roadhelp_rest).performClick();
		assertEquals("Ni lokacije", text(tf, R.id.call_location));
		assertEquals("Ostalo", prefs.getString("problem", null));

		prefs.edit().putString("address", "Koroška cesta 5, Kranj").commit();
		tf.findViewById(R.id.call_cancel).performClick();
		tf.findViewById(R.id.call_icone).performClick();
		tf.findViewById(R.id.roadhelp_engine).performClick();
		assertEquals("Koroška cesta 5, Kranj", text(tf, R.id.call_location));
	}

	@Test
	public void aRefusedCaseShowsTheServersMessageAndTheMapStays() {
		prefs.edit().putString("viechles_json0", String.format(CAR, "Renault Clio", "VF1CLIO0000000001")).commit();
		Traffic_flow tf = openMap();
		fix(tf, 46.5547, 15.6459);
		tf.findViewById(R.id.call_icone).performClick();
		tf.findViewById(R.id.roadhelp_fuel).performClick();
		tf.findViewById(R.id.callamzs_button).performClick();
		// no member id: the service refuses the case
		TestSupport.until(() -> "Manjka članska številka.".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(tf.isFinishing());
	}

	@Test
	public void withoutAFixOrWhileRoamingTheCallOnlyDials() throws Exception {
		Traffic_flow tf = memberOnTheMap();
		Traffic_flow.locationLat = Traffic_flow.locationLng = 0;
		int before = StubServer.requests("NovaZadeva").size();
		Object sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		tf.findViewById(R.id.call_icone).performClick();
		tf.findViewById(R.id.roadhelp_fuel).performClick();
		tf.findViewById(R.id.callamzs_button).performClick();
		assertEquals("tel:1987", shadowOf(tf).getNextStartedActivity().getDataString());

		fix(tf, 46.5547, 15.6459);
		shadowOf(app.getSystemService(TelephonyManager.class)).setIsNetworkRoaming(true);
		tf.findViewById(R.id.callamzs_button).performClick();
		assertEquals("tel:1987", shadowOf(tf).getNextStartedActivity().getDataString());
		Thread.sleep(1000);
		assertEquals(before, StubServer.requests("NovaZadeva").size());
		assertSame(sms, shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
	}

	@Test
	public void offlineTheCallSendsTheSmsReport() {
		Traffic_flow tf = memberOnTheMap();
		tf.findViewById(R.id.call_icone).performClick();
		tf.findViewById(R.id.roadhelp_fuel).performClick();
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		int before = StubServer.requests("NovaZadeva").size();
		tf.findViewById(R.id.callamzs_button).performClick();

		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals(tf.getString(R.string.call_SMS), sms.getDestinationAddress());
		assertEquals("50012345678/46.5547 /15.6459 /VF1CLIO0000000001/12/EC" + tf.getString(R.string.roadhelp_fuel)
				+ "/Janez Novak#", sms.getText());
		assertEquals("tel:1987", shadowOf(tf).getNextStartedActivity().getDataString());
		assertEquals(before, StubServer.requests("NovaZadeva").size());
	}

	@Test
	public void hearingImpairedUserWritesTheSms() {
		prefs.edit().putString("user_phone", "+38631555666").commit();
		Traffic_flow tf = memberOnTheMap();
		TestSupport.until(() -> prefs.getBoolean("IsHearingImpairedChecked", false));
		assertTrue(prefs.getBoolean("IsHearingImpaired", false));
		tf.findViewById(R.id.call_icone).performClick();
		((ViewGroup) tf.findViewById(R.id.roadhelp_list)).getChildAt(1).performClick();
		tf.findViewById(R.id.roadhelp_accident).performClick();
		assertEquals(View.VISIBLE, tf.findViewById(R.id.call_sms).getVisibility());

		tf.findViewById(R.id.call_sms).performClick();
		Activity write = TestSupport.next(tf);
		((TextView) write.findViewById(R.id.notification_main_text)).setText("Čakam ob cesti, kolo počeno");
		write.findViewById(R.id.notification_confirm).performClick();
		// back on the map (CLEAR_TOP makes it anew), the call panel holds the text
		Traffic_flow back = (Traffic_flow) TestSupport.next(write);
		assertEquals("Čakam ob cesti, kolo počeno", text(back, R.id.call_sms));
		back.findViewById(R.id.callamzs_button).performClick();

		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals(tf.getString(R.string.call_SMS_GluhiKC), sms.getDestinationAddress());
		assertTrue(sms.getText(), sms.getText().startsWith("50012345678/46.5547 /15.6459 /TMBFABIA000000002/"));
		assertTrue(sms.getText(), sms.getText().endsWith("/ECPrometna nesreCa/Cakam ob cesti, kolo poCeno#"));
	}

	@Test
	public void hearingCheckAsksOnceAndStoresTheAnswer() {
		prefs.edit().putString("user_phone", "+38640111222").commit();
		int before = StubServer.requests("CheckStatusGluhi").size();
		openMap();
		TestSupport.until(() -> prefs.getBoolean("IsHearingImpairedChecked", false));
		assertFalse(prefs.getBoolean("IsHearingImpaired", true));
		openMap();
		assertEquals(before + 1, StubServer.requests("CheckStatusGluhi").size());
	}
}
