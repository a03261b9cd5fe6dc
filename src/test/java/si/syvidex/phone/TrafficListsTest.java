package si.syvidex.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** The lists of the map's layers panel: each opens with the user's position and hands a place back to the map. */
@RunWith(AppTestRunner.class)
public class TrafficListsTest {

	static final String PLACE = "{\"nameLocation\":\"%s\",\"address\":\"%s\",\"infoText\":\"01 234 56 78\","
			+ "\"latitude\":%s,\"longitude\":%s}";

	final Application app = RuntimeEnvironment.getApplication();
	SharedPreferences prefs;
	Traffic_flow tf;
	Intent request;

	@Before
	public void setUp() {
		prefs = app.getSharedPreferences("AmzsSettings", 0);
		Traffic_flow.NET = null;
		Traffic_flow.passedAdvertJson = null;
		Traffic_flow.parkingLotData = null;
		Traffic_flow.autoCampsData = null;
		Traffic_flow.locationLat = Traffic_flow.locationLng = 0;
	}

	/** The screen an entry of the layers panel opens, the map having a fix south-west of Ljubljana. */
	Activity fromLayers(int entry) {
		tf = (Traffic_flow) TestSupport.open(new Intent(app, Traffic_flow.class));
		TrafficMapTest.fix(tf, 46.03, 14.44);
		tf.findViewById(R.id.overlay_header).performClick();
		tf.findViewById(entry).performClick();
		request = shadowOf(tf).getNextStartedActivity();
		return TestSupport.open(request);
	}

	static ViewGroup rows(Activity list, int count) {
		ViewGroup rows = list.findViewById(R.id.amzs_list_layout);
		TestSupport.until(() -> rows.getChildCount() == count);
		return rows;
	}

