package si.syvidex.phone;

/**
 * Sign-in screen shown instead of Login after the profile was deleted (login_skipped), and from
 * the map's profile panel when no member is signed in. It works as Login, in its own layout,
 * which shows Login's.
 */
public class LoginSec extends Login {

	@Override
	protected int getLayoutId() {
		return R.layout.login_layout_sec;
	}
}
