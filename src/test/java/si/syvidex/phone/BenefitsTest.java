/*
 * Robolectric tests for the benefit screens. The partner path runs from the benefits menu through
 * groups to partners to a popup, fed by the GetUgoKategorija and GetUgodnost requests, with both
 * lists cached under minute stamps. MyBenefits shows the member's tier, taken from the server or
 * from stored category preferences; BENEFITS_About refreshes the traffic report from its menu. The
 * join path runs from the settings wish through the member form and BuyMembership to Loading and
 * then the map. pick and choose drive the lists and pick fields these screens share.
 */
package si.syvidex.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static si.syvidex.phone.TestSupport.*;

import android.app.Activity;
import android.content.Intent;
import android.text.Html;
import android.widget.ListView;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(AppTestRunner.class)
public class BenefitsTest {

	@Before
	public void setUp() {
		freshMap();
	}

	@Test
	public void partnerBenefitsFromMenuGroupsPartnersPopup() {
		// Minutes since the epoch, as the cache stamps are stored: 120000 ms gives 2. from and to
		// bracket the test, so each stored minute must fall between them.
		long from = System.currentTimeMillis() / 60000;
		Activity menu = launcher();
		click(menu, R.id.membership_info);
		Activity main = next(menu);
		assertEquals(BENEFITS_Main.class, main.getClass());
		click(main, R.id.btn_partner_benefits);
		Activity groups = next(main);
		pick(groups, "Avtoservisi");
		List<String> asked = StubServer.requests("GetUgoKategorija");
		// Picking a group requests its categories with UgoTip P.
		assertTrue(asked.get(asked.size() - 1).contains("<UgoTip>P</UgoTip>"));
		Activity partners = next(groups);
		assertEquals(BENEFITS_PartnerList.class, partners.getClass());
		pick(partners, "Avtoservis Bežigrad");
		asked = StubServer.requests("GetUgodnost");
		// Picking a partner requests its benefit with the category id 12 that the group reply
		// carried.
		assertTrue(asked.get(asked.size() - 1).contains("<UgoKategorija>12</UgoKategorija>"));
		Activity popup = next(partners);
		assertEquals("Avtoservis Bežigrad", text(popup, R.id.advert_header_text));
		String body = text(popup, R.id.advert_time);
		assertTrue(body, body.startsWith("10 % popusta na delo") && body.contains("Servis vseh znamk vozil."));
		// the popup brought back in a new process, after the system ended the app in the background, has no item
		BenefitsPopup.benefitStaticItem = null;
		// Without a static item, the popup closes itself instead of showing empty fields.
		assertTrue(open(popup.getIntent()).isFinishing());
		// cached with a stamp in minutes since the epoch, taken during the test
		assertTrue(prefs().getString("benefitGroupData", "").contains("Avtoservisi"));
		assertTrue(prefs().getString("benefitPartnerData", "").contains("Vulkanizer Vič"));
		long to = System.currentTimeMillis() / 60000;
		for (String stamp : new String[] { "benefitGroupDataUpdateTime", "benefitPartnerDataUpdateTime" }) {
			long minute = prefs().getLong(stamp, 0);
			assertTrue(stamp, minute >= from && minute <= to);
		}
	}

	@Test
	public void tierBenefitsFromProfilePanelShowServerTextOfMembersTier() {
		// Membership number, memberId and names are stored so the profile panel has a member whose
		// tier the server reports as Plus.
		prefs().edit()
				.putString("user_membership_number", "50023456789").putString("memberId", "50023456789")
				.putString("Name", "Marija").putString("Lastname", "Kovač").commit();
		Activity map = open(Traffic_flow.class);
		click(map, R.id.user_icone);
		click(map, R.id.profile_benefits);
		// peek leaves the intent in place so next(map) below can still open the screen.
		until(() -> shadowOf(map).peekNextStartedActivity() != null);
		Intent started = shadowOf(map).peekNextStartedActivity();
		// The member's number travels to the benefits screen in the MembershipNumber extra.
		assertEquals("50023456789", started.getStringExtra("MembershipNumber"));
		MyBenefits benefits = (MyBenefits) next(map);
		assertEquals(MembershipItemBenefits.class, benefits.getClass());
		// arrayAll and type are filled after the screen opens, so the test waits for both.
		until(() -> benefits.arrayAll != null && "Plus".equals(benefits.type));
		click(benefits, R.id.benefits_ride);
		Activity popup = next(benefits);
		assertEquals(BenefitsPopupMain.class, popup.getClass());
		assertEquals("Prevoz vozila do 100 km.", text(popup, R.id.advert_time).trim());
		// Alpha 1 marks a benefit included in the tier; the basic test below sees 0.5 on the same
		// view.
		assertEquals(1.0f, benefits.findViewById(R.id.benefits_fuel).getAlpha(), 0);
	}