	/** The texts of the rows' views numbered from base (row ids are base + row). */
	static List<String> texts(Activity list, int base, int count) {
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < count; i++)
			l.add(TrafficMapTest.text(list, base + i));
		return l;
	}

	/** A tap on the row, then on its "show on map": the list closes and the map gets its result. */
	void showOnMap(Activity list, int row) {
		rows(list, ((ViewGroup) list.findViewById(R.id.amzs_list_layout)).getChildCount()).getChildAt(row).performClick();
		list.findViewById(3000 + row).performClick();
		assertTrue(list.isFinishing());
		shadowOf(tf).receiveResult(request, Activity.RESULT_CANCELED, null);
	}

	@Test
	public void myPlacesListHandsAPlaceToTheMap() throws Exception {
		prefs.edit().putString("savedPlaces0", String.format(PLACE, "Kamp Bled", "Bled", 46.359, 14.081))
				.putString("savedPlaces1", String.format(PLACE, "Dom", "Vič", 46.031, 14.441))
				.putString("savedPlaces2", String.format(PLACE, "Služba", "Center", 46.0785, 14.5143)).commit();
		Activity list = fromLayers(R.id.overlay_locations);
		assertEquals(46029999, list.getIntent().getIntExtra("myLat", 0), 1);
		// nearest first
		assertEquals(List.of("Dom", "Služba", "Kamp Bled"), texts(list, 5000, 3));
		assertEquals("0km", TrafficMapTest.text(list, 100000));

		showOnMap(list, 1);
		assertEquals("46.079,14.514", TrafficMapTest.pos(Traffic_flow.NET));
		assertEquals("Služba", TrafficMapTest.text(tf, R.id.advert_header_text));
		assertEquals("46.079,14.514", TrafficMapTest.pos(Traffic_flow.map.getCameraPosition().target));

		// the info panel's "share" and "like"
		tf.findViewById(R.id.share_advert).performClick();
		Intent share = shadowOf(tf).getNextStartedActivity();
		assertEquals(Share.class.getName(), share.getComponent().getClassName());
		assertEquals(46.0785, share.getDoubleExtra("latShare", 0), 1e-9);
		tf.findViewById(R.id.like_advert).performClick();
		JSONObject liked = new JSONObject(prefs.getString("savedPlaces3", "{}"));
		assertEquals("Služba", liked.getString("nameLocation"));
		assertEquals(14.5143, liked.getDouble("longitude"), 1e-9);
	}

	@Test
	public void myPlacesListDeletesAPlaceAndSortsByName() throws Exception {
		prefs.edit().putString("savedPlaces0", String.format(PLACE, "Kamp Bled", "Bled", 46.359, 14.081))
				.putString("savedPlaces1", String.format(PLACE, "Služba", "Center", 46.0785, 14.5143))
				.putString("savedPlaces2", String.format(PLACE, "Dom", "Vič", 46.031, 14.441)).commit();
		Activity list = fromLayers(R.id.overlay_locations);
		// "Dom", shown first, is stored last
		rows(list, 3).getChildAt(0).performClick();
		list.findViewById(2000).performClick();
		assertEquals(List.of("Služba", "Kamp Bled"), texts(list, 5000, 2));
		assertEquals("Kamp Bled", new JSONObject(prefs.getString("savedPlaces0", "")).getString("nameLocation"));
		assertEquals("Služba", new JSONObject(prefs.getString("savedPlaces1", "")).getString("nameLocation"));
		assertFalse(prefs.contains("savedPlaces2"));

		list.findViewById(R.id.list_az).performClick();
		TestSupport.until(() -> TrafficMapTest.text(list, 5000).equals("Kamp Bled"));
		assertEquals(List.of("Kamp Bled", "Služba"), texts(list, 5000, 2));
	}

	@Test
	public void amzsListShowsACategoryByDistanceOrNameAndHandsAPointToTheMap() throws Exception {
		Activity list = fromLayers(R.id.overlay_amzs);
		assertEquals(1, list.getIntent().getIntExtra("headerTitle", 0));
		rows(list, 3);
		assertEquals(List.of("Poslovalnica Vič", "Center Ljubljana", "AMD Vrhnika"), texts(list, 4000, 3));
		assertEquals(List.of("3km", "8km", "13km"), texts(list, 100000, 3));

		// "like" and "share" of a row
		rows(list, 3).getChildAt(0).performClick();
		list.findViewById(2000).performClick();
		JSONObject liked = new JSONObject(prefs.getString("savedPlaces0", "{}"));
		assertEquals("Poslovalnica Vič", liked.getString("nameLocation"));
		assertEquals("Tržaška cesta 132", liked.getString("address"));
		list.findViewById(1000).performClick();
		Intent share = shadowOf(list).getNextStartedActivity();
		assertEquals(Share.class.getName(), share.getComponent().getClassName());
		assertEquals(46.0441, share.getDoubleExtra("latShare", 0), 1e-4);

		// A-Z, then "show on map"
		list.findViewById(R.id.list_az).performClick();
		TestSupport.until(() -> TrafficMapTest.text(list, 4000).equals("AMD Vrhnika"));
		assertEquals(List.of("AMD Vrhnika", "Center Ljubljana", "Poslovalnica Vič"), texts(list, 4000, 3));
		showOnMap(list, 0);
		assertEquals("45.965,14.295", TrafficMapTest.pos(Traffic_flow.NET));
		assertEquals(R.drawable.icon_drustva, Traffic_flow.trafficEventImage);
		assertEquals("AMD Vrhnika", TrafficMapTest.text(tf, R.id.advert_header_text));
	}

	@Test
	public void amzsListHoldsThePointsWithTheEntrysActivity() {
		Activity list = fromLayers(R.id.overlay_servis);
		rows(list, 2);
		assertEquals(List.of("Center Ljubljana", "Servis Kranj"), texts(list, 4000, 2));
		list = fromLayers(R.id.overlay_courses);
		rows(list, 2);
		assertEquals(List.of("AMD Vrhnika", "AMD Domžale"), texts(list, 4000, 2));
		list = fromLayers(R.id.overlay_registration);
		rows(list, 3);
		assertEquals(List.of("Poslovalnica Vič", "Center Ljubljana", "Tehnični pregledi Grosuplje"), texts(list, 4000, 3));
	}

	@Test
	public void parkingListHandsALotToTheMap() {
		Activity list = fromLayers(R.id.overlay_parking);
		rows(list, 4);
		assertEquals("Kolezija", TrafficMapTest.text(list, 4000));
		assertTrue(TrafficMapTest.text(list, 6000).matches("Prosta mesta: \\d+/210"));
		showOnMap(list, 0);
		assertEquals("46.039,14.496", TrafficMapTest.pos(Traffic_flow.NET));
		assertEquals("Kolezija", TrafficMapTest.text(tf, R.id.advert_header_text));
	}

	@Test
	public void kampListHandsACampToTheMap() throws Exception {
		Activity list = fromLayers(R.id.overlay_kapm);
		rows(list, 4);
		assertEquals("Kamp Ježica", TrafficMapTest.text(list, 4000));
		rows(list, 4).getChildAt(0).performClick();
		list.findViewById(2000).performClick();
		assertEquals("Kamp Ježica", new JSONObject(prefs.getString("savedPlaces0", "{}")).getString("nameLocation"));
		showOnMap(list, 0);
		assertEquals("46.098,14.519", TrafficMapTest.pos(Traffic_flow.NET));
		assertEquals("Kamp Ježica", TrafficMapTest.text(tf, R.id.advert_header_text));
	}

	@Test
	public void trafficDataShowsTheReport() {
		Activity report = fromLayers(R.id.overlay_info);
		TestSupport.until(() -> TrafficMapTest.text(report, R.id.text_traffic_content).contains("A2 Ljubljana - Kranj"));
		assertTrue(TrafficMapTest.text(report, R.id.text_traffic_date).matches(".* \\d\\d\\.\\d\\d\\.\\d{4} \\d\\d:\\d\\d"));
	}

	@Test
	public void overlaySwitchesAreStoredOnLeaving() {
		Activity overlay = fromLayers(R.id.layers_header);
		overlay.findViewById(R.id.overlay_autocamps).performClick();
		overlay.findViewById(R.id.overlay_traffic).performClick();
		assertFalse(prefs.contains(MENU_Main.autocampSelector));
		overlay.findViewById(R.id.back_header_layout).performClick();
		assertTrue(prefs.getBoolean(MENU_Main.autocampSelector, false));
		assertFalse(prefs.getBoolean(MENU_Main.trafficSelector, true));
		assertTrue(overlay.isFinishing());
	}
}
