package si.syvidex.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Html;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(AppTestRunner.class)
public class BenefitsTest {

	@Test
	public void partnerBenefitsFromMenuGroupsPartnersPopup() {
		Activity menu = TestSupport.open(RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("si.syvidex.phone"));
		menu.findViewById(R.id.membership_info).performClick();
		Activity main = TestSupport.next(menu);
		assertEquals(BENEFITS_Main.class, main.getClass());
		main.findViewById(R.id.btn_partner_benefits).performClick();
		Activity groups = TestSupport.next(main);
		ListView list = pick(groups, "Avtoservisi");
		assertTrue(StubServer.requests("GetUgoKategorija").get(0).contains("<UgoTip>P</UgoTip>"));
		Activity partners = TestSupport.next(groups);
		assertEquals(BENEFITS_PartnerList.class, partners.getClass());
		pick(partners, "Avtoservis Bežigrad");
		List<String> asked = StubServer.requests("GetUgodnost");
		assertTrue(asked.get(asked.size() - 1).contains("<UgoKategorija>12</UgoKategorija>"));
		Activity popup = TestSupport.next(partners);
		assertEquals("Avtoservis Bežigrad", text(popup, R.id.advert_header_text));
		String body = text(popup, R.id.advert_time);
		assertTrue(body, body.startsWith("10 % popusta na delo") && body.contains("Servis vseh znamk vozil."));
		SharedPreferences prefs = popup.getSharedPreferences("AmzsSettings", 0);
		String today = new SimpleDateFormat("yyMMdd").format(new Date());
		assertTrue(prefs.getString("benefitGroupData", "").contains("Avtoservisi"));
		assertTrue(String.valueOf(prefs.getLong("benefitGroupDataUpdateTime", 0)).startsWith(today));
		assertTrue(prefs.getString("benefitPartnerData", "").contains("Vulkanizer Vič"));
		assertTrue(String.valueOf(prefs.getLong("benefitPartnerDataUpdateTime", 0)).startsWith(today));
	}

	@Test
	public void tierBenefitsFromProfilePanelShowServerTextOfMembersTier() {
		RuntimeEnvironment.getApplication().getSharedPreferences("AmzsSettings", 0).edit()
				.putString("user_membership_number", "50023456789").putString("memberId", "50023456789")
				.putString("Name", "Marija").putString("Lastname", "Kovač").commit();
		Activity map = TestSupport.open(new Intent(RuntimeEnvironment.getApplication(), Traffic_flow.class));
		map.findViewById(R.id.user_icone).performClick();
		map.findViewById(R.id.profile_benefits).performClick();
		TestSupport.until(() -> shadowOf(map).peekNextStartedActivity() != null);
		Intent started = shadowOf(map).peekNextStartedActivity();
		assertEquals("50023456789", started.getStringExtra("MembershipNumber"));
		MyBenefits benefits = (MyBenefits) TestSupport.next(map);
		assertEquals(MembershipItemBenefits.class, benefits.getClass());
		TestSupport.until(() -> benefits.arrayAll != null && "Plus".equals(benefits.type));
		benefits.findViewById(R.id.benefits_ride).performClick();
		Activity popup = TestSupport.next(benefits);
		assertEquals(BenefitsPopupMain.class, popup.getClass());
		assertEquals("Prevoz vozila do 100 km.", text(popup, R.id.advert_time).trim());
		assertEquals(1.0f, benefits.findViewById(R.id.benefits_fuel).getAlpha(), 0);
	}

	@Test
	public void tierFollowsStoredCategoryTitleLinksOpenBrowserUnknownMemberDimsAll() {
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("AmzsSettings", 0);
		prefs.edit().putInt("membershipCategoryId", 1).putString("membershipCategoryTitle", "Osnovno - Družinsko").commit();
		MyBenefits basic = Robolectric.buildActivity(MyBenefits.class).setup().get();
		assertEquals(0.5f, basic.findViewById(R.id.benefits_fuel).getAlpha(), 0);
		TestSupport.until(() -> basic.arrayAll != null);
		basic.findViewById(R.id.benefits_ride).performClick();
		assertEquals("Prevoz vozila do 30 km.", text(TestSupport.next(basic), R.id.advert_time).trim());
		basic.findViewById(R.id.benefits_cvv).performClick();
		Intent chooser = shadowOf(basic).getNextStartedActivity();
		Intent link = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("https://mobile.club.example/cvv", link.getDataString());

		prefs.edit().clear().putString("memberId", "50099999999").putString("Name", "Nihče").commit();
		MyBenefits unknown = Robolectric.buildActivity(MyBenefits.class).setup().get();
		TestSupport.until(() -> "Prosimo prijavite se v članstvo.".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0.5f, unknown.findViewById(R.id.benefits_help).getAlpha(), 0);
	}