	@Test
	public void tierFollowsStoredCategoryTitleLinksOpenBrowserUnknownMemberDimsAll() {
		// With no member lookup, the tier comes from the stored category: id 1 gives the basic
		// texts.
		prefs().edit().putInt("membershipCategoryId", 1).putString("membershipCategoryTitle", "Osnovno - Družinsko").commit();
		// Taken before the screen opens, so the wait below only covers threads started by it.
		long since = lastThread();
		MyBenefits basic = open(MyBenefits.class);
		assertEquals(0.5f, basic.findViewById(R.id.benefits_fuel).getAlpha(), 0);
		until(() -> basic.arrayAll != null);
		until(() -> !threadRunning(MyBenefits.class, since)); // the thread that read the texts ends
		click(basic, R.id.benefits_ride);
		// The basic tier's ride benefit is 30 km where Plus gives 100 km.
		assertEquals("Prevoz vozila do 30 km.", text(next(basic), R.id.advert_time).trim());
		click(basic, R.id.benefits_cvv);
		Intent chooser = shadowOf(basic).getNextStartedActivity();
		Intent link = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("https://mobile.club.example/cvv", link.getDataString());

		// After everything is cleared, an unknown member id brings a toast asking to join and dims
		// every benefit.
		prefs().edit().clear().putString("memberId", "50099999999").putString("Name", "Nihče").commit();
		MyBenefits unknown = open(MyBenefits.class);
		until(() -> "Prosimo prijavite se v članstvo.".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0.5f, unknown.findViewById(R.id.benefits_help).getAlpha(), 0);
	}

	@Test
	public void benefitDetailRefreshesTrafficReportFromMenu() throws Exception {
		// BENEFITS_About reads the static item, so it is set before the screen opens; the
		// advantage HTML is shown without tags.
		BENEFITS_About.benefitStaticItem = new BENEFITS_Item(0, "Vulkanizer Vič", "P-1202",
				"<P>Menjava pnevmatik.</P>", "P", R.drawable.member_loged02, "<STRONG>15 %</STRONG> popusta");
		Activity about = open(BENEFITS_About.class);
		assertEquals("15 % popusta", text(about, R.id.text_benefit_advantage));
		// Counting first proves that one refresh makes exactly one postGetTrafficInfo request.
		int asked = StubServer.requests("postGetTrafficInfo").size();
		shadowOf(about).clickMenuItem(R.id.refreshData);
		until(() -> text(about, R.id.text_traffic_content).length() > 0);
		assertEquals(asked + 1, StubServer.requests("postGetTrafficInfo").size());
		JSONObject stored = new JSONObject(prefs().getString("trafficData", null));
		// The shown text is the stored trafficData textSLO plus the source note in small type,
		// rendered through Html.fromHtml.
		assertEquals(Html.fromHtml(stored.getJSONObject("traffic").getString("textSLO")
				+ "<small>" + about.getString(R.string.traffic_source) + "</small>").toString(),
				text(about, R.id.text_traffic_content));
		// The date line is the traffic_date label, then day.month.year and hour:minute.
		assertTrue(text(about, R.id.text_traffic_date).matches(about.getString(R.string.traffic_date)
				+ " \\d\\d\\.\\d\\d\\.20\\d\\d \\d\\d:\\d\\d"));

		offline();
		// Offline, refresh shows the turn_on_internet dialog and sends no request.
		shadowOf(about).clickMenuItem(R.id.refreshData);
		assertEquals(about.getString(R.string.turn_on_internet),
				text(ShadowDialog.getLatestDialog(), R.id.text_content));
		assertEquals(asked + 1, StubServer.requests("postGetTrafficInfo").size());
	}

