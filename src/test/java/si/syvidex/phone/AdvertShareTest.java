package si.syvidex.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class AdvertShareTest {

	@Test
	public void advertShowsTextsImagesCountdownAndConfirmShowsItOnMap() throws Exception {
		Activity map = TestSupport.open(new Intent(RuntimeEnvironment.getApplication(), Traffic_flow.class));
		Intent shown = advertIntent(map, 0);
		map.startActivityForResult(shown, 3);
		Activity popup = TestSupport.next(map);
		assertEquals("Kavarna Center", text(popup, R.id.advert_header_text));
		assertEquals("Kava in sladice", text(popup, R.id.advert_header_text_small));
		assertEquals("Ob predložitvi članske kartice kava za 1 EUR.", text(popup, R.id.advert_time));
		TestSupport.until(() -> ((ImageView) popup.findViewById(R.id.advert_image)).getDrawable() != null
				&& ((ImageView) popup.findViewById(R.id.advert_header_icone)).getDrawable() != null);
		String video = shadowOf((VideoView) popup.findViewById(R.id.advert_spiner)).getVideoURIString();
		assertEquals("android.resource://si.syvidex.phone/" + R.drawable.countdown, video);
		assertEquals("countdown", popup.getResources().getResourceEntryName(2130837692));

		popup.findViewById(R.id.advert_confirm).performClick();
		assertTrue(popup.isFinishing());
		shadowOf(map).receiveResult(shown, Activity.RESULT_CANCELED, null);
		TestSupport.until(() -> true);
		assertEquals(new LatLng(46.0569, 14.5058), Traffic_flow.map.getCameraPosition().target);
		assertEquals("Kavarna Center", text(map, R.id.advert_header_text));
		assertEquals("Kava za člane", text(map, R.id.call_info_pushup));
		assertEquals("Ob predložitvi članske kartice kava za 1 EUR.", text(map, R.id.call_info_text));
	}

	@Test
	public void advertCloseOrPlayedCountdownDismissesUnlessBodyTapped() throws Exception {
		Intent shown = advertIntent(RuntimeEnvironment.getApplication(), 1);
		Traffic_flow.passedAdvertJson = "earlier";
		Activity closed = TestSupport.open(shown);
		closed.findViewById(R.id.advert_header_close).performClick();
		assertTrue(closed.isFinishing());
		assertNull(Traffic_flow.passedAdvertJson);

		Activity played = TestSupport.open(shown);
		shadowOf((VideoView) played.findViewById(R.id.advert_spiner)).getOnCompletionListener().onCompletion(null);
		assertTrue(played.isFinishing());

		Activity kept = TestSupport.open(shown);
		kept.findViewById(R.id.IntroContent1).performClick();
		shadowOf((VideoView) kept.findViewById(R.id.advert_spiner)).getOnCompletionListener().onCompletion(null);
		assertFalse(kept.isFinishing());
		assertTrue(kept.findViewById(R.id.advert_spiner_cover).isShown());
	}

	@Test
	public void shareMyPositionFromProfilePanelBySms() {
		Traffic_flow.locationLat = 0.0;
		Traffic_flow.locationLng = 0.0;
		Activity map = TestSupport.open(new Intent(RuntimeEnvironment.getApplication(), Traffic_flow.class));
		Location fix = new Location("gps");
		fix.setLatitude(46.0511);
		fix.setLongitude(14.5051);
		Traffic_flow.map.setMyLocation(fix);
		map.findViewById(R.id.user_icone).performClick();
		map.findViewById(R.id.profile_share).performClick();
		Activity share = TestSupport.next(map);
		assertEquals(Share.class, share.getClass());
		share.findViewById(R.id.share_sms).performClick();
		share.findViewById(R.id.share_confirm).performClick();
		Intent sms = shadowOf(share).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, sms.getAction());
		assertEquals("sms:", sms.getDataString());
		assertEquals("https://www.google.si/maps/place/46.0511%2C+14.5051", sms.getStringExtra("sms_body"));
		assertTrue(share.isFinishing());
	}

	@Test
	public void shareNeedsChoiceAndFallsBackToBrowserWithoutTheApp() {
		String link = "https://www.google.si/maps/place/46.0785%2C+14.5143";
		Activity none = share();
		none.findViewById(R.id.share_confirm).performClick();
		assertNull(shadowOf(none).getNextStartedActivity());
		assertFalse(none.isFinishing());
		assertEquals("Izberi način sporočanja.", ShadowToast.getTextOfLatestToast());

		Activity face = share(R.id.share_gp, R.id.share_face);
		assertEquals("", ((TextView) face.findViewById(R.id.share_gp_checked)).getText().toString());
		assertEquals("X", ((TextView) face.findViewById(R.id.share_face_checked)).getText().toString());
		face.findViewById(R.id.share_confirm).performClick();
		assertEquals("https://www.facebook.com/sharer/sharer.php?u=" + link,
				shadowOf(face).getNextStartedActivity().getDataString());

		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
		ResolveInfo plus = new ResolveInfo();
		plus.activityInfo = new ActivityInfo();
		plus.activityInfo.packageName = "com.google.android.apps.plus";
		plus.activityInfo.name = "com.google.android.apps.plus.Share";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(send, plus);
		Activity gp = share(R.id.share_gp);
		gp.findViewById(R.id.share_confirm).performClick();
		Intent toApp = shadowOf(gp).getNextStartedActivity();
		assertEquals("com.google.android.apps.plus", toApp.getPackage());
		assertEquals(link, toApp.getStringExtra(Intent.EXTRA_TEXT));

		Activity mail = share(R.id.share_email);
		mail.findViewById(R.id.share_confirm).performClick();
		Intent chooser = shadowOf(mail).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(link, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
	}

	/** Share opened for a place as the lists open it, with the rows tapped in turn. */
	private static Activity share(int... rows) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Share.class);
		intent.putExtra("latShare", 46.0785);
		intent.putExtra("lonShare", 14.5143);
		Activity share = TestSupport.open(intent);
		for (int row : rows)
			share.findViewById(row).performClick();
		return share;
	}

	/** The intent Traffic_flow builds for an advert of postGetActiveAdverts. */
	private static Intent advertIntent(android.content.Context from, int index) throws Exception {
		JSONObject advert = new AllAdvertisements().getAdverts().getJSONObject(index);
		Intent intent = new Intent(from, AdvertPopup.class);
		intent.putExtra("jsonLat", Double.parseDouble(advert.get("Lat").toString()));
		intent.putExtra("jsonLon", Double.parseDouble(advert.get("Lon").toString()));
		intent.putExtra("jsonAdvert", advert.toString());
		assertNotNull(intent.getStringExtra("jsonAdvert"));
		return intent;
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}
}
