package si.syvidex.phone;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 
 * This class implements the adapter used to feed the listView with the data
 * in the MyData | Inbox screen.
 * 
 * The data is contained in a MYDATA_InboxMessageItem class that contains
 * the message text, body, date and read state.
 * 
 * The body of a message is only shown once the message has been read.
 *   
 */
public class MYDATA_InboxMessageItemAdapter extends BaseAdapter {
	
	/**
	 * The same list object as MYDATA_Inbox.msgItems, so refilling that list and notifying the
	 * adapter updates the rows.
	 */
	private final List<MYDATA_InboxMessageItem> items;
	DecimalFormat df = new DecimalFormat("#0.0");
    /**
     * Parses the service's timestamp, which includes milliseconds, and sdf2 rewrites it as
     * day.month.year hours:minutes. A string without the ".SSS" part fails to parse and shows an
     * empty date. SimpleDateFormat is not thread-safe, so these should only be used from getView.
     */
    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
    SimpleDateFormat sdf2 = new SimpleDateFormat("dd.MM.yyyy HH:mm");
	
	/**
	 * 
	 * Constructor for the adapter.
	 * 
	 * @param context Context within which this Adapter is to be used.
	 * @param itemResId id for the item View.
	 * @param items list of inbox messages.
	 */
	public MYDATA_InboxMessageItemAdapter(Context context,   int itemResId,  final List<MYDATA_InboxMessageItem> items) {
        this.items = items;
    }
	
	/**
	 * 
	 * Method getCount used by the adapter (override)
	 * 
	 * @return integer Size of the message list in this adapter.
	 */
	@Override
	public int getCount() {
        return items.size();
    }
    
	/**
	 * 
	 * Method getItem used by the adapter (override)
	 * 
	 * @param position The position of the item to be returned.
	 */
	@Override
    public Object getItem (int position) {
        return items.get(position);
    }
    
	/**
	 * 
	 * Method getItemId used by the adapter (override)
	 * 
	 * @param position The position of the item to be returned.
	 */
	@Override
    public long getItemId (int position) {
        return position;
    }
    
	/**
	 * 
	 * Method getView used by the adapter to generate
	 * a view for the items in the list.
	 * 
	 * @param position The position of the item to be returned.
	 * @param convertView The view that should be converted.
	 * @param parent the parent view.
	 * @return the converted view.
	 */
	@Override
    public View getView (int position, View convertView, ViewGroup parent) {

		// Get an item object.
        MYDATA_InboxMessageItem item = items.get(position);

        View lay;

        // If there is no view to re-use yet, inflate a new one.
        if (convertView==null) {
            // Get a layout inflater.
            LayoutInflater inflater = (LayoutInflater) 
            	parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            lay = inflater.inflate(R.layout.inbox_list_item, null);
        } else { 
        	// Otherwise, we re-use the view (re-cycle).
            lay = convertView;
        }
              
        // Set the data for the item's values.
        TextView txtName = (TextView)lay.findViewById(R.id.msg_header);
        txtName.setText(item.getText());

        TextView txtMessageBody = (TextView) lay.findViewById(R.id.msg_body);
        txtMessageBody.setText(item.getBody());        
        // This visibility is overridden below by the read-state branch.
        txtMessageBody.setVisibility(View.VISIBLE);
        
        TextView txtMessageDate = (TextView) lay.findViewById(R.id.msg_date);
        String sDate = item.getDate();
        try {
        	// A null date throws here and is caught, which leaves the date text empty.
        	Date date = formatter.parse(sDate.trim());
            sDate = sdf2.format(date);
        	txtMessageDate.setText(sDate);
        }catch(Exception ex){
        	txtMessageDate.setText("");
        }
        txtMessageDate.setVisibility(View.VISIBLE);

        TextView txtReadMessage = (TextView) lay.findViewById(R.id.msg_read);
        
        ImageView img = (ImageView) lay.findViewById(R.id.checked_icon);
        img.setImageResource(item.isChecked()?R.drawable.item_checked:R.drawable.item_unchecked);
        // Both branches set every view's visibility because a recycled row keeps the previous
        // row's state. An unread message hides its body and shows the msg_read text instead.
        if (item.isChecked()){
        	img.setVisibility(View.VISIBLE);
            txtMessageBody.setVisibility(View.VISIBLE);
            txtReadMessage.setVisibility(View.GONE);
        }else{
        	img.setVisibility(View.INVISIBLE);
            txtMessageBody.setVisibility(View.GONE);
            txtReadMessage.setVisibility(View.VISIBLE);
        }
        
        return lay;
    }
}