	@Test
	public void benefitDetailRefreshesTrafficReportFromMenu() throws Exception {
		BENEFITS_About.benefitStaticItem = new BENEFITS_Item(0, "Vulkanizer Vič", "P-1202",
				"<P>Menjava pnevmatik.</P>", "P", R.drawable.member_loged02, "<STRONG>15 %</STRONG> popusta");
		Activity about = TestSupport.open(new Intent(RuntimeEnvironment.getApplication(), BENEFITS_About.class));
		assertEquals("15 % popusta", text(about, R.id.text_benefit_advantage));
		int asked = StubServer.requests("postGetTrafficInfo").size();
		ConnectivityManager net = (ConnectivityManager) about.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = net.getActiveNetworkInfo();
		shadowOf(net).setActiveNetworkInfo(null);
		shadowOf(about).clickMenuItem(R.id.refreshData);
		assertEquals(about.getString(R.string.turn_on_internet),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text_content)).getText().toString());
		shadowOf(net).setActiveNetworkInfo(online);
		shadowOf(about).clickMenuItem(R.id.refreshData);
		TestSupport.until(() -> text(about, R.id.text_traffic_content).length() > 0);
		assertEquals(asked + 1, StubServer.requests("postGetTrafficInfo").size());
		JSONObject stored = new JSONObject(about.getSharedPreferences("AmzsSettings", 0).getString("trafficData", null));
		assertEquals(Html.fromHtml(stored.getJSONObject("traffic").getString("textSLO")
				+ "<small>" + about.getString(R.string.traffic_source) + "</small>").toString(),
				text(about, R.id.text_traffic_content));
		assertTrue(text(about, R.id.text_traffic_date).matches(about.getString(R.string.traffic_date)
				+ " \\d\\d\\.\\d\\d\\.20\\d\\d \\d\\d:\\d\\d"));
	}

	@Test
	public void membershipSettingsJoinFormGoesThroughLoadingToMap() {
		Activity settings = TestSupport.open(new Intent(RuntimeEnvironment.getApplication(), SettingsMembership.class));
		settings.findViewById(R.id.settnigs_membership_am).performClick();
		assertEquals(MemberInfo.class, TestSupport.next(settings).getClass());
		settings.findViewById(R.id.settnigs_membership_wish).performClick();
		Activity form = TestSupport.next(settings);
		type(form, R.id.profile_edit_name, "Ana");
		type(form, R.id.profile_edit_surename, "Zupan");
		type(form, R.id.edit_get_address, "Cankarjeva 3");
		type(form, R.id.edit_get_ptt_nr, "4000");
		type(form, R.id.edit_get_ptt_address, "Kranj");
		form.findViewById(R.id.get_female_layout).performClick();
		form.findViewById(R.id.buy_membership_continue).performClick();
		assertEquals(2, form.getSharedPreferences("AmzsSettings", 0).getInt("user_gender", 0));
		Activity buy = TestSupport.next(form);
		assertEquals(BuyMembership.class, buy.getClass());
		choose(buy, R.id.buy_membership_category_layout, R.id.category_list, 101, R.id.buy_membership_category, "Članstvo PLUS");
		choose(buy, R.id.buy_membership_payment_type_layout, R.id.payment_list, 101, R.id.buy_membership_payment_type,
				"Plačilni nalog");
		choose(buy, R.id.buy_membership_club_layout, R.id.club_list, 102, R.id.buy_membership_club, "AMD Bled");
		buy.findViewById(R.id.buy_membership_conditions).performClick();
		buy.findViewById(R.id.buy_membership_continue).performClick();
		assertEquals(Loading.class, TestSupport.next(buy).getClass());
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		Intent map = shadowOf(buy).getNextStartedActivity();
		assertEquals(Traffic_flow.class.getName(), map.getComponent().getClassName());
		assertTrue((map.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}

	@Test
	public void joinFormNeedsConditionsTicked() {
		Activity buy = TestSupport.open(new Intent(RuntimeEnvironment.getApplication(), BuyMembership.class));
		String refused = "Za nadaljevanje se je potrebno strinjati s pogoji spletne včlanitve in Splošnimi pogoji članstva AMZS.";
		buy.findViewById(R.id.buy_membership_continue).performClick();
		assertEquals(refused, ShadowToast.getTextOfLatestToast());
		buy.findViewById(R.id.buy_membership_conditions).performClick();
		buy.findViewById(R.id.buy_membership_conditions).performClick();
		assertEquals("P", text(buy, R.id.buy_membership_conditions_check));
		ShadowToast.reset();
		buy.findViewById(R.id.buy_membership_continue).performClick();
		assertEquals(refused, ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(buy).getNextStartedActivity());
	}

	/** Opens a pick list, taps its row with the id and checks the choice shows. */
	private static void choose(Activity screen, int field, int list, int row, int shown, String value) {
		screen.findViewById(field).performClick();
		screen.findViewById(list).findViewById(row).performClick();
		assertEquals(value, text(screen, shown));
	}

	private static void type(Activity screen, int id, String value) {
		((EditText) screen.findViewById(id)).setText(value);
	}

	/** Waits for the list to show a row with the text and taps it. */
	private static ListView pick(Activity screen, String row) {
		ListView list = screen.findViewById(android.R.id.list);
		TestSupport.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (((BENEFITS_Item) list.getAdapter().getItem(i)).getHeaderText().equals(row)) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				return list;
			}
		throw new AssertionError("no row " + row);
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}
}
