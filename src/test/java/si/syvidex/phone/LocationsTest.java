/*
 * Robolectric tests that drive the locations screen, which most tests reach through openLocations:
 * it clicks the MENU_Main locations button, gives the screen a position fix and waits until the
 * static MAP_TabbedListMapActivity.mapItems holds six entries. From there the tests check the
 * distance-ordered list, the markers on the map, the group toggles and the activity filter, and
 * the two details screens with their opening hours. They compare StubServer request counts taken
 * before and after an action to tell whether the app asked the server again or answered from its
 * cache while offline.
 */
package si.syvidex.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static si.syvidex.phone.TestSupport.*;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

@RunWith(AppTestRunner.class)
public class LocationsTest {

	/** MAP_TabbedListMapActivity as MENU_Main's locations button opens it, with its list loaded. */
	private static MAP_TabbedListMapActivity openLocations() {
		Activity menu = launcher();
		click(menu, R.id.locations_info);
		MAP_TabbedListMapActivity screen = (MAP_TabbedListMapActivity) next(menu);
		// The fix is given before the list is waited on, so the distances the rows show (4.8 km
		// for the first) and their order follow from this point.
		fix(screen, 46.20, 14.36);
		// Waits on the static data list rather than on the views; six is the full set the tests
		// later name row by row.
		until(() -> MAP_TabbedListMapActivity.mapItems.size() == 6);
		return screen;
	}

	/**
	 * Reads a TextView's text from any row or slot view; used both for adapter rows and for the
	 * hours rows inside a details slot.
	 */
	private static String rowText(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/**
	 * Builds each row through the adapter with no recycled view, so the names come from the
	 * adapter's data even if the ListView has laid out no rows yet.
	 */
	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			names.add(rowText(list.getAdapter().getView(i, null, list), R.id.name));
		return names;
	}

	/**
	 * Encodes each marker as latitude,longitude/icon resource id, so one list comparison checks
	 * placement, group icon and the order in which markers were added.
	 */
	private static List<String> markers(MAP_TabbedListMapActivity screen) {
		List<String> l = new ArrayList<String>();
		for (Marker m : screen.map.getMarkers())
			l.add(m.getPosition().latitude + "," + m.getPosition().longitude + "/" + m.getIcon().getResourceId());
		return l;
	}

	@Test
	public void listByDistanceRowShowsOnMapMarkerOpensDetailsWithHours() {
		MAP_TabbedListMapActivity screen = openLocations();
		ListView list = (ListView) screen.findViewById(R.id.list);
		// Rows are ordered by distance from the fix; the first row is the nearest one, 4.8 km
		// away.
		assertEquals(List.of("Servis Kranj", "Center Ljubljana", "AMD Domžale", "Poslovalnica Vič", "AMD Vrhnika",
				"Tehnični pregledi Grosuplje"), names(list));
		assertEquals("4.8 km", rowText(list.getAdapter().getView(0, null, list), R.id.distance));
		// Before any row is tapped, the map holds only two markers, one with map_icon1 and one
		// with map_icon2.
		assertEquals(List.of("46.0785,14.5143/" + R.drawable.map_icon1, "46.0441,14.4751/" + R.drawable.map_icon2), markers(screen));

		ListAdapter rows = list.getAdapter();
		// Tapping the second row switches the tab host to index 1 and centres the camera on that
		// location at zoom 15.
		list.performItemClick(rows.getView(1, null, list), 1, 1);
		assertEquals(1, ((TabHost) screen.findViewById(android.R.id.tabhost)).getCurrentTab());
		assertEquals(46.0785, screen.map.getCameraPosition().target.latitude, 1e-9);
		assertEquals(15f, screen.map.getCameraPosition().zoom, 0f);

		Marker center = null;
		// Picks the marker by its exact latitude, which is the location the second row centred on,
		// then clicks it to open MAP_MapAbout.
		for (Marker m : screen.map.getMarkers())
			if (m.getPosition().latitude == 46.0785)
				center = m;
		screen.map.clickMarker(center);
		Activity about = next(screen);
		assertEquals(MAP_MapAbout.class, about.getClass());
		ViewGroup slot1 = (ViewGroup) about.findViewById(R.id.parentLayout1);
		// Waits for slot 1 to turn visible before reading it; the latest GetTockeDC_Cas body must
		// then name TockaID 12, the id of the clicked location.
		until(() -> slot1.getVisibility() == View.VISIBLE);
		assertTrue(StubServer.requests("GetTockeDC_Cas").get(StubServer.requests("GetTockeDC_Cas").size() - 1)
				.contains("<TockaID>12</TockaID>"));
		assertEquals("Center Ljubljana|Dunajska cesta 128|1000 Ljubljana|Članska pisarna|01 530 53 00",
				text(about, R.id.locTitle) + "|" + text(about, R.id.locAddress1) + "|" + text(about, R.id.locAddress2) + "|"
						+ text(about, R.id.infoHeader1) + "|" + text(about, R.id.infoPhone1));
		// The slot ends with seven day rows, so the seventh child from the end is Monday and the
		// last child is Sunday; the hours use non-breaking spaces around the dash.
		View monday = slot1.getChildAt(slot1.getChildCount() - 7), sunday = slot1.getChildAt(slot1.getChildCount() - 1);
		assertEquals("Ponedeljek 08:00\u00a0-\u00a019:00 Nedelja Zaprto", rowText(monday, R.id.day) + " " + rowText(monday, R.id.hours)
				+ " " + rowText(sunday, R.id.day) + " " + rowText(sunday, R.id.hours));
		assertEquals(View.GONE, about.findViewById(R.id.parentLayout4).getVisibility());

		// The first phone opens the app's own CALL_Main screen, while the second starts the system
		// dialer with a tel: URI.
		click(about, R.id.infoPhone1);
		assertEquals(CALL_Main.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
		click(about, R.id.infoPhone2);
		Intent dial = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL + " tel:01 530 53 50", dial.getAction() + " " + dial.getDataString());
	}

