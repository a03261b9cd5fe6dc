package si.syvidex.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TimePicker;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;

import stubserver.StubServer;

/** Settings, my profile, the message screen and the date and time pickers, reached as the app reaches them. */
@RunWith(AppTestRunner.class)
public class ProfileTest {

	private final Context app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = app.getSharedPreferences("AmzsSettings", 0);

	private static String started(Activity from) {
		return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
	}

	/** Settings as the map's profile panel opens it. */
	private Settings settings() {
		Activity map = TestSupport.open(new Intent(app, Traffic_flow.class));
		shadowOf(map).clearNextStartedActivities();
		map.findViewById(R.id.user_icone).performClick();
		map.findViewById(R.id.profile_settings).performClick();
		return (Settings) TestSupport.next(map);
	}

	@Test
	public void settingsOpenProfileAndLayersAndStoreTheSwitches() {
		Settings settings = settings();
		settings.findViewById(R.id.settnigs_my_profile).performClick();
		assertEquals(MyProfileEdit.class.getName(), started(settings));
		settings.findViewById(R.id.settnigs_overlay).performClick();
		assertEquals(Overlay.class.getName(), started(settings));
		settings.findViewById(R.id.settnigs_offers).performClick();
		assertFalse(prefs.getBoolean(MENU_Main.advertsSelector, true));
		assertEquals("P", ((TextView) settings.findViewById(R.id.settnigs_offers_check)).getText().toString());
		settings.findViewById(R.id.settnigs_benefits).performClick();
		assertFalse(prefs.getBoolean(MENU_Main.benefitsSelector, true));
		settings.findViewById(R.id.settnigs_benefits).performClick();
		assertTrue(prefs.getBoolean(MENU_Main.benefitsSelector, false));
		assertEquals("Q", ((TextView) settings.findViewById(R.id.settnigs_benefits_check)).getText().toString());
	}

	@Test
	public void membershipLookupOpensMyMembershipForAMemberElseMemberInfo() {
		prefs.edit().putString("memberId", "50012345678").putString("Name", "Janez").putString("Lastname", "Novak")
				.commit();
		final Settings settings = settings();
		settings.findViewById(R.id.settnigs_membership).performClick();
		TestSupport.until(() -> shadowOf(settings).peekNextStartedActivity() != null);
		assertEquals(MyMembership.class.getName(), started(settings));
		List<String> lookups = StubServer.requests("postGetUserDataByMembershipInfo");
		assertTrue(lookups.get(lookups.size() - 1).contains("\"50012345678\""));

		prefs.edit().putString("Lastname", "Kranjc").commit();
		settings.findViewById(R.id.settnigs_membership).performClick();
		TestSupport.until(() -> shadowOf(settings).peekNextStartedActivity() != null);
		assertEquals(MemberInfo.class.getName(), started(settings));
	}

	@Test
	public void settingsShowTheStoredSwitchesWithoutFlippingThem() {
		Activity fresh = TestSupport.open(new Intent(app, Settings.class));
		assertEquals("Q", ((TextView) fresh.findViewById(R.id.settnigs_offers_check)).getText().toString());
		assertTrue(prefs.getBoolean(MENU_Main.advertsSelector, false));
		prefs.edit().putBoolean(MENU_Main.advertsSelector, false).commit();
		Activity again = TestSupport.open(new Intent(app, Settings.class));
		assertEquals("P", ((TextView) again.findViewById(R.id.settnigs_offers_check)).getText().toString());
		assertEquals("Q", ((TextView) again.findViewById(R.id.settnigs_benefits_check)).getText().toString());
		assertFalse(prefs.getBoolean(MENU_Main.advertsSelector, true));
		assertTrue(prefs.getBoolean(MENU_Main.benefitsSelector, false));
	}

	private MyProfileEdit profile() {
		Settings settings = settings();
		settings.findViewById(R.id.settnigs_my_profile).performClick();
		return (MyProfileEdit) TestSupport.next(settings);
	}

