/*
 * On a fresh start, checks that the manifest's launch intent opens MENU_Main, that the menu at
 * once starts ALL_ConditionsOfUse, and that MENU_Main.appID is not empty afterwards.
 */
package si.syvidex.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class StartTest {

	@Test
	public void launcherFromManifestOpensConditionsOfUse() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("si.syvidex.phone");
		Activity menu = TestSupport.open(launch);
		assertTrue(menu instanceof MENU_Main);
		Activity conditions = TestSupport.next(menu);
		assertEquals(ALL_ConditionsOfUse.class, conditions.getClass());
		assertTrue(MENU_Main.appID.length() > 0);
	}
}