	@Test
	public void rowTappedAgainDrawsEachGroupOnceWithBothTogglesOn() {
		MAP_TabbedListMapActivity screen = openLocations();
		ListView list = (ListView) screen.findViewById(R.id.list);
		ToggleButton amzs = (ToggleButton) screen.findViewById(R.id.tbtnAMZS), amd = (ToggleButton) screen.findViewById(R.id.tbtnAMD);
		// The full set once a row is tapped: the two earlier markers plus two map_icon3 markers,
		// which are the ones left when tbtnAMZS is switched off.
		List<String> all = List.of("46.0785,14.5143/" + R.drawable.map_icon1, "46.0441,14.4751/" + R.drawable.map_icon2,
				"46.138,14.593/" + R.drawable.map_icon3, "45.965,14.295/" + R.drawable.map_icon3);
		// Tapping the same row twice must leave these same four markers, with no duplicate set,
		// and must leave both toggles checked.
		for (int tap = 0; tap < 2; tap++) {
			list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
			assertEquals(all, markers(screen));
			assertTrue(amzs.isChecked() && amd.isChecked());
		}
		click(screen, R.id.tbtnAMZS); // the societies alone, until a row asks for all again
		// With tbtnAMZS off, only the last two entries of all remain.
		assertEquals(all.subList(2, 4), markers(screen));
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		// Tapping a row again brings back the first two markers, now listed after the two that
		// stayed, and checks both toggles again.
		assertEquals(List.of(all.get(2), all.get(3), all.get(0), all.get(1)), markers(screen));
		assertTrue(amzs.isChecked() && amd.isChecked());
	}

	@Test
	public void overlayDetailsScreenShowsTheGaragesActivitiesAndHoursAndOfflineTheCache() {
		MAP_TabbedListMapActivity screen = openLocations();
		// Opens MAP_MapAbout_new directly with the location name in param1; the request check
		// shows the name leads to id 12.
		Intent details = new Intent(screen, MAP_MapAbout_new.class).putExtra("param1", "Center Ljubljana");
		Activity about = open(details);
		ViewGroup slot1 = (ViewGroup) about.findViewById(R.id.parentLayout1);
		until(() -> slot1.getVisibility() == View.VISIBLE);
		assertTrue(StubServer.requests("GetTockeDC_Cas").get(StubServer.requests("GetTockeDC_Cas").size() - 1)
				.contains("<TockaID>12</TockaID>"));
		assertEquals("Članska pisarna|01 530 53 00", text(about, R.id.infoHeader1) + "|" + text(about, R.id.infoPhone1));
		View monday = slot1.getChildAt(slot1.getChildCount() - 7), sunday = slot1.getChildAt(slot1.getChildCount() - 1);
		assertEquals("Ponedeljek 08:00\u00a0-\u00a019:00 Nedelja Zaprto", rowText(monday, R.id.day) + " " + rowText(monday, R.id.hours)
				+ " " + rowText(sunday, R.id.day) + " " + rowText(sunday, R.id.hours));
		assertEquals(View.GONE, about.findViewById(R.id.parentLayout4).getVisibility());

		// Offline, a fresh screen for the same name fills slot 1 with no wait, so its header and
		// phone come from what the online visit stored.
		offline();
		Activity aboutOffline = open(details);
		assertEquals(View.VISIBLE, aboutOffline.findViewById(R.id.parentLayout1).getVisibility());
		assertEquals("Članska pisarna|01 530 53 00", text(aboutOffline, R.id.infoHeader1) + "|" + text(aboutOffline, R.id.infoPhone1));
	}