	@Test
	public void membershipSettingsJoinFormGoesThroughLoadingToMap() {
		Activity settings = open(SettingsMembership.class);
		click(settings, R.id.settnigs_membership_wish);
		Activity form = next(settings);
		type(form, R.id.profile_edit_name, "Ana");
		type(form, R.id.profile_edit_surename, "Zupan");
		type(form, R.id.edit_get_address, "Cankarjeva 3");
		type(form, R.id.edit_get_ptt_nr, "4000");
		type(form, R.id.edit_get_ptt_address, "Kranj");
		// Choosing female stores gender 2 once continue is pressed.
		click(form, R.id.get_female_layout);
		click(form, R.id.buy_membership_continue);
		assertEquals(2, prefs().getInt("user_gender", 0));
		Activity buy = next(form);
		assertEquals(BuyMembership.class, buy.getClass());
		// Each pick field opens a list; the row id selects the entry whose text then shows in the
		// field.
		choose(buy, R.id.buy_membership_category_layout, R.id.category_list, 101, R.id.buy_membership_category, "Članstvo PLUS");
		choose(buy, R.id.buy_membership_payment_type_layout, R.id.payment_list, 101, R.id.buy_membership_payment_type,
				"Plačilni nalog");
		choose(buy, R.id.buy_membership_club_layout, R.id.club_list, 102, R.id.buy_membership_club, "AMD Bled");
		click(buy, R.id.buy_membership_conditions);
		click(buy, R.id.buy_membership_continue);
		assertEquals(Loading.class, next(buy).getClass());
		// Advances the main looper by two seconds so the delayed start of the map after Loading
		// runs.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		Intent map = shadowOf(buy).getNextStartedActivity();
		assertEquals(Traffic_flow.class.getName(), map.getComponent().getClassName());
		// The map opens with CLEAR_TOP, so the join screens below it are dropped.
		assertTrue((map.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}

	@Test
	public void joinFormNeedsConditionsTicked() {
		Activity buy = open(BuyMembership.class);
		String refused = "Za nadaljevanje se je potrebno strinjati s pogoji spletne včlanitve in Splošnimi pogoji članstva AMZS.";
		click(buy, R.id.buy_membership_continue);
		assertEquals(refused, ShadowToast.getTextOfLatestToast());
		click(buy, R.id.buy_membership_conditions);
		// Two taps leave the conditions unaccepted: the check view reads P and continue is still
		// refused.
		click(buy, R.id.buy_membership_conditions);
		assertEquals("P", text(buy, R.id.buy_membership_conditions_check));
		// Clearing toasts first makes the second check see a fresh refusal, not the first one.
		ShadowToast.reset();
		click(buy, R.id.buy_membership_continue);
		assertEquals(refused, ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(buy).getNextStartedActivity());
	}

	/** Opens a pick list, taps its row with the id and checks the choice shows. */
	private static void choose(Activity screen, int field, int list, int row, int shown, String value) {
		click(screen, field);
		// The row is looked up inside the opened list, so equal row ids in other lists don't
		// clash.
		screen.findViewById(list).findViewById(row).performClick();
		assertEquals(value, text(screen, shown));
	}

	/** Waits for the list to show a row with the text and taps it. */
	private static void pick(Activity screen, String row) {
		ListView list = screen.findViewById(android.R.id.list);
		// The list is filled after the screen opens, so the helper waits for a non-empty adapter
		// before scanning.
		until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (((BENEFITS_Item) list.getAdapter().getItem(i)).getHeaderText().equals(row)) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				return;
			}
		// Fails loudly when no row carries that header, instead of tapping a wrong one.
		throw new AssertionError("no row " + row);
	}
}
