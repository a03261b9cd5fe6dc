/*
 * Holds one inbox message's id, header text, body, date and read flag, which the inbox screen
 * builds from fetched data and its list adapter displays.
 */
package si.syvidex.phone;

public class MYDATA_InboxMessageItem {
	private String messageText;
	private String messageBody;
	private String messageDate;
	private int messageId;
	/**
	 * True when the message counts as read; the inbox adapter shows the body and checked icon only
	 * then.
	 */
	private boolean checked;
	
	public MYDATA_InboxMessageItem(int _id, String _text, String _body, String _date, boolean _checked){
		this.messageText = _text;
		this.messageBody = _body;
		this.messageDate = _date;
		this.messageId = _id;
		this.checked = _checked;
	}
	
	public void setChecked(boolean checked){
		this.checked = checked;
	}
	
	public boolean isChecked(){
		return this.checked;
	}
	
	public void setId(int _id){
		this.messageId = _id;
	}
	
	public int getId(){
		return this.messageId;
	}

	public void setText(String _text){
		this.messageText = _text;
	}
	
	public String getText(){
		return this.messageText;
	}
	
	public void setBody(String _text){
		this.messageBody = _text;
	}
	
	public String getBody(){
		return this.messageBody;
	}

	public void setDate(String _date){
		this.messageDate = _date;
	}
	
	public String getDate(){
		return this.messageDate;
	}
	
	/**
	 * The inbox click handler calls this only while the flag is false, so there it marks the
	 * message read.
	 */
	public void toggle(){
		this.checked = !this.checked;
	}
	
}
