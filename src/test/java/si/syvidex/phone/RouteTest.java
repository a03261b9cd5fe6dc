/*
 * Tests the route editor, opened from the map's navigation screen, with the device geocoder
 * replaced by DeviceGeocoder, which answers from a list that setUp refills before each test.
 * newRoute places the map's fix on the Ljubljana address, so that address is where each route
 * starts. Typing an end address leads to a directions request to StubServer. The first test checks
 * the drawn line, the travel time, the times picked, the JSON saved under "savedRouth0" and the
 * entry in the navigation list. The second test checks that an unknown address asks nothing and
 * that an over-long route is not drawn.
 */
package si.syvidex.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static si.syvidex.phone.TestSupport.*;

import android.app.Activity;
import android.location.Address;
import android.location.Geocoder;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.Polyline;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import stubserver.StubServer;

@RunWith(AppTestRunner.class)
@Config(shadows = RouteTest.DeviceGeocoder.class)
public class RouteTest {

	/** The device's geocoder: the addresses it knows, found by name or as the nearest to a point. */
	@Implements(Geocoder.class)
	public static class DeviceGeocoder {
		/**
		 * The list is static, so every geocoder the app creates sees it; setUp clears it so tests
		 * do not share added addresses.
		 */
		static final List<Address> known = new ArrayList<Address>();

		@Implementation
		protected List<Address> getFromLocationName(String name, int max, double lowerLeftLatitude, double lowerLeftLongitude,
				double upperRightLatitude, double upperRightLongitude) {
			List<Address> found = new ArrayList<Address>();
			// Returns at most max matches, in the order they were added; the bounding box is not
			// used.
			for (Address x : known)
				if (found.size() < max && matches(x.getAddressLine(0), name))
					found.add(x);
			return found;
		}

		/** Every word of the query is in the address. */
		private static boolean matches(String line, String query) {
			// The query is split on spaces and commas: "Koroška cesta 20, Kranj" gives koroška,
			// cesta, 20 and kranj, all found in the Kranj line.
			for (String word : query.toLowerCase(Locale.ROOT).split("[\\s,]+"))
				if (!line.toLowerCase(Locale.ROOT).contains(word))
					return false;
			// A blank query splits into one empty word, which every line contains, so this check
			// is what makes it match nothing.
			return !query.trim().isEmpty();
		}

		@Implementation
		protected List<Address> getFromLocation(double lat, double lng, int max) {
			List<Address> found = new ArrayList<Address>();
			for (Address x : known)
				if (Math.abs(x.getLatitude() - lat) < 0.002 && Math.abs(x.getLongitude() - lng) < 0.002)
					found.add(x);
			return found;
		}
	}

	private static void address(String line, double lat, double lng) {
		Address a = new Address(new Locale("sl", "SI"));
		a.setAddressLine(0, line);
		a.setLatitude(lat);
		a.setLongitude(lng);
		DeviceGeocoder.known.add(a);
	}

	@Before
	public void setUp() {
		freshMap();
		DeviceGeocoder.known.clear();
		address("Wolfova ulica 1, 1000 Ljubljana, Slovenija", 46.0569, 14.5058);
		address("Koroška cesta 20, 4000 Kranj, Slovenija", 46.2430, 14.3550);
	}

	/** The route editor as the navigation screen opens it from the map, which has a fix in Ljubljana. */
	static AddRouth newRoute(Traffic_flow map) {
		// The fix equals the Wolfova address's coordinates, so the reverse lookup names it as the
		// start.
		fix(map, 46.0569, 14.5058);
		click(map, R.id.navigation);
		Activity navigation = next(map);
		click(navigation, R.id.rouths_add);
		return (AddRouth) next(navigation);
	}

	/** Sets the time the route screen's start or end label asks for, and confirms it. */
	static void pickTime(AddRouth routh, int label, int shownHour, int hour, int minute) {
		click(routh, label);
		Activity time = next(routh);
		TimePicker picker = (TimePicker) time.findViewById(R.id.timePicker1);
		// shownHour is the hour the picker opens at: 7 for the start and 8 for the end in the test
		// below.
		assertEquals(shownHour, (int) picker.getCurrentHour());
		picker.setCurrentHour(hour);
		picker.setCurrentMinute(minute);
		click(time, R.id.settime_confirm);
		assertTrue(time.isFinishing());
	}

