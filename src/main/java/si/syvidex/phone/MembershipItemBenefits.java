package si.syvidex.phone;

/**
 * The member's tier benefits, opened from the map's profile panel (extras myBenefits, title and
 * MembershipNumber, the stored memberId). It is MyBenefits, which looks up that stored member and
 * loads the server's texts, shown in this screen's own layout.
 */
public class MembershipItemBenefits extends MyBenefits {

	/**
	 * MyBenefits sets its layout and then looks up its views; this screen puts its own layout,
	 * which shows MyBenefits' views, in its place.
	 */
	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(R.layout.membership_item_benefits);
	}
}
