package si.syvidex.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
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
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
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
		static final List<Address> known = new ArrayList<Address>();

		@Implementation
		protected List<Address> getFromLocationName(String name, int max, double a, double b, double c, double d) {
			List<Address> found = new ArrayList<Address>();
			for (Address x : known)
				if (found.size() < max && matches(x.getAddressLine(0), name))
					found.add(x);
			return found;
		}

		/** Every word of the query is in the address. */
		private static boolean matches(String line, String query) {
			for (String word : query.toLowerCase(Locale.ROOT).split("[\\s,]+"))
				if (!line.toLowerCase(Locale.ROOT).contains(word))
					return false;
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
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE);
		Traffic_flow.locationLat = Traffic_flow.locationLng = 0;
		DeviceGeocoder.known.clear();
		address("Wolfova ulica 1, 1000 Ljubljana, Slovenija", 46.0569, 14.5058);
		address("Koroška cesta 20, 4000 Kranj, Slovenija", 46.2430, 14.3550);
	}

	@Test
	public void routeIsDrawnTimedAndSaved() throws Exception {
		Traffic_flow map = openMap();
		fix(map, 46.0569, 14.5058);
		map.findViewById(R.id.navigation).performClick();
		Activity navigation = TestSupport.next(map);
		navigation.findViewById(R.id.rouths_add).performClick();
		AddRouth routh = (AddRouth) TestSupport.next(navigation);
		((EditText) routh.findViewById(R.id.rouths_end_location)).setText("Koroška cesta 20, Kranj");
		TestSupport.until(() -> text(routh, R.id.rouths_travel_time).length() > 0);
		assertEquals("25 min", text(routh, R.id.rouths_travel_time));
		Polyline line = mapOf(routh).getPolylines().get(0);
		assertEquals(46.0569, line.getPoints().get(0).latitude, 1e-5);
		assertEquals(14.355, line.getPoints().get(line.getPoints().size() - 1).longitude, 1e-5);
		assertEquals(2, mapOf(routh).getMarkers().size());

		routh.findViewById(R.id.rouths_set_time).performClick();
		routh.findViewById(R.id.rouths_ned).performClick();
		routh.findViewById(R.id.rouths_time_start).performClick();
		Activity time = TestSupport.next(routh);
		TimePicker picker = (TimePicker) time.findViewById(R.id.timePicker1);
		assertEquals(7, (int) picker.getCurrentHour());
		picker.setCurrentHour(6);
		picker.setCurrentMinute(5);
		time.findViewById(R.id.settime_confirm).performClick();
		assertEquals("6:05", text(routh, R.id.rouths_time_start));
		routh.findViewById(R.id.rouths_set_time).performClick();
		assertTrue(routh.isFinishing());
		JSONObject saved = new JSONObject(map.getSharedPreferences("AmzsSettings", 0).getString("savedRouth0", null));
		assertEquals("6", saved.getString("hourstart"));
		assertEquals("05", saved.getString("minstart"));
		assertFalse(saved.getBoolean("pressed_ned"));
		assertTrue(saved.getBoolean("pressed_sob"));

		map.findViewById(R.id.navigation).performClick();
		navigation = TestSupport.next(map);
		ViewGroup list = (ViewGroup) navigation.findViewById(R.id.rouths_list);
		assertEquals(1, list.getChildCount());
		assertEquals("Wolfova ulica 1, 1000 Ljubljana, Slovenija  - Koroška cesta 20, Kranj\n6:05 - 8:00, 25 min",
				text(list.getChildAt(0), R.id.routh_icone_text));
		list.getChildAt(0).performClick();
		AddRouth edit = (AddRouth) TestSupport.next(navigation);
		assertEquals("6:05", text(edit, R.id.rouths_time_start));
		assertEquals("Koroška cesta 20, Kranj", text(edit, R.id.rouths_end_location));
	}

	@Test
	public void routeNotFoundIsNotDrawn() {
		Traffic_flow map = openMap();
		fix(map, 46.0569, 14.5058);
		map.findViewById(R.id.navigation).performClick();
		Activity navigation = TestSupport.next(map);
		navigation.findViewById(R.id.rouths_add).performClick();
		AddRouth routh = (AddRouth) TestSupport.next(navigation);
		EditText end = (EditText) routh.findViewById(R.id.rouths_end_location);
		int before = StubServer.requests("/maps/api/directions/json").size();
		// an address the geocoder does not know: nothing is asked
		end.setText("Neznana ulica 99");
		TestSupport.until(() -> true);
		assertEquals(before, StubServer.requests("/maps/api/directions/json").size());
		// a route of more than a day is not drawn
		address("Avenida da Liberdade 1, Lisboa, Portugal", 38.7200, -9.1450);
		end.setText("Avenida da Liberdade, Lisboa");
		TestSupport.until(() -> StubServer.requests("/maps/api/directions/json").size() == before + 1);
		TestSupport.until(() -> true);
		assertEquals("", text(routh, R.id.rouths_travel_time));
		assertTrue(mapOf(routh).getPolylines().isEmpty());
	}

	private static String text(Object in, int id) {
		View v = in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id);
		return ((TextView) v).getText().toString();
	}

	private static GoogleMap mapOf(Activity a) {
		return ((MapFragment) a.getFragmentManager().findFragmentById(R.id.map)).getMap();
	}

	private static Traffic_flow openMap() {
		Activity menu = Robolectric.buildActivity(MENU_Main.class).setup().get();
		menu.findViewById(R.id.traffic_data_button).performClick();
		Intent i;
		while ((i = shadowOf(menu).getNextStartedActivity()) != null)
			if (i.getComponent().getClassName().endsWith("Traffic_flow"))
				return (Traffic_flow) TestSupport.open(i);
		throw new AssertionError("map not opened");
	}

	private static void fix(Activity a, double lat, double lng) {
		Location l = new Location(LocationManager.NETWORK_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setAccuracy(10);
		l.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) a.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
		TestSupport.until(() -> Traffic_flow.locationLat != 0);
	}
}
