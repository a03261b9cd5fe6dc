/*
 * Opens the lists reached from the map's layers panel and checks their sorting, their like and
 * share buttons, the places saved in preferences and the place each list hands back to the map.
 * fromLayers opens Traffic_flow, gives it a fix, taps the panel entry and opens the started list.
 * It keeps the start intent in request, which showOnMap later answers on the same map. Row views
 * are found by numeric ids, a base plus the row index. rows waits on the main looper until the
 * list's asynchronous load has drawn the expected count.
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
import android.content.SharedPreferences;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The lists of the map's layers panel: each opens with the user's position and hands a place back to the map. */
@RunWith(AppTestRunner.class)
public class TrafficListsTest {

	/**
	 * This is a saved place as the lists read it. Latitude and longitude go in unquoted, so they
	 * stay JSON numbers: 46.031 gives "latitude":46.031.
	 */
	static final String PLACE = "{\"nameLocation\":\"%s\",\"address\":\"%s\",\"infoText\":\"01 234 56 78\","
			+ "\"latitude\":%s,\"longitude\":%s}";

	/**
	 * These are the app's settings preferences, fetched once per test instance.
	 */
	final SharedPreferences prefs = prefs();
	Traffic_flow tf;
	Intent request;

	@Before
	public void setUp() {
		freshMap();
	}

	/** The screen an entry of the layers panel opens, the map having a fix south-west of Ljubljana. */
	Activity fromLayers(int entry) {
		tf = open(Traffic_flow.class);
		// The fix comes once the map is open, so it is the position the list is started with.
		fix(tf, 46.03, 14.44);
		click(tf, R.id.overlay_header);
		click(tf, entry);
		// The start intent is kept so that showOnMap can answer it as the map's request.
		request = shadowOf(tf).getNextStartedActivity();
		return open(request);
	}

	static ViewGroup rows(Activity list, int count) {
		ViewGroup rows = list.findViewById(R.id.amzs_list_layout);
		// Rows appear after loading, so the wait ends when the container holds exactly count
		// children. Any other count times out after 20 s.
		until(() -> rows.getChildCount() == count);
		return rows;
	}

