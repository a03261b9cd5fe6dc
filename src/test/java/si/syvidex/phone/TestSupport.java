package si.syvidex.phone;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** What the tests share: waiting for the app's worker threads and following the screens it starts. */
final class TestSupport {

	private TestSupport() {}

	/** The id of the last thread made so far: the threads started after this call have higher ones. */
	static long lastThread() {
		return new Thread().getId();
	}

	/**
	 * Whether a thread that the screen started after lastThread() gave {@code since} is still running (its stack
	 * passes through one of the screen's inner classes). Threads that earlier tests left blocked don't count.
	 */
	static boolean threadRunning(Class<?> screen, long since) {
		for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet())
			if (thread.getKey().getId() > since)
				for (StackTraceElement frame : thread.getValue())
					if (frame.getClassName().startsWith(screen.getName() + "$"))
						return true;
		return false;
	}

	/** Runs the main looper until the condition holds (the app's threads post back to it), at most 20 s. */
	static void until(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The screen that the given one started last, created and shown. */
	static Activity next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no screen started", intent);
		return open(intent);
	}

	/** Waits for the screen the activity starts from a worker thread, and opens it. */
	static Activity awaitNext(Activity from) {
		until(() -> shadowOf(from).peekNextStartedActivity() != null);
		return next(from);
	}

	/** Creates and shows the screen the intent names, as the system would. */
	static Activity open(Intent intent) {
		try {
			return Robolectric.buildActivity(
					Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
					.setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Opens the screen with a plain intent (as the screens that start it without extras do). */
	static <T extends Activity> T open(Class<T> screen) {
		return screen.cast(open(new Intent(RuntimeEnvironment.getApplication(), screen)));
	}

	/** MENU_Main as the system launches it from the manifest; the conditions of use it asks for stay unopened. */
	static Activity launcher() {
		Activity menu = open(RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("si.syvidex.phone"));
		shadowOf(menu).getNextStartedActivity();
		return menu;
	}

	/** The class name of the screen started last (one the test does not open). */
	static String started(Activity from) {
		return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
	}

	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("AmzsSettings", Context.MODE_PRIVATE);
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/** No network: the device is offline. */
	static void offline() {
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
	}

	private static long fixes;

	/** A location fix as the device reports it, ten seconds after the last. */
	static void fix(Activity a, double lat, double lng) {
		Location l = new Location(LocationManager.NETWORK_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setAccuracy(12);
		l.setTime(System.currentTimeMillis());
		l.setElapsedRealtimeNanos(++fixes * 10_000_000_000L);
		shadowOf(a.getSystemService(LocationManager.class)).simulateLocation(l);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Clears the static fields Traffic_flow hands data on with: they outlive a test, and all tests share one JVM. */
	static void freshMap() {
		Traffic_flow.NET = null;
		Traffic_flow.autoCampsData = null;
		Traffic_flow.parkingLotData = null;
		Traffic_flow.show_parking_place = false;
		Traffic_flow.mapItems.clear();
		Traffic_flow.locationLat = Traffic_flow.locationLng = 0;
		Traffic_flow.trafficEventImage = 0;
		Traffic_flow.passedAdvertJson = null;
		Traffic_flow.IsHearingImpaired = Traffic_flow.IsHearingImpairedChecked = Traffic_flow.updateSms = false;
		Traffic_flow.user_phone = null;
		Traffic_flow.smsText = Traffic_flow.selectedCar = "";
	}
}
