/*
 * Supplies a list of MYDATA_Car records to a list view, one row per car, with the registration
 * number as the header and the model as the value. The list is held by reference, so each call
 * reads its current contents.
 */
package si.syvidex.phone;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class MYDATA_CarAdapter extends BaseAdapter
{
	private final List<MYDATA_Car> items;

	public MYDATA_CarAdapter (Context context, int textViewResourceId, List<MYDATA_Car> items)
	{
		super ();
		this.items = items;
	}

	@Override
	public int getCount ()
	{
		return this.items.size ();
	}

	@Override
	public Object getItem (int position)
	{
		return this.items.get (position);
	}

	@Override
	public long getItemId (int position)
	{
		// The row id is the position itself, so ids shift when the list is reordered.
		return position;
	}

	@Override
	public View getView (int position, View convertView, ViewGroup parent)
	{
		MYDATA_Car item = items.get (position);
		View itemView;
		
		// A recycled row is reused when one is given and a row is inflated only otherwise, so both
		// texts below are set on every call to overwrite whatever the recycled row showed.
		if (convertView == null)
		{
			// Get layout from Xml-file and list row
			itemView = ((LayoutInflater) parent.getContext ().getSystemService (Context.LAYOUT_INFLATER_SERVICE))
					.inflate (R.layout.call_car_list_item, null);
		}
		else
		{
			itemView = convertView;
		}

		final TextView txtHeader = (TextView) itemView.findViewById(R.id.headerText);
		txtHeader.setText (item.getRegistrationNumber ());

		final TextView txtValue = (TextView) itemView.findViewById(R.id.valueText);
		txtValue.setText (item.getModelDescription ());

		txtValue.setVisibility (View.VISIBLE);


		return itemView;
	}
}
