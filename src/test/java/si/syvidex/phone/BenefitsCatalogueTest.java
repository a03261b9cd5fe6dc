/*
 * Robolectric tests for the benefit catalogue that the main menu's benefits button opens as a
 * TabActivity. Which tabs exist, tab1 for the basic tier and tab2 for Plus, follows the categoryId
 * stored in userData. Tile taps open a dialog whose call button starts CALL_Main only for the
 * first five Plus tiles; a tile whose text is a link opens a chooser instead.
 */
package si.syvidex.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static si.syvidex.phone.TestSupport.*;

import android.app.Activity;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TabHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

@RunWith(AppTestRunner.class)
public class BenefitsCatalogueTest {

	/** The benefit catalogue as the main menu's benefits button opens it. */
	private static TabHost catalogue() {
		Activity menu = launcher();
		click(menu, R.id.membership_info);
		return ((TabActivity) next(menu)).getTabHost();
	}

	/** The screen a tab shows (the tab host starts it from the tab's intent). */
	private static Activity tab(TabHost host, String tag) {
		// getSpecByTag returns null for a tab the host never added, which the tier test relies on.
		return open(shadowOf(shadowOf(host).getSpecByTag(tag)).getContentAsIntent());
	}

	private static void storeCategory(int categoryId) {
		// Replaces the whole userData value with one holding only categoryId.
		prefs().edit()
				.putString("userData", "{\"member\":{\"categoryId\":" + categoryId + "}}").commit();
	}

	/** Taps a tile and returns the dialog it opens. */
	private static Dialog tap(Activity tab, int position) {
		GridView grid = (GridView) tab.findViewById(R.id.gridview);
		// The tile view is built from the adapter and passed to performItemClick, so the grid's
		// item listener runs for that position.
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, 0);
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void catalogueShowsBothTiersAndATileOffersTheAssistanceCall() {
		TabHost host = catalogue();
		// With no category stored, both tabs exist and tab1 is shown first.
		assertEquals("tab1", host.getCurrentTabTag());
		assertEquals(BENEFITS_Plus.class, tab(host, "tab2").getClass());
		Activity basic = tab(host, "tab1");
		assertEquals(BENEFITS_Basic.class, basic.getClass());
		// The basic tier has 14 tiles.
		assertEquals(14, ((GridView) basic.findViewById(R.id.gridview)).getAdapter().getCount());

		Dialog d = tap(basic, 0);
		assertEquals("Pomoč na cesti", text(d, R.id.title));
		assertTrue(text(d, R.id.vsebina).endsWith("Vključeno v osnovno članstvo."));
		// From a tile in the basic tab, the dialog's call button starts CALL_Main.
		d.findViewById(R.id.call_button).performClick();
		assertEquals(CALL_Main.class.getName(), shadowOf(basic).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void tierFollowsTheMemberCategoryAndOnlyTheFirstFiveTilesCall() {
		// Category 8 leaves only the Plus tab.
		storeCategory(8);
		TabHost host = catalogue();
		assertNull(shadowOf(host).getSpecByTag("tab1"));
		Activity plus = tab(host, "tab2");
		assertEquals(BENEFITS_Plus.class, plus.getClass());
		// Position 4 is the fifth tile, the last one whose call button is visible; from position 5
		// on, the button is GONE.
		Dialog d = tap(plus, 4);
		assertTrue(text(d, R.id.vsebina).endsWith("Vključeno v članstvo Plus."));
		assertEquals(View.VISIBLE, d.findViewById(R.id.call_button).getVisibility());
		d = tap(plus, 5);
		assertEquals("Denarna pomoč", text(d, R.id.title));
		assertEquals(View.GONE, d.findViewById(R.id.call_button).getVisibility());

		// a tile whose text is a link opens it in the browser
		tap(plus, 7);
		Intent web = shadowOf(plus).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, web.getAction());
		assertEquals("https://mobile.club.example/cvv", ((Intent) web.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());

		// Category 1 leaves only the basic tab.
		storeCategory(1);
		host = catalogue();
		assertNull(shadowOf(host).getSpecByTag("tab2"));
		assertEquals(BENEFITS_Basic.class, tab(host, "tab1").getClass());
	}
}
