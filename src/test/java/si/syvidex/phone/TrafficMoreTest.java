package si.syvidex.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.Marker;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class TrafficMoreTest {

	@Before
	public void setUp() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE);
		Traffic_flow.locationLat = Traffic_flow.locationLng = 0;
		Traffic_flow.show_parking_place = false;
	}

	@Test
	public void parkedCarIsSavedShownAndCleared() {
		Traffic_flow map = openMap();
		fix(map, 46.0569, 14.5058);
		map.findViewById(R.id.locate_my_car).performClick();
		Activity parking = TestSupport.next(map);
		parking.findViewById(R.id.save_parking_sport).performClick();
		assertEquals("46.0569", prefs().getString("parking_lat", null));
		assertEquals("14.5058", prefs().getString("parking_lon", null));
		assertEquals("Potrdilo", shadowOf(parking).getNextStartedActivity().getStringExtra("headerText"));

		map.findViewById(R.id.locate_my_car).performClick();
		parking = TestSupport.next(map);
		parking.findViewById(R.id.show_parking_spot).performClick();
		map = (Traffic_flow) TestSupport.next(parking);
		Marker car = carMarker();
		assertEquals(46.0569, car.getPosition().latitude, 1e-9);
		assertEquals(14.5058, car.getPosition().longitude, 1e-9);
		assertEquals(15, Traffic_flow.map.getCameraPosition().zoom, 0);

		map.findViewById(R.id.locate_my_car).performClick();
		parking = TestSupport.next(map);
		assertEquals("Počisti lokacijo", text(parking, R.id.show_parking_spot));
		parking.findViewById(R.id.show_parking_spot).performClick();
		TestSupport.next(parking);
		assertNull(carMarker());
	}

	@Test
	public void parkingNeedsAKnownPosition() {
		Traffic_flow map = openMap();
		drain(map);
		// no fix yet: the map refuses
		map.findViewById(R.id.locate_my_car).performClick();
		TestSupport.until(() -> shadowOf(map).peekNextStartedActivity() != null);
		Intent refused = shadowOf(map).getNextStartedActivity();
		assertEquals(Notification.class.getName(), refused.getComponent().getClassName());
		assertTrue(refused.getStringExtra("mainText").startsWith("Lokacije ni mogoče pridobiti"));
		// west of Greenwich the position counts as none: nothing is saved
		fix(map, 40.4168, -3.7038);
		map.findViewById(R.id.locate_my_car).performClick();
		Activity parking = TestSupport.next(map);
		parking.findViewById(R.id.save_parking_sport).performClick();
		assertEquals("Napaka", shadowOf(parking).getNextStartedActivity().getStringExtra("headerText"));
		assertFalse(prefs().contains("parking_lat"));
		// nothing saved: nothing to show
		parking.findViewById(R.id.show_parking_spot).performClick();
		assertEquals("Lokacija parkiranja ni znana.", shadowOf(parking).getNextStartedActivity().getStringExtra("mainText"));
		assertFalse(Traffic_flow.show_parking_place);
	}

	@Test
	public void nearbyAdvertOpensWhileMoving() throws Exception {
		Traffic_flow map = openMap();
		waitForAdverts();
		Traffic_flow.map.moveCamera(CameraUpdateFactory.zoomTo(14));
		assertTrue(markerAt(46.0569, 14.5058));
		assertTrue(markerAt(46.0785, 14.5143));
		drain(map);
		fix(map, 46.0600, 14.5058);
		Intent popup = shadowOf(map).getNextStartedActivity();
		assertEquals(AdvertPopup.class.getName(), popup.getComponent().getClassName());
		assertEquals(1, new JSONObject(popup.getStringExtra("jsonAdvert")).getInt("ID"));
		assertEquals(46.0569, popup.getDoubleExtra("jsonLat", 0), 1e-9);
	}

	@Test
	public void advertOpensWithinOneKilometreOnce() throws Exception {
		Traffic_flow map = openMap();
		waitForAdverts();
		drain(map);
		fix(map, 46.0664, 14.5058); // 1.06 km from the nearest advert
		assertNull(shadowOf(map).getNextStartedActivity());
		fix(map, 46.0650, 14.5058); // 0.9 km
		assertEquals(1, new JSONObject(shadowOf(map).getNextStartedActivity().getStringExtra("jsonAdvert")).getInt("ID"));
		fix(map, 46.0569, 14.5058);
		assertNull(shadowOf(map).getNextStartedActivity());
		assertEquals(1, new JSONObject(prefs().getString("displayedAdverts", "")).getInt("1"));
	}

	@Test
	public void alertCTextsAreStored() {
		openMap();
		TestSupport.until(() -> !prefs().getBoolean("updateAlert", true));
		assertEquals("Prometna nesreča", prefs().getString("trafficAlert201", null));
		assertEquals("Voznik v napačno smer", prefs().getString("trafficAlert1451", null));
	}

	@Test
	public void backAndSwipesCloseThePanelsThenBackLeavesTheMap() {
		Traffic_flow map = openMap();
		View clicker = map.findViewById(R.id.clicker);
		map.findViewById(R.id.user_icone).performClick();
		settle();
		assertEquals(View.VISIBLE, clicker.getVisibility());
		map.onBackPressed();
		assertEquals(View.GONE, clicker.getVisibility());
		assertFalse(map.isFinishing());
		map.findViewById(R.id.overlay_header).performClick();
		settle();
		assertEquals(View.VISIBLE, clicker.getVisibility());
		swipe(map, 100, 300, 400);
		assertEquals(View.GONE, clicker.getVisibility());
		map.onBackPressed();
		assertTrue(map.isFinishing());
	}

	@Test
	public void onlyASwipeWiderThanAThirdOfThePanelClosesIt() {
		Traffic_flow map = openMap();
		drain(map);
		View clicker = map.findViewById(R.id.clicker);
		map.findViewById(R.id.overlay_header).performClick();
		settle();
		int y = middle(map.findViewById(R.id.overlay_locations));
		// a short drag is a tap on the entry under the finger
		swipe(map, 100, 160, y);
		assertEquals(MyPlacesList.class.getName(), shadowOf(map).getNextStartedActivity().getComponent().getClassName());
		assertEquals(View.VISIBLE, clicker.getVisibility());
		swipe(map, 100, 300, y);
		assertEquals(View.GONE, clicker.getVisibility());
		assertNull(shadowOf(map).getNextStartedActivity());
		// the profile panel closes leftwards only
		map.findViewById(R.id.user_icone).performClick();
		settle();
		y = middle(map.findViewById(R.id.profile_locations));
		swipe(map, 20, 220, y);
		assertEquals(View.VISIBLE, clicker.getVisibility());
		drain(map);
		swipe(map, 220, 20, y);
		assertEquals(View.GONE, clicker.getVisibility());
		assertNull(shadowOf(map).getNextStartedActivity());
	}

	private static int middle(View v) {
		int[] at = new int[2];
		v.getLocationOnScreen(at);
		return at[1] + v.getHeight() / 2;
	}

	/** Lets the panel animations run. */
	private static void settle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	private static void swipe(Activity a, float fromX, float toX, float y) {
		long t = SystemClock.uptimeMillis();
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, toX, y, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, toX, y, 0));
		settle();
	}

	private static void waitForAdverts() {
		TestSupport.until(() -> prefs().getString("displayedAdverts", "").contains("\"1\""));
	}

	private static void drain(Activity a) {
		while (shadowOf(a).getNextStartedActivity() != null)
			;
	}

	private static boolean markerAt(double lat, double lng) {
		for (Marker m : Traffic_flow.map.getMarkers())
			if (Math.abs(m.getPosition().latitude - lat) < 1e-5 && Math.abs(m.getPosition().longitude - lng) < 1e-5)
				return true;
		return false;
	}

	private static Marker carMarker() {
		for (Marker m : Traffic_flow.map.getMarkers())
			if ("Moj avto".equals(m.getTitle()))
				return m;
		return null;
	}

	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("AmzsSettings", 0);
	}

	private static String text(Activity a, int id) {
		return ((android.widget.TextView) a.findViewById(id)).getText().toString();
	}

	private static Traffic_flow openMap() {
		Activity menu = Robolectric.buildActivity(MENU_Main.class).setup().get();
		menu.findViewById(R.id.traffic_data_button).performClick();
		Intent i;
		while ((i = shadowOf(menu).getNextStartedActivity()) != null)
			if (i.getComponent().getClassName().equals(Traffic_flow.class.getName()))
				return (Traffic_flow) TestSupport.open(i);
		throw new AssertionError("map not opened");
	}

	private static long fixes = 1;

	/** A location fix from the network provider, as the device reports it. */
	private static void fix(Activity a, double lat, double lng) {
		Location l = new Location(LocationManager.NETWORK_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setAccuracy(10);
		l.setTime(System.currentTimeMillis());
		l.setElapsedRealtimeNanos(fixes++ * 10_000_000_000L); // a fix every 10 s
		shadowOf((LocationManager) a.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
		TestSupport.until(() -> Traffic_flow.locationLat == lat && Traffic_flow.locationLng == lng);
	}
}
