package si.syvidex.phone;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * The start: launches the manifest's launcher activity under Robolectric against the stand-in
 * server and prints what each screen it opens shows. Run with: mvn -B test -Dtest=Start
 */
@RunWith(AppTestRunner.class)
public class Start {

	@Test
	public void start() {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		for (int screen = 0; intent != null && screen < 2; screen++) {
			Activity activity = TestSupport.open(intent);
			System.out.println("== " + activity.getClass().getSimpleName());
			StringBuilder texts = new StringBuilder();
			visibleTexts(activity.getWindow().getDecorView(), texts);
			System.out.print(texts);
			intent = Shadows.shadowOf(activity).getNextStartedActivity();
		}
	}

	/** Collects the texts a person sees on the screen, one a line. */
	static void visibleTexts(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			out.append(((TextView) view).getText()).append('\n');
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				visibleTexts(((ViewGroup) view).getChildAt(i), out);
	}
}
