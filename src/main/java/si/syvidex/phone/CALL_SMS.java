/*
 * Holds a message text and a member id through plain setters and getters; both start null and are
 * never checked.
 */
package si.syvidex.phone;

public class CALL_SMS {

	private String _Message;
	private String _MemberId;
	
	public void SetText(String Message) {
		_Message = Message;
	}
	
	public String GetText() {
		return _Message;
	}
	
	public void SetMemberId(String MemberId) {
		_MemberId = MemberId;
	}
	
	public String GetMemberId() {
		return _MemberId;
	}
	
}
