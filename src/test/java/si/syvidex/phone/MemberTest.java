/*
 * Robolectric tests for membership: the lookup form MEMBER_MainForm, the sign-in form MemberInfo,
 * and the screens that read the stored member back from shared preferences (MEMBER_MainData,
 * MEMBER_Card, MyMembership, the settings). The helpers chain these flows: signIn fills MemberInfo
 * by its hints and returns once Traffic_flow starts, and memberData then opens MEMBER_MainData and
 * waits until it shows a name, so the prefs one screen writes are the ones the next screen reads.
 * Server traffic is checked through StubServer, where received waits for a method's request count
 * to pass a count recorded before the action and then returns the newest body.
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
import android.graphics.Typeface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(AppTestRunner.class)
public class MemberTest {

	/**
	 * True only for VISIBLE; INVISIBLE and GONE both count as not shown.
	 */
	private static boolean shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** Waits until a screen of the given class is started (by any context) and takes its intent. */
	private static Intent await(Activity from, Class<? extends Activity> screen) {
		until(() -> {
			// peek leaves the intent queued while polling, and the final get removes the intent
			// that matched.
			Intent i = shadowOf(from).peekNextStartedActivity();
			return i != null && i.getComponent().getClassName().equals(screen.getName());
		});
		return shadowOf(from).getNextStartedActivity();
	}

	/** The last body the server received for the method, after count earlier ones. */
	private static String received(String method, int before) {
		// Waiting on the count instead of the body means an identical earlier request cannot
		// satisfy the call.
		until(() -> StubServer.requests(method).size() > before);
		List<String> l = StubServer.requests(method);
		return l.get(l.size() - 1);
	}

	/** Fills the sign-in form (MemberInfo) by its fields' hints, as a user reads it. */
	private static void fill(Activity info, String number, String name, String surname) {
		// The fields are matched by hint, not by id: the hint Članska številka gets the number,
		// Ime gets the name, and any other hint gets the surname.
		for (int id : new int[] { R.id.profile_edit_name, R.id.profile_edit_user_name, R.id.profile_edit_surename }) {
			String hint = String.valueOf(((TextView) info.findViewById(id)).getHint());
			type(info, id, hint.equals("Članska številka") ? number : hint.equals("Ime") ? name : surname);
		}
	}

	/** A member as the sign-in stores one (MemberInfo), so the screens that read prefs find him. */
	private static void signIn(String number, String name, String surname) {
		Activity info = open(MemberInfo.class);
		fill(info, number, name, surname);
		click(info, R.id.confirm);
		// signIn returns only after Traffic_flow has started, which follows a successful sign-in.
		await(info, Traffic_flow.class);
	}

	/** MEMBER_MainData for a member signed in as above, once it shows his data. */
	private static Activity memberData(String number, String name, String surname) {
		signIn(number, name, surname);
		Activity data = open(MEMBER_MainData.class);
		// An empty member_name means the member's data has not arrived yet.
		until(() -> text(data, R.id.member_name).length() > 0);
		return data;
	}

	private static Activity memberForm() {
		// With no member in prefs, the menu's member button opens MEMBER_MainForm; in the test
		// that stores memberId and names first, the same button opens MEMBER_MainData.
		Activity menu = launcher();
		click(menu, R.id.save_member_data_button);
		Activity form = next(menu);
		assertEquals(MEMBER_MainForm.class, form.getClass());
		return form;
	}

	@Test
	public void memberFormLooksUpTheMemberAndOpensHisData() {
		// A stored user_phone prefills the phone field; the form later shows the last phone
		// entered instead.
		prefs().edit().putString("user_phone", "041234567").commit();
		Activity form = memberForm();
		assertEquals("041234567", text(form, R.id.member_phone_edit_text)); // the registered phone
		// Counted before the click so that received returns the body this click sends, not an
		// earlier one.
		int before = StubServer.requests("postGetUserDataByMembershipInfo").size();
		type(form, R.id.member_id_edit_text, "50023456789");
		type(form, R.id.validation_edit_text, "Kovač");
		type(form, R.id.member_phone_edit_text, "031765432");
		click(form, R.id.save_member_data_button2);

		Intent data = await(form, MEMBER_MainData.class);
		String sent = received("postGetUserDataByMembershipInfo", before);
		// The surname is sent upper-cased, while checkString keeps it as typed.
		assertTrue(sent, sent.contains("\"membershipNumber\":\"50023456789\"") && sent.contains("KOVAČ"));
		assertEquals("50023456789", prefs().getString("memberId", ""));
		assertEquals("Marija", prefs().getString("Name", ""));
		assertEquals("Kovač", prefs().getString("checkString", ""));
		assertEquals("031765432", text(open(MEMBER_MainForm.class), R.id.member_phone_edit_text)); // then the last one entered

		// his card, from his data
		Activity shown = open(data);
		click(shown, R.id.membership_card);
		Activity card = next(shown);
		assertEquals("Kovač Marija|AMD Ljubljana|2099-06-30", text(card, R.id.member_safe) + "|"
				+ text(card, R.id.member_AMD_name) + "|" + text(card, R.id.member_data_valid_to));
	}

	@Test
	public void memberFormRefusesBadEntriesAndChecksACompanyByPlate() {
		Activity form = memberForm();
		int before = StubServer.requests("postGetUserDataByMembershipInfo").size();
		// A ten-digit number (eleven digits pass below) and a two-letter surname each get their
		// own error text.
		type(form, R.id.member_id_edit_text, "5002345678");
		type(form, R.id.validation_edit_text, "Ko");
		click(form, R.id.save_member_data_button2);
		assertEquals(form.getString(R.string.member_form_clanska_error), text(form, R.id.member_id_error_textview));
		assertEquals(form.getString(R.string.member_form_lastname_error), text(form, R.id.validation_error_textview));

		// the company mode checks the plate instead of the surname
		((Spinner) form.findViewById(R.id.member_type_spinner)).setSelection(1);
		until(() -> shown(form, R.id.registration_edit_text1));
		type(form, R.id.member_id_edit_text, "50056789012");
		// L-100 is refused locally: only the validation error shows, no lookup is posted and no
		// screen starts.
		type(form, R.id.registration_edit_text1, "L-100");
		click(form, R.id.save_member_data_button2);
		assertFalse(shown(form, R.id.member_id_error_textview));
		assertTrue(shown(form, R.id.validation_error_textview));
		assertEquals(before, StubServer.requests("postGetUserDataByMembershipInfo").size());
		assertNull(shadowOf(form).getNextStartedActivity());

		// A lower-case plate is accepted, stored upper-cased as checkString, and isCompany is set.
		type(form, R.id.registration_edit_text1, "ljpz100");
		click(form, R.id.save_member_data_button2);
		await(form, MEMBER_MainData.class);
		assertTrue(prefs().getBoolean("isCompany", false));
		assertEquals("LJPZ100", prefs().getString("checkString", ""));

		// A well-formed plate is posted, but when the server finds no match, wrong_combination
		// shows and nothing starts.
		type(form, R.id.registration_edit_text1, "LJAB123");
		before = StubServer.requests("postGetUserDataByMembershipInfo").size();
		click(form, R.id.save_member_data_button2);
		received("postGetUserDataByMembershipInfo", before);
		until(() -> shown(form, R.id.wrong_combination));
		assertNull(shadowOf(form).getNextStartedActivity());
	}

	@Test
	public void memberDataShowsTheMemberWithHisCouponsAndRefreshes() {
		// With memberId and names stored, the menu relabels its button with
		// menu_header_member_data and opens MEMBER_MainData directly.
		prefs().edit().putString("memberId", "50023456789").putString("Name", "Marija").putString("Lastname", "Kovač").commit();
		Activity menu = launcher();
		assertEquals(menu.getString(R.string.menu_header_member_data), text(menu, R.id.save_member_data_button));
		click(menu, R.id.save_member_data_button);
		Activity data = next(menu);
		assertEquals(MEMBER_MainData.class, data.getClass());
		until(() -> text(data, R.id.member_name).length() > 0);

		assertEquals("Kovač Marija", text(data, R.id.member_name));
		assertEquals("50023456789 - AMD Ljubljana", text(data, R.id.member_number));
		assertEquals("Plus", text(data, R.id.member_category));
		assertEquals("30.06.2099", text(data, R.id.member_data_valid_to));
		assertFalse(shown(data, R.id.member_not_valid));
		LinearLayout coupons = (LinearLayout) data.findViewById(R.id.member_coupon_container);
		// Three coupons are shown; the third has no limit, so its count reads used: 2/ followed by
		// the unlimited string instead of a number.
		assertEquals(3, coupons.getChildCount());
		String unlimited = ((TextView) ((LinearLayout) coupons.getChildAt(2)).getChildAt(0)).getText().toString();
		assertEquals("Pomoč na cesti\n" + data.getString(R.string.member_coupon_used) + ": 2/"
				+ data.getString(R.string.member_coupon_unlimited), unlimited);

		int before = StubServer.requests("postGetUserDataByMembershipInfo").size();
		// refreshData posts the stored member number again.
		shadowOf(data).clickMenuItem(R.id.refreshData);
		assertTrue(received("postGetUserDataByMembershipInfo", before).contains("50023456789"));
	}

	@Test
	public void memberDataFlagsAnExpiredMemberShowsACompanyPlateAndOfflineTheCache() {
		Activity data = memberData("50045678901", "Ana", "Krajnc");
		// For this member the screen treats the membership as expired: the date turns red,
		// member_not_valid shows, and the coupons and the second info block are hidden.
		assertEquals("30.06.2026", text(data, R.id.member_data_valid_to));
		assertEquals(data.getColor(R.color.red), ((TextView) data.findViewById(R.id.member_data_valid_to)).getCurrentTextColor());
		assertTrue(shown(data, R.id.member_not_valid));
		assertFalse(shown(data, R.id.member_coupon_root_container));
		assertFalse(shown(data, R.id.membership_info2));

		Activity company = memberData("50056789012", "d.o.o.", "Prevozi Zupan");
		// A company member also shows its plate in mRegistrationContainer.
		assertEquals("LJPZ100", text(company, R.id.member_data_registration_id));
		assertTrue(shown(company, R.id.mRegistrationContainer));

		offline();
		Activity offline = open(MEMBER_MainData.class);
		// member_name is the surname followed by the name, so the company's name part comes last;
		// offline, this last loaded member is shown from the cache with error_box visible.
		assertEquals("Prevozi Zupan d.o.o.", text(offline, R.id.member_name));
		assertTrue(shown(offline, R.id.error_box));
	}

	@Test
	public void memberCardShowsTheNumberAsCode128Barcode() {
		Activity data = memberData("50023456789", "Marija", "Kovač");
		int before = StubServer.requests("postGetUserDataByMembershipNumber").size();
		// Taken before the click, so the later threadRunning check concerns only a worker the card
		// started.
		long since = lastThread();
		click(data, R.id.membership_card);
		Activity card = next(data);
		assertEquals(MEMBER_Card.class, card.getClass());

		// start B, the digits (value = digit + 16), check value (104 + sum(value * position)) % 103 = 95
		assertEquals("š50023456789‘œ", text(card, R.id.barcode));
		Typeface barcodeFont = ((TextView) card.findViewById(R.id.barcode)).getTypeface();
		// The barcode text only draws as bars in its own typeface; the plain digits are shown
		// separately in barcode_text.
		assertTrue(barcodeFont != null && barcodeFont != Typeface.DEFAULT);
		assertEquals("50023456789", text(card, R.id.barcode_text));
		assertEquals("Plus", text(card, R.id.member_type));
		assertEquals("Marija Kovač", text(card, R.id.member_safe));
		assertEquals("AMD Ljubljana", text(card, R.id.member_AMD_name));
		assertTrue(received("postGetUserDataByMembershipNumber", before).contains("\"membershipNumber\":\"50023456789\""));
		// its worker ends once the number is posted
		until(() -> !threadRunning(MEMBER_Card.class, since));
	}

	@Test
	public void memberSignInStoresTheMemberAndOpensTheMap() {
		Activity settings = open(SettingsMembership.class);
		click(settings, R.id.settnigs_membership_am);
		Activity info = next(settings);
		assertEquals(MemberInfo.class, info.getClass());
		// Counted first because a successful sign-in also posts CheckStatusGluhi, which is checked
		// last.
		int gluhi = StubServer.requests("CheckStatusGluhi").size();
		fill(info, "50034567890", "Peter", "Horvat");
		click(info, R.id.confirm);

		await(info, Traffic_flow.class);
		// Sign-in stores the number, the category title, the name as name then surname, and the
		// raw user JSON with its categoryId.
		assertEquals("50034567890", prefs().getString("memberId", ""));
		assertEquals("Premium", prefs().getString("categoryTitle", ""));
		assertEquals("Peter Horvat", prefs().getString("name", ""));
		assertTrue(prefs().getString("userData", "").contains("\"categoryId\":9"));
		received("CheckStatusGluhi", gluhi);
	}

	@Test
	public void memberSignInWithNoMatchSaysSoAndResetsTheStoredMember() {
		prefs().edit().putString("memberId", "50023456789").putString("checkString", "Kovač").commit();
		Activity info = open(MemberInfo.class);
		click(info, R.id.confirm);
		assertEquals("Nepravilen vnos polj člana!", ShadowToast.getTextOfLatestToast());

		fill(info, "50023456789", "Marija", "Novak");
		click(info, R.id.confirm);
		// A lookup with no match shows the toast and resets the stored member: memberId becomes
		// 50000000000, checkString becomes empty, the category becomes -1, and no screen starts.
		until(() -> "Uporabnik z vnesenimi podatki ne obstaja!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("50000000000", prefs().getString("memberId", ""));
		assertEquals("", prefs().getString("checkString", null));
		assertEquals(-1, prefs().getInt("membershipCategoryId", 0));
		assertNull(shadowOf(info).getNextStartedActivity());
	}

	@Test
	public void myMembershipFromSettingsShowsTheTierAndItsTilesUnknownMemberSignsIn() {
		signIn("50023456789", "Marija", "Kovač");
		Activity settings = open(Settings.class);
		click(settings, R.id.settnigs_membership);
		Activity mine = open(await(settings, MyMembership.class));
		until(() -> text(mine, R.id.membership_nre).length() > 0);
		assertEquals("Plus", text(mine, R.id.membership_typee));
		assertEquals("Kovač Marija", text(mine, R.id.membership_name));
		assertEquals("2099.06.30", text(mine, R.id.membership_datee));
		// The lookup stores category id 8 for this tier, and the fuel tile is drawn at full alpha.
		assertEquals(8, prefs().getInt("membershipCategoryId", 0));
		assertEquals(1f, mine.findViewById(R.id.benefits_fuel).getAlpha(), 0f);

		click(mine, R.id.benefits_help);
		Activity popup = next(mine);
		assertEquals(BenefitsPopupMain.class, popup.getClass());
		assertEquals("Pomoč na cesti", text(popup, R.id.advert_header_text));
		assertTrue(text(popup, R.id.advert_time).startsWith("Pomoč na cesti ob okvari"));

		click(mine, R.id.benefits_cvv);
		// benefits_cvv starts a chooser; the link sits in the VIEW intent carried as EXTRA_INTENT.
		Intent web = shadowOf(mine).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, web.getAction());
		assertEquals("https://mobile.club.example/cvv",
				((Intent) web.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());

		// a stored member the lookup does not find signs in anew
		prefs().edit().putString("Lastname", "Kranjc").commit();
		// With the changed surname, the settings button leads to MemberInfo instead of
		// MyMembership.
		click(settings, R.id.settnigs_membership);
		await(settings, MemberInfo.class);
	}
}