	@Test
	public void routeIsDrawnTimedAndSaved() throws Exception {
		Traffic_flow map = open(Traffic_flow.class);
		AddRouth routh = newRoute(map);
		type(routh, R.id.rouths_end_location, "Koroška cesta 20, Kranj");
		// The directions reply comes back asynchronously, so the test polls until a travel time is
		// shown.
		until(() -> text(routh, R.id.rouths_travel_time).length() > 0);
		assertEquals("25 min", text(routh, R.id.rouths_travel_time));
		Polyline line = mapOf(routh).getPolylines().get(0);
		// The line starts at the fix's latitude and ends at the Kranj address's longitude.
		assertEquals(46.0569, line.getPoints().get(0).latitude, 1e-5);
		assertEquals(14.355, line.getPoints().get(line.getPoints().size() - 1).longitude, 1e-5);
		assertEquals(2, mapOf(routh).getMarkers().size());

		// The first press of the set-time button shows the time controls; the second press, after
		// the times, confirms and saves.
		click(routh, R.id.rouths_set_time);
		// After this click the saved route has pressed_ned false, while pressed_sob stays true.
		click(routh, R.id.rouths_ned);
		pickTime(routh, R.id.rouths_time_start, 7, 6, 5);
		pickTime(routh, R.id.rouths_time_end, 8, 17, 30);
		assertEquals("6:05", text(routh, R.id.rouths_time_start));
		assertEquals("17:30", text(routh, R.id.rouths_time_end));
		click(routh, R.id.rouths_set_time);
		assertTrue(routh.isFinishing());
		JSONObject saved = new JSONObject(prefs().getString("savedRouth0", null));
		// Hours are stored unpadded and minutes with two digits, so 6:05 is saved as "6" and "05".
		assertEquals("6 05 17 30", saved.getString("hourstart") + " " + saved.getString("minstart") + " "
				+ saved.getString("hourend") + " " + saved.getString("minend"));
		assertFalse(saved.getBoolean("pressed_ned"));
		assertTrue(saved.getBoolean("pressed_sob"));

		click(map, R.id.navigation);
		Activity navigation = next(map);
		ViewGroup list = (ViewGroup) navigation.findViewById(R.id.rouths_list);
		assertEquals(1, list.getChildCount());
		// The entry joins the start address line, two spaces, a hyphen, the end as typed, then a
		// second line with the times and the travel time.
		assertEquals("Wolfova ulica 1, 1000 Ljubljana, Slovenija  - Koroška cesta 20, Kranj\n6:05 - 17:30, 25 min",
				((TextView) list.getChildAt(0).findViewById(R.id.routh_icone_text)).getText().toString());
		list.getChildAt(0).performClick();
		Activity edit = next(navigation);
		assertEquals("6:05", text(edit, R.id.rouths_time_start));
		assertEquals("Koroška cesta 20, Kranj", text(edit, R.id.rouths_end_location));
	}

	@Test
	public void routeNotFoundIsNotDrawn() {
		AddRouth routh = newRoute(open(Traffic_flow.class));
		// Directions requests are counted from here, so earlier tests' requests do not matter.
		int before = StubServer.requests("/maps/api/directions/json").size();
		// an address the geocoder does not know: nothing is asked
		type(routh, R.id.rouths_end_location, "Neznana ulica 99");
		until(() -> true);
		assertEquals(before, StubServer.requests("/maps/api/directions/json").size());
		// the save button shows, but with no route its confirm saves nothing and the screen stays
		click(routh, R.id.rouths_set_time);
		click(routh, R.id.rouths_set_time);
		assertFalse(routh.isFinishing());
		assertFalse(prefs().contains("savedRouth0"));
		// a route of more than a day is not drawn
		address("Avenida da Liberdade 1, Lisboa, Portugal", 38.7200, -9.1450);
		type(routh, R.id.rouths_end_location, "Avenida da Liberdade, Lisboa");
		until(() -> StubServer.requests("/maps/api/directions/json").size() == before + 1);
		until(() -> true);
		assertEquals("", text(routh, R.id.rouths_travel_time));
		assertTrue(mapOf(routh).getPolylines().isEmpty());
	}

	private static GoogleMap mapOf(Activity a) {
		// The map comes from the fragment with id map on the given screen.
		return ((MapFragment) a.getFragmentManager().findFragmentById(R.id.map)).getMap();
	}
}
