package si.syvidex.phone;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * 
 * This class implements the adapter used to feed the listView with the data
 * in the MyData screens.
 * 
 * The data is contained in a MYDATA_Item class.
 * 
 * A MYDATA_Item object contains a headerText, valueText (both shown as HTML)
 * and an image.
 *   
 */
public class MYDATA_ItemAdapter extends BaseAdapter {
	
	private final List<MYDATA_Item> items;
	
	/**
	 * 
	 * Constructor for the adapter.
	 * 
	 * @param context Context within which this Adapter is to be used.
	 * @param itemResId id for the item View.
	 * @param items MYDATA_Item list containing the items of the list.
	 */
	public MYDATA_ItemAdapter(Context context,   int itemResId,  final List<MYDATA_Item> items) {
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
        // The id is the position, so it is not stable when items are added or removed.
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
        MYDATA_Item item = items.get(position);

        View lay;

        // If there is no view to re-use yet, inflate a new one.
        if (convertView==null) {
            // Get a layout inflater.
            LayoutInflater inflater = (LayoutInflater) 
            	parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // mydata_list_item must contain headerText, valueText and img, or findViewById returns
            // null and the setter calls throw.
            lay = inflater.inflate(R.layout.mydata_list_item, null);
        } else { 
        	// Otherwise, we re-use the view (re-cycle).
            lay = convertView;
        }
              
        // Set the data for the item's values.
        TextView txtName = (TextView)lay.findViewById(R.id.headerText);
        // Header and value are parsed as HTML, so tags are rendered. Plain text containing "<" or
        // "&" is also interpreted as markup.
        txtName.setText(Html.fromHtml(item.getHeaderText()));
        TextView txtValue = (TextView) lay.findViewById(R.id.valueText);
        txtValue.setText(Html.fromHtml(item.getValueText()));        
        // Forced visible on every call, so a recycled row never stays hidden.
        txtValue.setVisibility(View.VISIBLE);
        ImageView img = (ImageView) lay.findViewById(R.id.img);
        // The image is set on every call, so a recycled row does not keep the previous item's
        // image.
        img.setImageResource(item.getImageId());

        return lay;
    }
}
