/*
 * Exercises Traffic_flow and the screens it starts: traffic events drawn as clustered markers, the
 * filter rows, the locate button, the camp, parking and partner layers, and the profile panel with
 * avatar, vehicles, sharing and membership. It also covers the road-help call online, offline,
 * while roaming and by SMS. Tests read the map through Traffic_flow's static map and the server
 * side through StubServer's recorded requests. openMap waits until the events are drawn. markersAt
 * and tap change the zoom before reading markers, because the cluster manager redraws only on a
 * zoom change. freshMap in setUp clears the static state each test would otherwise inherit.
 */
package si.syvidex.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static si.syvidex.phone.TestSupport.*;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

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
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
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
	/**
	 * This is a stored car as the vehicle screens read it. The first %s is the model and the
	 * second the VIN, and every car made from it has insurance expiring 15.12.2027.
	 */
	static final String CAR = "{\"myCar\":{\"model\":\"%s\",\"VIN\":\"%s\",\"registration_number\":\"LJ AB-123\","
			+ "\"insurance_date_expiry_day\":15,\"insurance_date_expiry_month\":12,\"insurance_date_expiry_year\":2027,"
			+ "\"insurance_policy_number\":\"TRIGLAV\"}}";

	final SharedPreferences prefs = prefs();

	@Before
	public void setUp() {
		freshMap();
	}

	/** The map screen, once its traffic events are drawn. */
	static Traffic_flow openMap() {
		// Seeing the accident marker at zoom 16 shows that the fetched events have been drawn.
		Traffic_flow tf = open(Traffic_flow.class);
		until(() -> markersAt(16).contains(ACCIDENT));
		return tf;
	}

	/** The marker positions once the camera zooms to this level (the cluster manager draws on a zoom change). */
	static List<String> markersAt(float zoom) {
		// Zooming one level out first guarantees a camera change even when the map is already at
		// the target zoom, so the clusters are redrawn.
		Traffic_flow.map.moveCamera(CameraUpdateFactory.zoomTo(zoom - 1));
		Traffic_flow.map.moveCamera(CameraUpdateFactory.zoomTo(zoom));
		List<String> l = new ArrayList<String>();
		// All drawn markers are listed, clusters included, each as a rounded position.
		for (Marker m : Traffic_flow.map.getMarkers())
			l.add(pos(m.getPosition()));
		return l;
	}

	static String pos(LatLng p) {
		// Locale.ROOT keeps a period as the decimal mark whatever the default locale. For example,
		// 46.1056 becomes 46.106.
		return String.format(Locale.ROOT, "%.3f,%.3f", p.latitude, p.longitude);
	}

	/** Taps the marker at the position, drawn afresh at zoom 16 (the app's threads may have redrawn the map). */
	static void tap(String at) {
		// The result is dropped; the call only forces a fresh draw so the marker objects are
		// current.
		markersAt(16);
		for (Marker m : Traffic_flow.map.getMarkers())
			if (pos(m.getPosition()).equals(at)) {
				// Only the first marker found at the position is clicked.
				Traffic_flow.map.clickMarker(m);
				return;
			}
		throw new AssertionError("no marker at " + at);
	}

	static String field(String body, String tag) {
		// This takes the tag's text up to the next '<', so <VIN>ABC</VIN> gives ABC. A missing tag
		// fails with the tag's name as the message.
		Matcher m = Pattern.compile("<" + tag + ">([^<]*)</" + tag + ">").matcher(body);
		assertTrue(tag, m.find());
		return m.group(1);
	}

	// ------------------------------------------------------------------ the map

	@Test
	public void mapOpensOverLjubljanaWithTheTrafficEventsClusteredAndSwitchesItsType() {
		// launcher leaves the conditions request unopened, so the map is the next screen the menu
		// starts.
		Activity menu = launcher();
		click(menu, R.id.traffic_data_button);
		Traffic_flow tf = (Traffic_flow) next(menu);
		assertEquals("46.052,14.509", pos(Traffic_flow.map.getCameraPosition().target));
		assertEquals(9, Traffic_flow.map.getCameraPosition().zoom, 0);

		until(() -> markersAt(16).containsAll(List.of(ACCIDENT, FOG, SLIPPERY, JAM, RADAR)));
		int single = Traffic_flow.map.getMarkers().size();
		// At zoom 5 events near each other merge into clusters, so fewer markers are drawn than at
		// zoom 16.
		assertTrue("events near Ljubljana cluster", markersAt(5).size() < single);

		// a tap on an event opens the info panel with its kind and description
		tap(ACCIDENT);
		assertEquals(tf.getString(R.string.accident), text(tf, R.id.advert_header_text));
		assertTrue(text(tf, R.id.call_info_text).contains("Ljubljana Šentvid"));

		// goMapView toggles the map type: the first click gives hybrid, the second gives normal
		// again.
		click(tf, R.id.goMapView);
		assertEquals(GoogleMap.MAP_TYPE_HYBRID, Traffic_flow.map.getMapType());
		click(tf, R.id.goMapView);
		assertEquals(GoogleMap.MAP_TYPE_NORMAL, Traffic_flow.map.getMapType());
	}

	@Test
	public void eachFilterRowHidesAndShowsItsOwnEventGroup() {
		Traffic_flow tf = openMap();
		click(tf, R.id.dropdown_menu_icone);
		assertEquals(View.VISIBLE, tf.findViewById(R.id.dropdown_menu_list).getVisibility());
		// a row for each type on the map, none for a type with no event
		assertEquals(View.VISIBLE, tf.findViewById(R.id.accident_row).getVisibility());
		assertEquals(View.GONE, tf.findViewById(R.id.truck_row).getVisibility());
		// Each row toggles its group. A later click on accident_row shows accidents again.
		click(tf, R.id.accident_row);
		// "incident" stands for fog, slippery roads and the other hazards
		click(tf, R.id.incident_row);
		List<String> shown = markersAt(16);
		assertFalse(shown.contains(ACCIDENT) || shown.contains(FOG) || shown.contains(SLIPPERY));
		assertTrue(shown.containsAll(List.of(JAM, RADAR)));

		// The second accident_row click brings accidents back. Radar and jam are now hidden, and
		// fog stays hidden from before.
		click(tf, R.id.radar_row);
		click(tf, R.id.trafficjam_row);
		click(tf, R.id.accident_row);
		shown = markersAt(16);
		assertFalse(shown.contains(RADAR) || shown.contains(JAM) || shown.contains(FOG));
		assertTrue(shown.contains(ACCIDENT));
	}

	@Test
	public void theBlockedRowAlsoHidesTheNarrowings() {
		// offline the map draws the events stored last
		offline();
		String blocked = "46.051,14.506", narrow = "46.080,14.470", roadworks = "46.009,14.450";
		// trafficAllEvents holds the count. Each event i is stored as title, latitude and
		// longitude strings with i as suffix.
		SharedPreferences.Editor e = prefs.edit().putInt("trafficAllEvents", 3);
		String[] types = { "blocked", "narrow", "roadworks" }, at = { blocked, narrow, roadworks };
		for (int i = 0; i < 3; i++)
			e.putString("trafficEventTittle" + i, types[i]).putString("trafficLat" + i, at[i].split(",")[0])
					.putString("trafficLon" + i, at[i].split(",")[1]);
		e.commit();
		Traffic_flow tf = open(Traffic_flow.class);
		// blocked_row hides both the blocked and the narrow events, while roadworks stays.
		click(tf, R.id.blocked_row);
		List<String> shown = markersAt(16);
		assertFalse(shown.contains(blocked) || shown.contains(narrow));
		assertTrue(shown.contains(roadworks));

		// Clicking blocked again restores both events, and roadworks_row then hides roadworks
		// alone.
		click(tf, R.id.blocked_row);
		click(tf, R.id.roadworks_row);
		shown = markersAt(16);
		assertTrue(shown.containsAll(List.of(blocked, narrow)));
		assertFalse(shown.contains(roadworks));
	}

	@Test
	public void locateMeMovesTheCameraToTheFix() {
		Traffic_flow tf = openMap();
		// no fix yet: the camera stays
		Traffic_flow.map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(46.5, 15.6), 10));
		click(tf, R.id.locate_me);
		// Without a fix, locate_me leaves the camera where it was moved.
		assertEquals("46.500,15.600", pos(Traffic_flow.map.getCameraPosition().target));

		// After a fix, locate_me centres the camera on it at zoom 12.
		fix(tf, 46.5547, 15.6459);
		click(tf, R.id.locate_me);
		assertEquals("46.555,15.646", pos(Traffic_flow.map.getCameraPosition().target));
		assertEquals(12, Traffic_flow.map.getCameraPosition().zoom, 0);
	}

	// ------------------------------------------------------------------ layers on the map

	@Test
	public void campAndParkingLayersShowMarkersWithTheirInfo() {
		// Both layer switches are stored before the map opens, so the map reads them on create.
		prefs.edit().putBoolean(MENU_Main.autocampSelector, true).putBoolean(MENU_Main.parkinglotSelector, true).commit();
		Traffic_flow tf = openMap();
		String camp = "46.098,14.519", parking = "46.050,14.505";
		// The layers arrive after the events, so this needs its own wait.
		until(() -> markersAt(16).containsAll(List.of(camp, parking)));
		tap(camp);
		assertEquals("Dunajska cesta 270", text(tf, R.id.advert_header_text));
		// The info text joins the name and the opening dates with a blank line.
		assertEquals("Kamp Ježica\n\nOdprto od: 01.01. do: 31.12.", text(tf, R.id.call_info_text));

		tap(parking);
		assertEquals("Kongresni trg", text(tf, R.id.advert_header_text));
		// The first argument reports the actual text on failure, since the free count varies.
		assertTrue(text(tf, R.id.call_info_text), text(tf, R.id.call_info_text)
				.matches("Garažna hiša pod Kongresnim trgom.\n\nProsta mesta: \\d+/720"));
	}

	@Test
	public void parkingLayerRefreshesWhileTheMapIsShown() {
		prefs.edit().putBoolean(MENU_Main.parkinglotSelector, true).commit();
		// The controller is kept so the activity can be paused later.
		ActivityController<Traffic_flow> c = Robolectric.buildActivity(Traffic_flow.class).setup();
		// parkingLotData being set marks the first fetch as done, so the request count is taken
		// afterwards.
		until(() -> Traffic_flow.parkingLotData != null);
		int before = StubServer.requests("postGetParkingLots").size();
		// 30 s of looper time bring exactly one more fetch.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		until(() -> StubServer.requests("postGetParkingLots").size() == before + 1);

		// After pause, 61 s bring no further request, so refreshing stops while the map is paused.
		c.pause();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertEquals(before + 1, StubServer.requests("postGetParkingLots").size());
	}

	@Test
	public void partnerLayerShowsTheCachedPointsWithTheirInfo() {
		prefs.edit().putBoolean(MENU_Main.societySelector, true).commit();
		openMap();
		// the map draws partners from the cached service points, fetched while it was shown
		until(() -> prefs.contains("garageData"));
		// A second map reads the cached garageData on create and draws the partners from it.
		Traffic_flow tf = openMap();
		String domzale = "46.138,14.593";
		until(() -> markersAt(16).contains(domzale));
		tap(domzale);
		assertEquals("AMD Domžale", text(tf, R.id.advert_header_text));
		assertEquals("Ljubljanska cesta 80", text(tf, R.id.call_location_pushup));
		assertEquals("Društva", text(tf, R.id.call_info_pushup));
	}

	// ------------------------------------------------------------------ profile panel

	@Test
	public void profilePanelShowsTheUserAndOpensItsScreens() {
		Traffic_flow tf = openMap();
		click(tf, R.id.user_icone);
		// With no name stored, the panel shows a default name.
		assertEquals("Varni voznik", text(tf, R.id.profile_user_name));

		// Values stored after opening appear at the next opening of the panel, so the panel reads
		// preferences each time.
		prefs.edit().putString("Name", "Janez").putString("Lastname", "Novak").putString("Email", "janez@mail.example").commit();
		click(tf, R.id.user_icone);
		assertEquals("Janez Novak", text(tf, R.id.profile_user_name));
		assertEquals("janez@mail.example", text(tf, R.id.profile_user_email));

		fix(tf, 46.5547, 15.6459);
		click(tf, R.id.profile_locations);
		Intent places = shadowOf(tf).getNextStartedActivity();
		assertEquals(MyPlacesList.class.getName(), places.getComponent().getClassName());
		// myLat is the fix's latitude in millionths: 46.5547 becomes 46554700.
		assertEquals(46554700, places.getIntExtra("myLat", 0));
	}

	@Test
	public void avatarPickerKeepsTheChosenPicture() throws Exception {
		Traffic_flow tf = openMap();
		click(tf, R.id.user_icone);
		// The avatar tap starts a chooser whose EXTRA_INTENT is the GET_CONTENT request.
		click(tf, R.id.profile_user_icone);
		Intent chooser = shadowOf(tf).getNextStartedActivity();
		Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		assertEquals("image/*", pick.getType());

		// A 300×200 PNG is registered under a content URI so the app can read it through the
		// ContentResolver.
		Uri picture = Uri.parse("content://media/external/images/media/7");
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		shadowOf(tf.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(png.toByteArray()));
		// The result is delivered for the chooser intent, with the picture's URI as data.
		shadowOf(tf).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picture));
		Bitmap thumb = picture(tf, "picFacebook");
		// The thumbnail is square although the source is 300×200, and the full picture is kept
		// under a second name.
		assertEquals(thumb.getWidth(), thumb.getHeight());
		assertNotNull(picture(tf, "picFacebookOriginal"));
	}

	static Bitmap picture(Activity a, String name) throws Exception {
		// The named file in the activity's cache directory is read whole and decoded.
		byte[] b = Files.readAllBytes(new File(a.getCacheDir(), name).toPath());
		return BitmapFactory.decodeByteArray(b, 0, b.length);
	}

	@Test
	public void myVehiclesAddsAndEditsACarWithTheDatePicker() throws Exception {
		Traffic_flow tf = openMap();
		click(tf, R.id.user_icone);
		click(tf, R.id.profile_cars);
		Activity list = next(tf);
		click(list, R.id.viechles_add);
		Activity add = next(list);
		type(add, R.id.viechles_car, "Renault");
		type(add, R.id.viechles_model, "Clio");
		type(add, R.id.viechles_vin, "VF1CLIO0000000001");
		type(add, R.id.viechles_reg_nr, "LJ AB-123");
		int thisYear = Calendar.getInstance().get(Calendar.YEAR);
		click(add, R.id.viechles_date_layout); // the registration year, from the last 50 years
		// Year rows use the year itself as view id, so clicking id thisYear picks it.
		click(add, thisYear);
		click(add, R.id.viechles_ins_date_layout);
		// The insurance date is picked on a separate screen with three NumberPickers.
		Activity date = next(add);
		((NumberPicker) date.findViewById(R.id.day)).setValue(15);
		((NumberPicker) date.findViewById(R.id.month)).setValue(12);
		((NumberPicker) date.findViewById(R.id.year)).setValue(2027);
		click(date, R.id.settime_confirm);
		assertTrue(date.isFinishing());
		assertEquals("15.12.2027", text(add, R.id.viechles_ins_date));
		click(add, R.id.confirm);
		// The car is stored under viechles_json0, with make and model joined by a space and the
		// picked year as date_next_registration_year.
		JSONObject car = new JSONObject(prefs.getString("viechles_json0", null)).getJSONObject("myCar");
		assertEquals("Renault Clio", car.getString("model"));
		assertEquals(thisYear, car.getInt("date_next_registration_year"));
		assertEquals(12, car.getInt("insurance_date_expiry_month"));

		// back in the list the car has a row; a tap edits it, the picker starting from its date
		list = open(list.getIntent());
		ViewGroup rows = list.findViewById(R.id.viechle_list);
		assertEquals(1, rows.getChildCount());
		rows.getChildAt(0).performClick();
		Activity edit = next(list);
		assertEquals("Renault", text(edit, R.id.viechles_car));
		type(edit, R.id.viechles_model, "Megane");
		click(edit, R.id.viechles_date_layout);
		// Last year is picked to show that the edit replaces the stored year.
		click(edit, thisYear - 1);
		click(edit, R.id.viechles_ins_date_layout);
		date = next(edit);
		((NumberPicker) date.findViewById(R.id.day)).setValue(1);
		// Only the day was changed. Month and year stay 12 and 2027, so the picker started from
		// the stored date.
		click(date, R.id.settime_confirm);
		click(edit, R.id.confirm);
		// Editing rewrites the same key rather than adding one.
		car = new JSONObject(prefs.getString("viechles_json0", null)).getJSONObject("myCar");
		assertEquals("Renault Megane", car.getString("model"));
		assertEquals(thisYear - 1, car.getInt("date_next_registration_year"));
		assertEquals("1.12.2027", car.getInt("insurance_date_expiry_day") + "." + car.getInt("insurance_date_expiry_month")
				+ "." + car.getInt("insurance_date_expiry_year"));
	}

	@Test
	public void sharingMyPositionNeedsAFixAndSendsTheMapLinkBySms() {
		Traffic_flow tf = openMap();
		click(tf, R.id.user_icone);
		click(tf, R.id.profile_share);
		assertEquals("Za deljenje vaše lokacije vklopite GPS.", ShadowToast.getTextOfLatestToast());

		fix(tf, 46.0511, 14.5051);
		click(tf, R.id.profile_share);
		Activity share = next(tf);
		assertEquals(Share.class, share.getClass());
		// share_sms selects SMS as the channel before the confirm.
		click(share, R.id.share_sms);
		click(share, R.id.share_confirm);
		Intent sms = shadowOf(share).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW + " sms:", sms.getAction() + " " + sms.getDataString());
		// The link carries the fix, with the comma encoded as %2C and the space as a plus.
		assertEquals("https://www.google.si/maps/place/46.0511%2C+14.5051", sms.getStringExtra("sms_body"));
		assertTrue(share.isFinishing());
	}

	@Test
	public void membershipCardAndBenefitsNeedASignedInMember() {
		Traffic_flow tf = openMap();
		click(tf, R.id.user_icone);
		click(tf, R.id.profile_membership);
		// Without a member number both entries lead to LoginSec. startedFrom waits because the map
		// starts it from a worker thread.
		assertEquals(LoginSec.class.getName(), startedFrom(tf));
		click(tf, R.id.profile_benefits);
		assertEquals(LoginSec.class.getName(), startedFrom(tf));

		prefs.edit().putString("user_membership_number", "50012345678").putString("memberId", "50012345678")
				.putString("Name", "Janez").putString("Lastname", "Novak").commit();
		// With a member number, id and name stored, the card screen opens instead.
		click(tf, R.id.profile_membership);
		assertEquals(MEMBER_Card.class.getName(), startedFrom(tf));
	}

	/** The screen the map starts from a worker thread. */
	static String startedFrom(Activity a) {
		// peek leaves the intent in place, so started can take it afterwards.
		until(() -> shadowOf(a).peekNextStartedActivity() != null);
		return started(a);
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

	/** Opens road help and picks the problem. */
	static void problem(Traffic_flow tf, int row) {
		click(tf, R.id.call_icone);
		// row is the id of the problem's button in the road-help panel.
		click(tf, row);
	}

	@Test
	public void callForHelpFilesTheCaseWithTheFixAndTheChosenCarThenDials() {
		Traffic_flow tf = memberOnTheMap();
		click(tf, R.id.call_icone);
		ViewGroup cars = tf.findViewById(R.id.roadhelp_list);
		// The car list has one row per stored car; index 1 is the second car.
		assertEquals(2, cars.getChildCount());
		cars.getChildAt(1).performClick();
		click(tf, R.id.roadhelp_fuel);
		assertEquals(tf.getString(R.string.roadhelp_fuel), text(tf, R.id.call_info));

		// The count before the click identifies which recorded request belongs to this call.
		int before = StubServer.requests("NovaZadeva").size();
		click(tf, R.id.callamzs_button);
		Intent dial = shadowOf(tf).getNextStartedActivity();
		// The dial intent is there right after the click, before the case request is answered.
		assertEquals(Intent.ACTION_DIAL + " tel:1987", dial.getAction() + " " + dial.getDataString());
		// The map finishes once the case is filed, and the toast carries the case number.
		until(tf::isFinishing);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Zadeva je vpisana pod št. "));
		String body = StubServer.requests("NovaZadeva").get(before);
		// field pulls each tag from the request body: the chosen car's VIN, the problem text, the
		// fix, the member id and the registration.
		assertEquals("TMBFABIA000000002", field(body, "VIN"));
		assertEquals(tf.getString(R.string.roadhelp_fuel), field(body, "EC"));
		assertEquals(46.5547, Double.parseDouble(field(body, "Lat")), 1e-6);
		assertEquals(15.6459, Double.parseDouble(field(body, "Lng")), 1e-6);
		assertEquals("50012345678", field(body, "ClanID"));
		assertEquals("LJ AB-123", field(body, "RegSt"));
		// the car's insurance expiry goes out as it was stored
		assertTrue(field(body, "xms"), field(body, "xms").startsWith("[root][Model]Škoda Fabia[/Model][NRegs]15.12.2027[/NRegs]"));
		assertTrue(field(body, "xms").endsWith("[ZavIm]TRIGLAV[/ZavIm][ZavDo]15.12.2027[/ZavDo][/root]"));
	}

	@Test
	public void theFirstCarIsPreselectedAndWithoutACarTheCaseGoesOutWithoutCarData() {
		Traffic_flow tf = memberOnTheMap();
		// No car is tapped, so the first stored car goes out with the case.
		problem(tf, R.id.roadhelp_keys);
		int before = StubServer.requests("NovaZadeva").size();
		click(tf, R.id.callamzs_button);
		until(() -> StubServer.requests("NovaZadeva").size() > before);
		assertTrue(field(StubServer.requests("NovaZadeva").get(before), "xms").startsWith("[root][Model]Renault Clio[/Model]"));

		// With the cars removed, a new map has no car to send.
		prefs.edit().remove("viechles_json0").remove("viechles_json1").commit();
		Traffic_flow again = openMap();
		fix(again, 46.5547, 15.6459);
		problem(again, R.id.roadhelp_keys);
		click(again, R.id.callamzs_button);
		until(() -> StubServer.requests("NovaZadeva").size() > before + 1);
		String body = StubServer.requests("NovaZadeva").get(before + 1);
		// VIN goes out empty, and xms holds only its root tags.
		assertEquals("", field(body, "VIN"));
		assertEquals("[root][/root]", field(body, "xms"));
		assertEquals(46.5547, Double.parseDouble(field(body, "Lat")), 1e-6);
	}

	@Test
	public void withoutAFixTheCallPanelShowsTheLastAddress() {
		Traffic_flow tf = openMap();
		problem(tf, R.id.roadhelp_rest);
		// With neither a fix nor a stored address the location shows a placeholder, and the
		// problem's name is stored under problem.
		assertEquals("Ni lokacije", text(tf, R.id.call_location));
		assertEquals("Ostalo", prefs.getString("problem", null));

		prefs.edit().putString("address", "Koroška cesta 5, Kranj").commit();
		// Cancelling and reopening the panel picks up the address stored in the meantime.
		click(tf, R.id.call_cancel);
		problem(tf, R.id.roadhelp_engine);
		assertEquals("Koroška cesta 5, Kranj", text(tf, R.id.call_location));
	}

	@Test
	public void aRefusedCaseShowsTheServersMessageAndTheMapStays() {
		// A car is stored but no member id.
		prefs.edit().putString("viechles_json0", String.format(CAR, "Renault Clio", "VF1CLIO0000000001")).commit();
		Traffic_flow tf = openMap();
		fix(tf, 46.5547, 15.6459);
		problem(tf, R.id.roadhelp_fuel);
		click(tf, R.id.callamzs_button);
		// no member id: the service refuses the case
		until(() -> "Manjka članska številka.".equals(ShadowToast.getTextOfLatestToast()));
		// After a refused case the map stays open.
		assertFalse(tf.isFinishing());
	}

	@Test
	public void withoutAFixOrWhileRoamingTheCallOnlyDials() throws Exception {
		Traffic_flow tf = memberOnTheMap();
		// Zero coordinates count as no fix.
		Traffic_flow.locationLat = Traffic_flow.locationLng = 0;
		int before = StubServer.requests("NovaZadeva").size();
		// The parameters of the last SMS sent before the clicks are kept (possibly null), to show
		// later that none follows.
		Object sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		problem(tf, R.id.roadhelp_fuel);
		click(tf, R.id.callamzs_button);
		assertEquals("tel:1987", shadowOf(tf).getNextStartedActivity().getDataString());

		fix(tf, 46.5547, 15.6459);
		// Roaming with a fix still only dials.
		shadowOf(tf.getSystemService(TelephonyManager.class)).setIsNetworkRoaming(true);
		click(tf, R.id.callamzs_button);
		assertEquals("tel:1987", shadowOf(tf).getNextStartedActivity().getDataString());
		Thread.sleep(1000); // time for a request that should not go out
		assertEquals(before, StubServer.requests("NovaZadeva").size());
		// assertSame shows that the last-sent parameters are the same object, so no SMS went out.
		assertSame(sms, shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
	}

	@Test
	public void offlineTheCallSendsTheSmsReport() {
		Traffic_flow tf = memberOnTheMap();
		problem(tf, R.id.roadhelp_fuel);
		// The device goes offline after the panel is set and right before the call.
		offline();
		int before = StubServer.requests("NovaZadeva").size();
		click(tf, R.id.callamzs_button);

		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals(tf.getString(R.string.call_SMS), sms.getDestinationAddress());
		// The text joins, with slashes, the member id, latitude and longitude each followed by a
		// space, the VIN, 12, EC plus the problem, and the profile name, then ends with #.
		assertEquals("50012345678/46.5547 /15.6459 /VF1CLIO0000000001/12/EC" + tf.getString(R.string.roadhelp_fuel)
				+ "/Janez Novak#", sms.getText());
		assertEquals("tel:1987", shadowOf(tf).getNextStartedActivity().getDataString());
		assertEquals(before, StubServer.requests("NovaZadeva").size());
	}

	@Test
	public void hearingImpairedUserWritesTheSms() {
		// A stored user_phone makes the map ask the server about the user's hearing status; for
		// this number the answer is yes.
		prefs.edit().putString("user_phone", "+38631555666").commit();
		Traffic_flow tf = memberOnTheMap();
		// The check runs off the main thread, and IsHearingImpairedChecked marks it as done.
		until(() -> prefs.getBoolean("IsHearingImpairedChecked", false));
		assertTrue(prefs.getBoolean("IsHearingImpaired", false));
		click(tf, R.id.call_icone);
		((ViewGroup) tf.findViewById(R.id.roadhelp_list)).getChildAt(1).performClick();
		click(tf, R.id.roadhelp_accident);
		// For such a user the call panel shows the SMS field.
		assertEquals(View.VISIBLE, tf.findViewById(R.id.call_sms).getVisibility());

		click(tf, R.id.call_sms);
		Activity write = next(tf);
		type(write, R.id.notification_main_text, "Čakam ob cesti, kolo počeno");
		click(write, R.id.notification_confirm);
		// back on the map (CLEAR_TOP makes it anew), the call panel holds the text
		Traffic_flow back = (Traffic_flow) next(write);
		assertEquals("Čakam ob cesti, kolo počeno", text(back, R.id.call_sms));
		click(back, R.id.callamzs_button);

		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals(tf.getString(R.string.call_SMS_GluhiKC), sms.getDestinationAddress());
		// The message goes to the hearing-impaired number with č turned into C, as in "Čakam",
		// which arrives as "Cakam".
		assertTrue(sms.getText(), sms.getText().startsWith("50012345678/46.5547 /15.6459 /TMBFABIA000000002/"));
		assertTrue(sms.getText(), sms.getText().endsWith("/ECPrometna nesreCa/Cakam ob cesti, kolo poCeno#"));
	}

	@Test
	public void hearingCheckAsksOnceAndStoresTheAnswer() {
		// For this number the check answers no.
		prefs.edit().putString("user_phone", "+38640111222").commit();
		int before = StubServer.requests("CheckStatusGluhi").size();
		openMap();
		until(() -> prefs.getBoolean("IsHearingImpairedChecked", false));
		assertFalse(prefs.getBoolean("IsHearingImpaired", true));
		// A second map does not ask again: the request count grew by exactly one.
		openMap();
		assertEquals(before + 1, StubServer.requests("CheckStatusGluhi").size());
	}
}
