package si.syvidex.phone;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * 
 * This class implements the adapter used to feed the Spinner with the
 * car error items.
 * 
 * The data is contained in a MYDATA_Item class.
 * 
 * Only the header text of each item is shown (in upper case); the image
 * of the item is set but hidden in the drop-down view.
 *   
 */
public class MYDATA_CarError_SpinAdapter extends BaseAdapter implements
        SpinnerAdapter {

	/**
	 * The adapter keeps a reference to the caller's list. Changes to that list show up only after
	 * notifyDataSetChanged is called.
	 */
	private final List<MYDATA_Item> items;
	
	/**
	 * 
	 * Constructor for the adapter.
	 * 
	 * @param context Context within which this Adapter is to be used.
	 * @param itemResId id for the item View.
	 * @param items MYDATA_Item list containing the items of the spinner.
	 */
	public MYDATA_CarError_SpinAdapter(Context context,   int itemResId,  final List<MYDATA_Item> items) {
        this.items = items;
    }
	
	/**
	 * 
	 * Method getCount used by the adapter (override)
	 * 
	 * @return integer Size of the MYDATA_Item list in this adapter.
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
        // The id is just the position, so it changes whenever the list order or size changes.
        return position;
    }
    
	/**
	 * 
	 * Method getView used by the adapter to generate
	 * a view for the selected item.
	 * 
	 * @param position The position of the item to be returned.
	 * @param convertView The view that should be converted.
	 * @param parent the parent view.
	 * @return the converted view.
	 */
	@Override
    public View getView (int position, View convertView, ViewGroup parent) {

		// Get an item object.
        MYDATA_Item item = items.get(position);

        View lay;

        // If there is no view to re-use yet, inflate a new one.
        if (convertView==null) {
            // Get a layout inflater.
            LayoutInflater inflater = (LayoutInflater) 
            	parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The closed spinner uses R.layout.spinner and the drop-down rows use
            // R.layout.spinner1. Both layouts must contain textView1 and textView2, or
            // findViewById returns null and setText throws.
            lay = inflater.inflate(R.layout.spinner, null);
        } else { 
        	// Otherwise, we re-use the view (re-cycle).
            lay = convertView;
        }
           
        // Set the data for the item's values.
        TextView tx1 = (TextView) lay.findViewById(R.id.textView1);
        // toUpperCase() without a locale follows the device's default locale. The header text must
        // not be null here.
        tx1.setText(item.getHeaderText().toUpperCase());

        TextView tx2 = (TextView) lay.findViewById(R.id.textView2);
        // The second line is always cleared, so a recycled view never keeps an old value in it.
        tx2.setText("");
        tx2.setVisibility(View.VISIBLE);
               
        return lay;
    }
    
	/**
	 * 
	 * Method getDropDownView used by the adapter to generate
	 * a view for the items in the drop-down list.
	 * 
	 * @param position The position of the item to be returned.
	 * @param convertView The view that should be converted.
	 * @param parent the parent view.
	 * @return the converted view.
	 */
	@Override
    public View getDropDownView (int position, View convertView, ViewGroup parent) {
		
    	// Get an item object.
        MYDATA_Item item = items.get(position);
        
        View lay;
        
        if (convertView==null) {
        	// Get a layout inflater.
            LayoutInflater inflater = (LayoutInflater)
                    parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // This layout must also contain img, which is used below.
            lay = inflater.inflate(R.layout.spinner1, null);
        } else {
            lay = convertView;
        }
                
        // Set the data for the item's values.
        TextView tx1 = (TextView) lay.findViewById(R.id.textView1);
        tx1.setText(item.getHeaderText().toUpperCase());
        TextView tx2 = (TextView) lay.findViewById(R.id.textView2);
        tx2.setText("");
        tx2.setVisibility(View.VISIBLE);	
        ImageView img = (ImageView) lay.findViewById(R.id.img);
        // The image is assigned and then set to GONE, so it takes up no space in the drop-down
        // row.
        img.setImageResource(item.getImageId());
        img.setVisibility(View.GONE);
        
        return lay;
    }
}
