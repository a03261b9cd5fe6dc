/*
 * Robolectric tests for the adverts the map opens near the user's position, and for the Share
 * screen's ways of sending a place. mapWithAdverts opens Traffic_flow, waits until the
 * displayedAdverts preference mentions advert 1, and drops the screens started so far. Each advert
 * test then feeds location fixes and reads the next started intent to see whether a popup was
 * opened. It opens that popup from its intent and checks its fields, its close and countdown
 * handling, and what the map shows after the popup returns. The share tests open Share with fixed
 * coordinates, tap choice rows in order, and inspect the intent that the confirm button starts.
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
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.VideoView;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The adverts the map opens nearby, and sharing a place. */
@RunWith(AppTestRunner.class)
public class AdvertShareTest {

	/**
	 * freshMap runs before every test, so each one starts from the map state that helper sets up
	 * rather than from what an earlier test left.
	 */
	@Before
	public void setUp() {
		freshMap();
	}

	/** The map once it holds the adverts of postGetActiveAdverts, with the screens started so far dropped. */
	static Traffic_flow mapWithAdverts() {
		Traffic_flow map = open(Traffic_flow.class);
		// Waits until the stored displayedAdverts JSON contains the quoted "1". The string search
		// matches that text as a key or as a value; the first test later reads it as the key "1".
		until(() -> prefs().getString("displayedAdverts", "").contains("\"1\""));
		// Without this, getNextStartedActivity would return screens the map started while loading,
		// instead of a popup opened by a fix.
		shadowOf(map).clearNextStartedActivities();
		return map;
	}

	@Test
	public void advertOpensOnceWithinAKilometreAndConfirmShowsItOnTheMap() throws Exception {
		Traffic_flow map = mapWithAdverts();
		// Both advert positions must already be among the map's markers before any fix is fed, so
		// a missing popup can't be blamed on adverts that failed to load.
		assertTrue(TrafficMapTest.markersAt(14).containsAll(List.of("46.057,14.506", "46.078,14.514")));
		// Worked distance: the fix is 46.0664 − 46.0569 = 0.0095 degrees of latitude north of the
		// advert, about 0.0095 × 111.2 ≈ 1.06 km. That is just over the one-kilometre limit, so no
		// popup may start.
		fix(map, 46.0664, 14.5058); // 1.06 km from the nearest advert
		assertNull(shadowOf(map).getNextStartedActivity());
		// 46.0650 − 46.0569 = 0.0081 degrees ≈ 0.90 km, inside the limit, so this fix must start
		// the popup.
		fix(map, 46.0650, 14.5058); // 0.9 km
		Intent shown = shadowOf(map).getNextStartedActivity();
		// The popup intent carries the whole advert as a JSON string in jsonAdvert, and the
		// advert's own latitude, not the fix's, in jsonLat.
		assertEquals(1, new JSONObject(shown.getStringExtra("jsonAdvert")).getInt("ID"));
		assertEquals(46.0569, shown.getDoubleExtra("jsonLat", 0), 1e-9);

		// The intent is only recorded, not run, so the test builds the popup from it here.
		Activity popup = open(shown);
		assertEquals("Kavarna Center", text(popup, R.id.advert_header_text));
		assertEquals("Kava in sladice", text(popup, R.id.advert_header_text_small));
		assertEquals("Ob predložitvi članske kartice kava za 1 EUR.", text(popup, R.id.advert_time));
		// Both images arrive after the popup is created, so the test waits for both drawables
		// instead of checking them at once.
		until(() -> ((ImageView) popup.findViewById(R.id.advert_image)).getDrawable() != null
				&& ((ImageView) popup.findViewById(R.id.advert_header_icone)).getDrawable() != null);
		String video = shadowOf((VideoView) popup.findViewById(R.id.advert_spiner)).getVideoURIString();
		assertEquals("android.resource://si.syvidex.phone/" + R.drawable.countdown, video);
		// Pins the numeric resource id to the countdown entry, so the check fails if regenerated
		// resources give that number to another entry.
		assertEquals("countdown", popup.getResources().getResourceEntryName(2130837692));
		click(popup, R.id.advert_confirm);
		assertTrue(popup.isFinishing());
		// The popup was built on its own, so the map gets the popup's outcome by hand: a cancelled
		// result with no data. The camera and panel checks below show the map still centres on the
		// advert.
		shadowOf(map).receiveResult(shown, Activity.RESULT_CANCELED, null);
		// The condition is already true, so only whatever until does before its first check
		// matters here.
		until(() -> true);
		assertEquals(new LatLng(46.0569, 14.5058), Traffic_flow.map.getCameraPosition().target);
		assertEquals("Kavarna Center", text(map, R.id.advert_header_text));
		// The map's panel shows a different short title from the popup's subtitle, so the two
		// views are not filled from the same field.
		assertEquals("Kava za člane", text(map, R.id.call_info_pushup));
		assertEquals("Ob predložitvi članske kartice kava za 1 EUR.", text(map, R.id.call_info_text));

		// A fix right on the advert starts nothing, because an advert opens only once.
		fix(map, 46.0569, 14.5058); // once only
		assertNull(shadowOf(map).getNextStartedActivity());
		// The displayed record counts one showing for advert ID 1.
		assertEquals(1, new JSONObject(prefs().getString("displayedAdverts", "")).getInt("1"));
	}

