/*
 * Robolectric tests that drive the traffic map activity through its parked-car flow, its refusals
 * without a usable position, its storing of ALERT-C texts in preferences, and its panels'
 * reactions to back presses and horizontal swipes. Each test opens activities, clicks views and
 * then checks the next started activity, the shared preferences, or the static map and flags on
 * Traffic_flow. The private helpers fake touch gestures, let the main looper's queued animations
 * run, and find the car marker by its title.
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
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.Marker;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The map's parked car, its ALERT-C texts, and back and swipes on its panels. */
@RunWith(AppTestRunner.class)
public class TrafficMoreTest {

	@Before
	public void setUp() {
		// Runs before every test, because the tests read static fields of Traffic_flow that
		// outlive any one activity.
		freshMap();
	}

	@Test
	public void parkedCarIsSavedShownAndCleared() {
		// once its events are drawn, this map's task redraws the shared map no more (its intent has no car)
		Traffic_flow map = TrafficMapTest.openMap();
		fix(map, 46.0569, 14.5058);
		click(map, R.id.locate_my_car);
		Activity parking = next(map);
		click(parking, R.id.save_parking_sport);
		// The coordinates are stored as strings that match the fix's decimal text exactly.
		assertEquals("46.0569", prefs().getString("parking_lat", null));
		assertEquals("14.5058", prefs().getString("parking_lon", null));
		Activity note = next(parking);
		assertEquals(Notification.class, note.getClass());
		assertEquals("Potrdilo", text(note, R.id.notification_header_text));
		assertEquals("Vaša lokacija je shranjena.", text(note, R.id.notification_main_text));
		assertEquals("a", text(note, R.id.notification_header_icone));
		click(note, R.id.notification_confirm);
		assertTrue(note.isFinishing());

		click(map, R.id.locate_my_car);
		parking = next(map);
		click(parking, R.id.show_parking_spot);
		// Showing the spot starts a new Traffic_flow, so later clicks must go to that one.
		map = (Traffic_flow) next(parking);
		Marker car = carMarker();
		assertEquals(46.0569, car.getPosition().latitude, 1e-9);
		assertEquals(14.5058, car.getPosition().longitude, 1e-9);
		// The stub CameraUpdate clamps zoom to between 2 and 21, so a zoom of 15 arrives
		// unchanged.
		assertEquals(15, Traffic_flow.map.getCameraPosition().zoom, 0);

		click(map, R.id.locate_my_car);
		parking = next(map);
		// While the car is shown, the same button offers to clear it, and clicking it removes the
		// marker.
		assertEquals("Počisti lokacijo", text(parking, R.id.show_parking_spot));
		click(parking, R.id.show_parking_spot);
		next(parking);
		assertNull(carMarker());
	}

	@Test
	public void parkingNeedsAKnownPosition() {
		Traffic_flow map = open(Traffic_flow.class);
		shadowOf(map).clearNextStartedActivities();
		// no fix yet: the map refuses
		click(map, R.id.locate_my_car);
		// The refusal is polled for instead of read at once after the click.
		until(() -> shadowOf(map).peekNextStartedActivity() != null);
		Intent refused = shadowOf(map).getNextStartedActivity();
		assertEquals(Notification.class.getName(), refused.getComponent().getClassName());
		assertTrue(refused.getStringExtra("mainText").startsWith("Lokacije ni mogoče pridobiti"));
		// west of Greenwich the position counts as none: nothing is saved
		fix(map, 40.4168, -3.7038);
		click(map, R.id.locate_my_car);
		Activity parking = next(map);
		click(parking, R.id.save_parking_sport);
		assertEquals("Napaka", shadowOf(parking).getNextStartedActivity().getStringExtra("headerText"));
		assertFalse(prefs().contains("parking_lat"));
		// nothing saved: nothing to show
		click(parking, R.id.show_parking_spot);
		assertEquals("Lokacija parkiranja ni znana.", shadowOf(parking).getNextStartedActivity().getStringExtra("mainText"));
		assertFalse(Traffic_flow.show_parking_place);
	}

	@Test
	public void alertCTextsAreStored() {
		// Marks the current threads so the final check only looks at threads started by this test.
		long since = lastThread();
		open(Traffic_flow.class);
		// The test treats updateAlert turning false as the end of the download.
		until(() -> !prefs().getBoolean("updateAlert", true));
		assertEquals("Prometna nesreča", prefs().getString("trafficAlert201", null));
		assertEquals("Voznik v napačno smer", prefs().getString("trafficAlert1451", null));
		// the download's thread ends with it
		until(() -> !threadRunning(Traffic_flow.class, since));
	}

	@Test
	public void backAndWideSwipesCloseThePanelsThenBackLeavesTheMap() {
		Traffic_flow map = open(Traffic_flow.class);
		shadowOf(map).clearNextStartedActivities();
		View clicker = map.findViewById(R.id.clicker);
		click(map, R.id.overlay_header);
		settle();
		assertEquals(View.VISIBLE, clicker.getVisibility());
		// Swipes run at the vertical centre of the list, so they land inside the open panel.
		int y = middle(map.findViewById(R.id.overlay_locations));
		// a drag narrower than a third of the panel is a tap on the entry under the finger
		swipe(map, 100, 160, y);
		assertEquals(MyPlacesList.class.getName(), started(map));
		assertEquals(View.VISIBLE, clicker.getVisibility());
		// A drag from 100 to 300 covers 200 px, which is wide enough to close the panel without
		// opening an entry.
		swipe(map, 100, 300, y);
		assertEquals(View.GONE, clicker.getVisibility());
		assertNull(shadowOf(map).getNextStartedActivity());
		// the profile panel closes on back, and by a swipe leftwards only
		click(map, R.id.user_icone);
		settle();
		map.onBackPressed();
		assertEquals(View.GONE, clicker.getVisibility());
		assertFalse(map.isFinishing());
		click(map, R.id.user_icone);
		settle();
		y = middle(map.findViewById(R.id.profile_locations));
		// A rightward drag from 20 to 220 must leave this panel open.
		swipe(map, 20, 220, y);
		assertEquals(View.VISIBLE, clicker.getVisibility());
		// Clearing here means the null check below only sees what the closing swipe starts.
		shadowOf(map).clearNextStartedActivities();
		swipe(map, 220, 20, y);
		assertEquals(View.GONE, clicker.getVisibility());
		assertNull(shadowOf(map).getNextStartedActivity());
		map.onBackPressed();
		// With both panels closed, back leaves the map.
		assertTrue(map.isFinishing());
	}

	private static int middle(View v) {
		int[] at = new int[2];
		v.getLocationOnScreen(at);
		// For example, a view whose top is at 400 with a height of 100 gives 450.
		return at[1] + v.getHeight() / 2;
	}

	/** Lets the panel animations run. */
	private static void settle() {
		// Advances the main looper's clock by two seconds so that queued animation steps run to
		// the end.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	private static void swipe(Activity a, float fromX, float toX, float y) {
		long t = SystemClock.uptimeMillis();
		// Down, move and up share one y and are 100 ms apart, so only x changes between them.
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, toX, y, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, toX, y, 0));
		settle();
	}

	private static Marker carMarker() {
		// Picks the marker titled "Moj avto" and returns null when there is none, which the
		// clearing check relies on.
		for (Marker m : Traffic_flow.map.getMarkers())
			if ("Moj avto".equals(m.getTitle()))
				return m;
		return null;
	}
}