	/** The texts of the rows' views numbered from base (row ids are base + row). */
	static List<String> texts(Activity list, int base, int count) {
		// Ids run base, base+1 and so on. For example, base 5000 with count 3 reads ids 5000, 5001
		// and 5002.
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < count; i++)
			l.add(text(list, base + i));
		return l;
	}

	/** A tap on the row, then on its "show on map": the list closes and the map gets its result. */
	void showOnMap(Activity list, int row) {
		((ViewGroup) list.findViewById(R.id.amzs_list_layout)).getChildAt(row).performClick();
		// The show-on-map button's id is 3000 plus the row index, so row 1 uses 3001. The tap on
		// the row comes first.
		click(list, 3000 + row);
		assertTrue(list.isFinishing());
		// The result carries no data. The assertions that follow read the handed place from
		// Traffic_flow's static NET and from the map's views.
		shadowOf(tf).receiveResult(request, Activity.RESULT_CANCELED, null);
	}

	@Test
	public void myPlacesListSortsDeletesAndHandsAPlaceToTheMap() throws Exception {
		prefs.edit().putString("savedPlaces0", String.format(PLACE, "Kamp Bled", "Bled", 46.359, 14.081))
				.putString("savedPlaces1", String.format(PLACE, "Služba", "Center", 46.0785, 14.5143))
				.putString("savedPlaces2", String.format(PLACE, "Dom", "Vič", 46.031, 14.441)).commit();
		Activity list = fromLayers(R.id.overlay_locations);
		// myLat is the latitude times a million as an int. 46.03 can come out as 46029999, hence
		// the delta of 1.
		assertEquals(46029999, list.getIntent().getIntExtra("myLat", 0), 1);
		// nearest first
		assertEquals(List.of("Dom", "Služba", "Kamp Bled"), texts(list, 5000, 3));
		// Id 100000 holds the first row's distance. The first place lies about 0.1 km from the fix
		// at 46.03,14.44, so it shows as 0km.
		assertEquals("0km", text(list, 100000));
		// "Dom", shown first, is stored last
		rows(list, 3).getChildAt(0).performClick();
		// In this list the first row's id-2000 button removes the place.
		click(list, 2000);
		assertEquals(List.of("Služba", "Kamp Bled"), texts(list, 5000, 2));
		// The remaining places are renumbered from savedPlaces0 without a gap, so savedPlaces2 no
		// longer exists.
		assertEquals("Kamp Bled", new JSONObject(prefs.getString("savedPlaces0", "")).getString("nameLocation"));
		assertEquals("Služba", new JSONObject(prefs.getString("savedPlaces1", "")).getString("nameLocation"));
		assertFalse(prefs.contains("savedPlaces2"));

		// A-Z sorts by name. The wait ends when the first row shows the name that comes first in
		// the alphabet.
		click(list, R.id.list_az);
		until(() -> text(list, 5000).equals("Kamp Bled"));
		assertEquals(List.of("Kamp Bled", "Služba"), texts(list, 5000, 2));
		showOnMap(list, 1);
		// pos rounds to three decimals, so 46.0785,14.5143 reads 46.079,14.514.
		assertEquals("46.079,14.514", TrafficMapTest.pos(Traffic_flow.NET));
		assertEquals("Služba", text(tf, R.id.advert_header_text));
		assertEquals("46.079,14.514", TrafficMapTest.pos(Traffic_flow.map.getCameraPosition().target));

		// the info panel's "share" and "like"
		click(tf, R.id.share_advert);
		Intent share = shadowOf(tf).getNextStartedActivity();
		assertEquals(Share.class.getName(), share.getComponent().getClassName());
		assertEquals(46.0785, share.getDoubleExtra("latShare", 0), 1e-9);
		click(tf, R.id.like_advert);
		// Liking on the map stores the place under the next free key, savedPlaces2, after the two
		// places left in the list.
		JSONObject liked = new JSONObject(prefs.getString("savedPlaces2", "{}"));
		assertEquals("Služba", liked.getString("nameLocation"));
		assertEquals(14.5143, liked.getDouble("longitude"), 1e-9);
	}

	@Test
	public void amzsListShowsACategoryByDistanceOrNameAndHandsAPointToTheMap() throws Exception {
		Activity list = fromLayers(R.id.overlay_amzs);
		assertEquals(1, list.getIntent().getIntExtra("headerTitle", 0));
		rows(list, 3);
		// Names sit at ids from 4000 and distances at ids from 100000, nearest first: 3, 8 and 13
		// km.
		assertEquals(List.of("Poslovalnica Vič", "Center Ljubljana", "AMD Vrhnika"), texts(list, 4000, 3));
		assertEquals(List.of("3km", "8km", "13km"), texts(list, 100000, 3));

		// "like" and "share" of a row
		rows(list, 3).getChildAt(0).performClick();
		// In this list the id-2000 button saves the row as savedPlaces0, with its name and
		// address.
		click(list, 2000);
		JSONObject liked = new JSONObject(prefs.getString("savedPlaces0", "{}"));
		assertEquals("Poslovalnica Vič", liked.getString("nameLocation"));
		assertEquals("Tržaška cesta 132", liked.getString("address"));
		// Id 1000 is the first row's share button. It starts Share with the point's latitude.
		click(list, 1000);
		Intent share = shadowOf(list).getNextStartedActivity();
		assertEquals(Share.class.getName(), share.getComponent().getClassName());
		assertEquals(46.0441, share.getDoubleExtra("latShare", 0), 1e-4);

		// A-Z, then "show on map"
		click(list, R.id.list_az);
		until(() -> text(list, 4000).equals("AMD Vrhnika"));
		assertEquals(List.of("AMD Vrhnika", "Center Ljubljana", "Poslovalnica Vič"), texts(list, 4000, 3));
		showOnMap(list, 0);
		// Besides the position, the map gets the category's icon in trafficEventImage.
		assertEquals("45.965,14.295", TrafficMapTest.pos(Traffic_flow.NET));
		assertEquals(R.drawable.icon_drustva, Traffic_flow.trafficEventImage);
		assertEquals("AMD Vrhnika", text(tf, R.id.advert_header_text));
	}

	@Test
	public void schoolAndCoursesListsOpenWithTheFixTheMapShows() {
		// the fix came before this map listened for fixes: only the map's location layer has it
		fix(open(Traffic_flow.class), 46.03, 14.44);
		tf = open(Traffic_flow.class);
		click(tf, R.id.overlay_header);
		// The panel stays open for both entries, and each click reads only the intent that entry
		// started.
		for (int entry : new int[] { R.id.overlay_school, R.id.overlay_courses }) {
			click(tf, entry);
			Intent list = shadowOf(tf).getNextStartedActivity();
			assertEquals(46030000, list.getIntExtra("myLat", 0), 1);
			assertEquals(14440000, list.getIntExtra("myLon", 0), 1);
		}
	}

	@Test
	public void parkingListHandsALotToTheMap() {
		Activity list = fromLayers(R.id.overlay_parking);
		rows(list, 4);
		assertEquals("Kolezija", text(list, 4000));
		// Free places are shown against the lot's capacity of 210; the free count may be any
		// number.
		assertTrue(text(list, 6000).matches("Prosta mesta: \\d+/210"));
		showOnMap(list, 0);
		assertEquals("46.039,14.496", TrafficMapTest.pos(Traffic_flow.NET));
		assertEquals("Kolezija", text(tf, R.id.advert_header_text));
	}

	@Test
	public void kampListHandsACampToTheMap() throws Exception {
		Activity list = fromLayers(R.id.overlay_kapm);
		rows(list, 4);
		assertEquals("Kamp Ježica", text(list, 4000));
		rows(list, 4).getChildAt(0).performClick();
		click(list, 2000);
		// Liking the camp saves it as the first place.
		assertEquals("Kamp Ježica", new JSONObject(prefs.getString("savedPlaces0", "{}")).getString("nameLocation"));
		showOnMap(list, 0);
		assertEquals("46.098,14.519", TrafficMapTest.pos(Traffic_flow.NET));
		assertEquals("Kamp Ježica", text(tf, R.id.advert_header_text));
	}

	@Test
	public void panelShownAgainWithoutItsPlaceNeitherSavesNorShares() {
		Activity list = fromLayers(R.id.overlay_kapm);
		rows(list, 4);
		showOnMap(list, 0);
		click(tf, R.id.advert_header_close);
		// back from a list of the layers panel: the map shows the panel again, its place cleared
		click(tf, R.id.overlay_header);
		click(tf, R.id.overlay_kapm);
		// The list itself is never opened; its request is answered at once as cancelled.
		shadowOf(tf).receiveResult(shadowOf(tf).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		assertEquals("Kamp Ježica", text(tf, R.id.advert_header_text));
		click(tf, R.id.like_advert);
		// The like does nothing here: no place is saved, and below, share starts no screen.
		assertFalse(prefs.contains("savedPlaces0"));
		click(tf, R.id.share_advert);
		assertNull(shadowOf(tf).getNextStartedActivity());
	}

	@Test
	public void trafficDataShowsTheReport() {
		Activity report = fromLayers(R.id.overlay_info);
		// The report loads off the main thread. The wait ends when the content names the expected
		// road section.
		until(() -> text(report, R.id.text_traffic_content).contains("A2 Ljubljana - Kranj"));
		// After some leading text, the date line ends in two-digit day and month, a four-digit
		// year and the time.
		assertTrue(text(report, R.id.text_traffic_date).matches(".* \\d\\d\\.\\d\\d\\.\\d{4} \\d\\d:\\d\\d"));
	}

	@Test
	public void overlaySwitchesAreStoredOnLeaving() {
		Activity overlay = fromLayers(R.id.layers_header);
		click(overlay, R.id.overlay_autocamps);
		click(overlay, R.id.overlay_traffic);
		// Switches are not written while this screen is shown.
		assertFalse(prefs.contains(MENU_Main.autocampSelector));
		click(overlay, R.id.back_header_layout);
		assertTrue(prefs.getBoolean(MENU_Main.autocampSelector, false));
		// Because the default is true, this passes only if the traffic switch was stored as false
		// by its click.
		assertFalse(prefs.getBoolean(MENU_Main.trafficSelector, true));
		assertTrue(overlay.isFinishing());
	}
}