	@Test
	public void advertCloseOrPlayedCountdownDismissesUnlessBodyTapped() {
		Traffic_flow map = mapWithAdverts();
		fix(map, 46.0569, 14.5058);
		Intent shown = shadowOf(map).getNextStartedActivity();
		// A non-null value set before the popup opens, so the check after closing proves that
		// closing resets it.
		Traffic_flow.passedAdvertJson = "earlier";
		Activity closed = open(shown);
		click(closed, R.id.advert_header_close);
		assertTrue(closed.isFinishing());
		assertNull(Traffic_flow.passedAdvertJson);

		Activity played = open(shown);
		// Calls the completion listener the popup registered, as the countdown video ending would.
		// The popup then finishes by itself.
		shadowOf((VideoView) played.findViewById(R.id.advert_spiner)).getOnCompletionListener().onCompletion(null);
		assertTrue(played.isFinishing());

		Activity kept = open(shown);
		// A tap on the body before the countdown ends keeps the popup open and shows the cover
		// over the video.
		click(kept, R.id.IntroContent1);
		shadowOf((VideoView) kept.findViewById(R.id.advert_spiner)).getOnCompletionListener().onCompletion(null);
		assertFalse(kept.isFinishing());
		assertTrue(kept.findViewById(R.id.advert_spiner_cover).isShown());
	}

	@Test
	public void shareNeedsChoiceAndFallsBackToBrowserWithoutTheApp() {
		String link = "https://www.google.si/maps/place/46.0785%2C+14.5143";
		// With no row chosen, confirm starts nothing, keeps the screen open and asks for a choice
		// in a toast.
		Activity none = share();
		click(none, R.id.share_confirm);
		assertNull(shadowOf(none).getNextStartedActivity());
		assertFalse(none.isFinishing());
		assertEquals("Izberi način sporočanja.", ShadowToast.getTextOfLatestToast());

		// Taps on two rows leave only the last one marked, so the choice is single and the latest
		// tap wins.
		Activity face = share(R.id.share_gp, R.id.share_face);
		assertEquals("", text(face, R.id.share_gp_checked));
		assertEquals("X", text(face, R.id.share_face_checked));
		click(face, R.id.share_confirm);
		// The sharer address is the place link appended unchanged. The link carries the latShare
		// and lonShare values passed to the screen.
		assertEquals("https://www.facebook.com/sharer/sharer.php?u=" + link,
				shadowOf(face).getNextStartedActivity().getDataString());

		ResolveInfo plus = new ResolveInfo();
		plus.activityInfo = new ActivityInfo();
		plus.activityInfo.packageName = "com.google.android.apps.plus";
		plus.activityInfo.name = "com.google.android.apps.plus.Share";
		// Registers an app for plain-text ACTION_SEND under that package, so the row below sends
		// straight to it with the link as EXTRA_TEXT.
		shadowOf(face.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), plus);
		Activity gp = share(R.id.share_gp);
		click(gp, R.id.share_confirm);
		Intent toApp = shadowOf(gp).getNextStartedActivity();
		assertEquals("com.google.android.apps.plus", toApp.getPackage());
		assertEquals(link, toApp.getStringExtra(Intent.EXTRA_TEXT));

		Activity mail = share(R.id.share_email);
		click(mail, R.id.share_confirm);
		// Email goes through the system chooser; the send intent wrapped inside it holds the link
		// as its text.
		Intent chooser = shadowOf(mail).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(link, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void shareBySmsNeedsAMessagingApp() {
		// Robolectric's checkActivities(true) makes startActivity throw when no activity resolves
		// the intent. That way the screen's handling of a missing messaging app is exercised.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // only installed apps are started
		Activity none = share(R.id.share_sms);
		assertEquals("X", text(none, R.id.share_sms_checked));
		click(none, R.id.share_confirm);
		// With no app for sms:, the screen shows this toast and closes instead of crashing.
		assertEquals("Na napravi ni aplikacije za sporočila SMS.", ShadowToast.getTextOfLatestToast());
		assertTrue(none.isFinishing());

		ResolveInfo messages = new ResolveInfo();
		messages.activityInfo = new ActivityInfo();
		messages.activityInfo.packageName = "com.example.messages";
		messages.activityInfo.name = "com.example.messages.Compose";
		// Registers a handler for ACTION_VIEW on sms:, so the second attempt resolves.
		shadowOf(none.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("sms:")), messages);
		Activity sms = share(R.id.share_sms);
		click(sms, R.id.share_confirm);
		Intent compose = shadowOf(sms).getNextStartedActivity();
		assertEquals("sms:", compose.getDataString());
		// The SMS text is passed in the sms_body extra, holding the same place link.
		assertEquals("https://www.google.si/maps/place/46.0785%2C+14.5143", compose.getStringExtra("sms_body"));
	}

	/** Share opened for a place as the lists open it, with the rows tapped in turn. */
	private static Activity share(int... rows) {
		// Opens Share with the latShare and lonShare extras, which is how the lists open it; those
		// values reappear in every link asserted above.
		Activity share = open(new Intent(RuntimeEnvironment.getApplication(), Share.class)
				.putExtra("latShare", 46.0785).putExtra("lonShare", 14.5143));
		// Rows are tapped in the given order, so with several rows the last one decides the
		// choice.
		for (int row : rows)
			click(share, row);
		return share;
	}
}
