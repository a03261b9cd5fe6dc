package si.syvidex.phone;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import java.io.InputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBitmapFactory;

/**
 * The host answering as a device does: BitmapFactory.decodeStream gives null for a null stream
 * (Robolectric's own throws); every other stream goes to Robolectric's decoding.
 */
@Implements(BitmapFactory.class)
public class DeviceBitmapFactory extends ShadowBitmapFactory {

	@Implementation
	protected static Bitmap decodeStream(InputStream is) {
		return decodeStream(is, null, null);
	}

	@Implementation
	protected static Bitmap decodeStream(InputStream is, Rect outPadding, BitmapFactory.Options opts) {
		return is == null ? null : ShadowBitmapFactory.decodeStream(is, outPadding, opts);
	}
}
