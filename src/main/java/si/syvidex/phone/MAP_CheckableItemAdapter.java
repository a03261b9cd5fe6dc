/*
 * Supplies list rows for a list of MAP_CheckableItem entries, which it holds by reference rather
 * than copying. Each row shows an item's name, two address lines and a distance in kilometres, or
 * a blank distance when the stored value is -1 or above 1000000.
 */
package si.syvidex.phone;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.List;

public class MAP_CheckableItemAdapter extends BaseAdapter {
	private final List<MAP_CheckableItem> items;
	
	public MAP_CheckableItemAdapter(Context context, int id, List<MAP_CheckableItem> list) {
		this.items = list;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * The pattern "#0.0" keeps at least one integer digit and exactly one decimal, so half a
	 * kilometre prints as "0.5" rather than ".5".
	 */
	DecimalFormat df = new DecimalFormat("#0.0"); 
	
	@Override
	public View getView(int position,
	    View convertView,
	    ViewGroup parent) {

	  MAP_CheckableItem item = items.get(position);

	  View row = convertView;
	  // A recycled row passed in by the list is reused, and a new row is inflated only when none
	  // is given.
	  if(row == null) {
	    LayoutInflater inflater = (LayoutInflater) parent.getContext()
	        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    row = inflater.inflate(R.layout.locations_list_item, null);
	  }
	    
	  TextView tv = (TextView)row.findViewById(R.id.name);
	  tv.setText(item.getName());
	  
	  TextView tv1 = (TextView)row.findViewById(R.id.address1);
	  tv1.setText(item.getAddress1());
	  tv1.setVisibility(View.VISIBLE);
	  
	  TextView tv2 = (TextView)row.findViewById(R.id.address2);
	  tv2.setText(item.getAddress2());
	  tv2.setVisibility(View.VISIBLE);

	  TextView tvDistance = (TextView)row.findViewById(R.id.distance);
	      	  
	  // Both -1 and any value above 1000000 leave the distance blank. Any other value is divided
	  // by 1000, so 12340 prints as "12.3 km".
	  if ((item.getDistance() == -1) | (item.getDistance() > 1000000))
	  {
		  tvDistance.setText("");
	  } else {
		  tvDistance.setText(df.format(item.getDistance()/1000.0D) + " km" );
	  }
	  
	  return row;
	}
}
