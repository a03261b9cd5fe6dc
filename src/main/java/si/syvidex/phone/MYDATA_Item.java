package si.syvidex.phone;

/**
 * This class is used as a Container class for menu items
 * in the MyData Menu.
 * 
 * It's used to store grouped properties of a singular menu item.
 * 
 */
public class MYDATA_Item {
	/**
	 * errorCode and errorMessage are only ever set together, by the constructor or by setError.
	 */
	private String headerText;
	private String valueText;
	private String errorMessage;
	private int errorCode;
	private int menuId;
	/**
	 * A drawable resource id that the adapters pass straight to setImageResource.
	 */
	private int imgid;

	public MYDATA_Item(int _menuId, String _headerText, String _valueText,
			String _errorMessage, int _errorCode, int _imgid) {
		this.headerText = _headerText;
		this.valueText = _valueText;
		this.errorMessage = _errorMessage;
		this.errorCode = _errorCode;
		this.menuId = _menuId;
		this.imgid = _imgid;
	}
	
	public int getMenuId(){
		return menuId;
	}
	
	public int getImageId(){
		return imgid;
	}

	/**
	 * Replaces both error fields at once, so the code and the message stay consistent.
	 */
	public void setError(int _errorCode, String _errorMessage) {
		this.errorMessage = _errorMessage;
		this.errorCode = _errorCode;
	}

	public int getErrorCode() {
		return this.errorCode;
	}

	public String getErrorMessage() {
		return this.errorMessage;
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

	public String getValueText() {
		return this.valueText;
	}
}