	@Test
	public void activityFilterAndGroupTogglesChooseTheMarkers() {
		MAP_TabbedListMapActivity screen = openLocations();
		View radio = screen.findViewById(R.id.loc_layout_radiogroup);
		// doActivity reveals the radio group; checking an option applies the filter and hides the
		// group again.
		click(screen, R.id.doActivity);
		assertEquals(View.VISIBLE, radio.getVisibility());
		((android.widget.RadioGroup) radio).check(R.id.option4); // registration, bit 0x08
		assertEquals(View.GONE, radio.getVisibility());
		// Under the registration filter, the two group markers stay and a map_icon5 marker appears
		// that the unfiltered map did not draw.
		assertEquals(List.of("46.0785,14.5143/" + R.drawable.map_icon1, "46.0441,14.4751/" + R.drawable.map_icon2,
				"45.956,14.658/" + R.drawable.map_icon5), markers(screen));

		click(screen, R.id.tbtnAMD); // the societies alone
		assertEquals(List.of("46.138,14.593/" + R.drawable.map_icon3, "45.965,14.295/" + R.drawable.map_icon3), markers(screen));

		click(screen, R.id.goMapView);
		// goMapView switches the map to the hybrid type.
		assertEquals(com.google.android.gms.maps.GoogleMap.MAP_TYPE_HYBRID, screen.map.getMapType());
	}

	@Test
	public void menuRefreshAsksTheServerAgainAndOfflineTheCacheIsShown() {
		// Minutes since the epoch, taken before and after, bracket the cache stamps read later: a
		// stamp written during the test passes, while 0 (never written) fails.
		long from = System.currentTimeMillis() / 60000;
		openLocations();
		int asked = StubServer.requests("GetTockeDC").size();
		MAP_TabbedListMapActivity screen = openLocations(); // within the hour: from the cache
		assertEquals(asked, StubServer.requests("GetTockeDC").size());
		// The refreshData menu item skips the cache, so exactly one more GetTockeDC request is
		// expected.
		shadowOf(screen).clickMenuItem(R.id.refreshData);
		until(() -> StubServer.requests("GetTockeDC").size() == asked + 1);

		Intent details = new Intent(screen, MAP_MapAbout.class).putExtra("param1", "Servis Kranj");
		Activity about = open(details);
		// The details for the first row fill slot 2, which the offline check reads back from the
		// cache.
		until(() -> about.findViewById(R.id.parentLayout2).getVisibility() == View.VISIBLE);
		// the list and the details are cached with stamps in minutes since the epoch, taken during the test
		long to = System.currentTimeMillis() / 60000;
		for (String stamp : new String[] { "garage4DataUpdateTime", "garageDataTimesUpdateTime" })
			assertTrue(stamp, prefs().getLong(stamp, 0) >= from && prefs().getLong(stamp, 0) <= to);

		offline();
		MAP_TabbedListMapActivity offline = openLocations();
		// Offline, tab2 is hidden and error_box1 is shown, yet the cached list still starts with
		// the same row, and the cached details still show slot 2; the request count stays at asked
		// + 1 throughout.
		assertEquals(View.GONE, offline.findViewById(R.id.tab2).getVisibility());
		assertEquals(View.VISIBLE, offline.findViewById(R.id.error_box1).getVisibility());
		assertEquals("Servis Kranj", names((ListView) offline.findViewById(R.id.list)).get(0));
		Activity aboutOffline = open(details);
		assertEquals("Servis|04 201 55 00", text(aboutOffline, R.id.infoHeader2) + "|" + text(aboutOffline, R.id.infoPhone2));
		assertEquals(asked + 1, StubServer.requests("GetTockeDC").size());
	}

	@Test
	public void refreshAskedOfflineRunsWhenTheNetworkComesBack() {
		// Keeps the current network so it can be restored after offline() replaces it.
		NetworkInfo network = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
		offline();
		Activity menu = launcher();
		click(menu, R.id.locations_info);
		MAP_TabbedListMapActivity screen = (MAP_TabbedListMapActivity) next(menu);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.error_box1).getVisibility());
		int asked = StubServer.requests("GetTockeDC").size();
		// With no network, a refresh only shows the turn_on_internet dialog.
		shadowOf(screen).clickMenuItem(R.id.refreshData);
		assertEquals(screen.getString(R.string.turn_on_internet), text(ShadowDialog.getLatestDialog(), R.id.text_content));

		// Restoring the network and broadcasting CONNECTIVITY_ACTION makes the screen run the
		// pending refresh: one more GetTockeDC request, six items, and the error box hidden.
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(network);
		screen.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		until(() -> MAP_TabbedListMapActivity.mapItems.size() == 6);
		assertEquals(asked + 1, StubServer.requests("GetTockeDC").size());
		assertEquals(View.GONE, screen.findViewById(R.id.error_box1).getVisibility());
	}
}