	/** Decodes the picked picture as a device does (Robolectric's own getBitmap answers a blank 100 x 100 one). */
	@Implements(MediaStore.Images.Media.class)
	public static class DecodedPicture {
		@Implementation
		protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
			try (InputStream in = resolver.openInputStream(uri)) {
				return BitmapFactory.decodeStream(in);
			}
		}
	}

	@Test
	@Config(shadows = DecodedPicture.class)
	public void pickedPictureBecomesTheRoundAvatar() throws Exception {
		MyProfileEdit profile = profile();
		profile.findViewById(R.id.profile_image).performClick();
		Intent chooser = shadowOf(profile).getNextStartedActivity();
		Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		assertEquals("image/*", pick.getType());

		Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.RED);
		File picked = new File(app.getFilesDir(), "picked.png");
		try (FileOutputStream out = new FileOutputStream(picked)) {
			photo.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(profile).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

		Bitmap avatar = ((BitmapDrawable) ((ImageView) profile.findViewById(R.id.user_pic)).getDrawable()).getBitmap();
		int size = Math.round(80 * app.getResources().getDisplayMetrics().density);
		assertEquals(size, avatar.getWidth());
		int middle = avatar.getPixel(size / 2, size / 2);
		assertTrue(Color.red(middle) > 240 && Color.green(middle) < 16 && Color.alpha(middle) == 255);
		assertEquals(0, Color.alpha(avatar.getPixel(1, 1)));
		assertTrue(new File(app.getCacheDir(), "picFacebook").length() > 0);
		assertTrue(new File(app.getCacheDir(), "picFacebookOriginal").length() > 0);
	}

	@Test
	public void deletingTheProfileClearsStoredDataAndReturnsToTheMap() {
		prefs.edit().putString("memberId", "50012345678").putString("Name", "Janez").putString("Email", "j@n.si").commit();
		MyProfileEdit profile = profile();
		assertEquals("Janez", ((TextView) profile.findViewById(R.id.profile_edit_name)).getText().toString());

		profile.findViewById(R.id.confirm).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Janez", prefs.getString("Name", null));
		assertTrue(shadowOf(profile).peekNextStartedActivity() == null);

		profile.findViewById(R.id.confirm).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(prefs.contains("memberId") || prefs.contains("Name") || prefs.contains("Email"));
		assertTrue(prefs.getBoolean("login_skipped", false));
		assertTrue(prefs.getBoolean("conditions_agree", false));
		Intent map = shadowOf(profile).getNextStartedActivity();
		assertEquals(Traffic_flow.class.getName(), map.getComponent().getClassName());
		assertTrue((map.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}

	@Test
	public void notificationShowsTheMessageItsCallerSends() {
		Intent parkingIntent = new Intent(app, Parking.class).putExtra("locationLat", 46.05).putExtra("locationLng", 14.5);
		Activity parking = TestSupport.open(parkingIntent);
		parking.findViewById(R.id.save_parking_sport).performClick();
		Activity note = TestSupport.next(parking);
		assertEquals(Notification.class, note.getClass());
		assertEquals("Potrdilo", ((TextView) note.findViewById(R.id.notification_header_text)).getText().toString());
		assertEquals("Va\u0161a lokacija je shranjena.",
				((TextView) note.findViewById(R.id.notification_main_text)).getText().toString());
		assertEquals("a", ((TextView) note.findViewById(R.id.notification_header_icone)).getText().toString());
		note.findViewById(R.id.notification_confirm).performClick();
		assertTrue(note.isFinishing());
	}

	@Test
	public void datePickerHandsTheDateBackToTheVehicle() {
		Activity vehicle = TestSupport.open(new Intent(app, AddViechle.class));
		TextView label = (TextView) vehicle.findViewById(R.id.viechles_ins_date);
		String today = label.getText().toString();
		vehicle.findViewById(R.id.viechles_ins_date_layout).performClick();
		Intent asked = shadowOf(vehicle).getNextStartedActivity();
		assertEquals(1, asked.getIntExtra("add", 0));
		Activity date = TestSupport.open(asked);
		date.findViewById(R.id.settime_confirm).performClick();
		assertTrue(date.isFinishing());
		assertEquals(today, label.getText().toString());

		vehicle.findViewById(R.id.viechles_ins_date_layout).performClick();
		date = TestSupport.open(shadowOf(vehicle).getNextStartedActivity());
		((NumberPicker) date.findViewById(R.id.day)).setValue(15);
		((NumberPicker) date.findViewById(R.id.month)).setValue(3);
		NumberPicker year = (NumberPicker) date.findViewById(R.id.year);
		year.setValue(year.getValue() + 1);
		date.findViewById(R.id.settime_confirm).performClick();
		assertEquals("15.3." + (Calendar.getInstance().get(Calendar.YEAR) + 1), label.getText().toString());

		Activity edit = TestSupport.open(new Intent(app, EditVehicle.class).putExtra("loadSavedData", 0));
		edit.findViewById(R.id.viechles_ins_date_layout).performClick();
		Intent editAsked = shadowOf(edit).getNextStartedActivity();
		assertEquals(0, editAsked.getIntExtra("add", 1));
		date = TestSupport.open(editAsked);
		((NumberPicker) date.findViewById(R.id.day)).setValue(2);
		date.findViewById(R.id.settime_confirm).performClick();
		assertTrue(((TextView) edit.findViewById(R.id.viechles_ins_date)).getText().toString().startsWith("2."));
	}

	@Test
	public void timePickerHandsTheStartAndEndTimesBackToTheRoute() {
		Activity route = TestSupport.open(new Intent(app, AddRouth.class));
		TextView start = (TextView) route.findViewById(R.id.rouths_time_start);
		TextView end = (TextView) route.findViewById(R.id.rouths_time_end);
		start.performClick();
		Activity time = TestSupport.open(shadowOf(route).getNextStartedActivity());
		TimePicker picker = (TimePicker) time.findViewById(R.id.timePicker1);
		assertEquals(7, (int) picker.getCurrentHour());
		picker.setCurrentHour(9);
		picker.setCurrentMinute(5);
		time.findViewById(R.id.settime_confirm).performClick();
		assertTrue(time.isFinishing());
		assertEquals("9:05", start.getText().toString());

		end.performClick();
		time = TestSupport.open(shadowOf(route).getNextStartedActivity());
		picker = (TimePicker) time.findViewById(R.id.timePicker1);
		assertEquals(8, (int) picker.getCurrentHour());
		picker.setCurrentHour(17);
		picker.setCurrentMinute(30);
		time.findViewById(R.id.settime_confirm).performClick();
		assertEquals("17:30", end.getText().toString());
		assertEquals("9:05", start.getText().toString());
	}
}
