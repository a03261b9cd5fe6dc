/*
 * Plain value holder for one benefit or benefit group row. The constructor sets every field, and
 * only header text and value text can be changed afterwards.
 */
package si.syvidex.phone;

public class BENEFITS_Item {
	private int menuId;
	private String headerText;
	private String valueText;
	private String descriptionText;
	private String groupType;
	private String memberAdvantages;
	private int imgid;

	/**
	 * The argument order differs from the field order: description comes before group type, and
	 * image id before member advantages. BENEFITS_Group passes "" for both description and
	 * advantages.
	 */
	public BENEFITS_Item(int _menuId, String _headerText, String _valueText, String _description, String _groupType, int _imgid, String _memberAdvantages) {
		this.headerText = _headerText;
		this.valueText = _valueText;
		this.descriptionText = _description;
		this.menuId = _menuId;
		this.groupType = _groupType;
		this.imgid = _imgid;
		this.memberAdvantages = _memberAdvantages;
	}

	public int getMenuId() {
		return menuId;
	}

	public int getImageId() {
		return imgid;
	}

	public void setHeaderText(String _headerText) {
		this.headerText = _headerText;
	}

	public String getHeaderText() {
		return this.headerText;
	}

	public void setValueText(String _valueText) {
		this.valueText = _valueText;
	}

	/**
	 * For group rows this holds the group value, which BENEFITS_Group passes on as the partner
	 * list's BenefitId.
	 */
	public String getValueText() {
		return this.valueText;
	}

	public String getDescriptionText() {
		return this.descriptionText;
	}

	public String getMemberAdvantages() {
		return this.memberAdvantages;
	}

}
