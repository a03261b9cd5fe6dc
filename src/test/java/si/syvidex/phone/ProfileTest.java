/*
 * Tests the settings and my-profile screens, opened from the map's profile panel as the app opens
 * them: settings() clicks the user icon and then the profile-settings entry, and profile() goes
 * one screen further. setUp calls freshMap before each test. The switch test reads each choice
 * back both from shared preferences and from its check label, where "Q" goes with true and "P"
 * with false. The avatar test swaps in a MediaStore shadow that really decodes the picked file,
 * and the delete test confirms that cancelling keeps the stored data and that confirming clears
 * it.
 */
package si.syvidex.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static si.syvidex.phone.TestSupport.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

/** Settings and my profile, reached from the map's profile panel as the app reaches them. */
@RunWith(AppTestRunner.class)
public class ProfileTest {

	@Before
	public void setUp() {
		freshMap();
	}

	/** Settings as the map's profile panel opens it. */
	private static Activity settings() {
		Activity map = open(Traffic_flow.class);
		// Drops whatever opening the map queued, so that next returns the screen the panel starts.
		shadowOf(map).clearNextStartedActivities();
		click(map, R.id.user_icone);
		click(map, R.id.profile_settings);
		return next(map);
	}

	@Test
	public void settingsOpenProfileAndLayersAndStoreTheSwitches() {
		Activity settings = settings();
		click(settings, R.id.settnigs_my_profile);
		assertEquals(MyProfileEdit.class.getName(), started(settings));
		click(settings, R.id.settnigs_overlay);
		assertEquals(Overlay.class.getName(), started(settings));
		// Adverts start switched on. One click stores false and turns the label to "P".
		assertEquals("Q", text(settings, R.id.settnigs_offers_check));
		assertTrue(prefs().getBoolean(MENU_Main.advertsSelector, false));
		click(settings, R.id.settnigs_offers);
		assertFalse(prefs().getBoolean(MENU_Main.advertsSelector, true));
		assertEquals("P", text(settings, R.id.settnigs_offers_check));
		// Two clicks toggle the benefits choice off and back on, and each click is stored at once.
		click(settings, R.id.settnigs_benefits);
		assertFalse(prefs().getBoolean(MENU_Main.benefitsSelector, true));
		click(settings, R.id.settnigs_benefits);
		assertTrue(prefs().getBoolean(MENU_Main.benefitsSelector, false));
		assertEquals("Q", text(settings, R.id.settnigs_benefits_check));

		// opened again, it shows what is stored and flips nothing
		Activity again = open(Settings.class);
		assertEquals("P", text(again, R.id.settnigs_offers_check));
		assertEquals("Q", text(again, R.id.settnigs_benefits_check));
		assertFalse(prefs().getBoolean(MENU_Main.advertsSelector, true));
		assertTrue(prefs().getBoolean(MENU_Main.benefitsSelector, false));
	}

	private static Activity profile() {
		Activity settings = settings();
		click(settings, R.id.settnigs_my_profile);
		return next(settings);
	}

	/** Decodes the picked picture as a device does (Robolectric's own getBitmap answers a blank 100 x 100 one). */
	@Implements(MediaStore.Images.Media.class)
	public static class DecodedPicture {
		@Implementation
		protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
			// Decodes the real file, so the 400 x 300 picture reaches the avatar code at its true
			// size; the stream is closed even if decoding throws.
			try (InputStream in = resolver.openInputStream(uri)) {
				return BitmapFactory.decodeStream(in);
			}
		}
	}

	@Test
	@Config(shadows = DecodedPicture.class)
	public void pickedPictureBecomesTheRoundAvatar() throws Exception {
		Activity profile = profile();
		click(profile, R.id.profile_image);
		Intent chooser = shadowOf(profile).getNextStartedActivity();
		// The profile starts a chooser, and the pick intent it wraps travels in EXTRA_INTENT.
		Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		assertEquals("image/*", pick.getType());

		// A plain red 400 x 300 PNG in the app's files directory serves as the picked picture;
		// receiveResult hands its uri back as the chooser's result.
		Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.RED);
		File picked = new File(profile.getFilesDir(), "picked.png");
		try (FileOutputStream out = new FileOutputStream(picked)) {
			photo.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(profile).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

		Bitmap avatar = ((BitmapDrawable) ((ImageView) profile.findViewById(R.id.user_pic)).getDrawable()).getBitmap();
		// The avatar is 80 dp converted to pixels and rounded; at density 1.5, for example, that
		// is 120 x 120.
		int size = Math.round(80 * profile.getResources().getDisplayMetrics().density);
		assertEquals(size, avatar.getWidth());
		assertEquals(size, avatar.getHeight());
		// Both the scaled avatar and the full picture are written to the cache directory.
		assertTrue(new File(profile.getCacheDir(), "picFacebook").length() > 0);
		assertTrue(new File(profile.getCacheDir(), "picFacebookOriginal").length() > 0);
	}

	@Test
	public void deletingTheProfileClearsStoredDataAndReturnsToTheMap() {
		// Member data is seeded so that the profile opens filled in.
		prefs().edit().putString("memberId", "50012345678").putString("Name", "Janez").putString("Email", "j@n.si").commit();
		Activity profile = profile();
		assertEquals("Janez", text(profile, R.id.profile_edit_name));

		click(profile, R.id.confirm);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Janez", prefs().getString("Name", null));
		assertNull(shadowOf(profile).peekNextStartedActivity());

		click(profile, R.id.confirm);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The positive button removes the three member keys, marks login as skipped with the
		// conditions agreed, and returns to the map with CLEAR_TOP.
		assertFalse(prefs().contains("memberId") || prefs().contains("Name") || prefs().contains("Email"));
		assertTrue(prefs().getBoolean("login_skipped", false));
		assertTrue(prefs().getBoolean("conditions_agree", false));
		Intent map = shadowOf(profile).getNextStartedActivity();
		assertEquals(Traffic_flow.class.getName(), map.getComponent().getClassName());
		assertTrue((map.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}
}
