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
 * Adapter that feeds the benefit group and partner lists with BENEFITS_Item rows. It keeps the
 * caller's own list, so the caller can clear and refill it and call notifyDataSetChanged.
 *
 * Each row shows the item's header text (as HTML) and its image. The value text is a code
 * (group or partner key), not shown.
 */
public class BENEFITS_ItemAdapter extends BaseAdapter {

	private final List<BENEFITS_Item> items;

	/**
	 * @param context Context within which this Adapter is to be used.
	 * @param itemResId id passed by the callers; each row uses benefits_lv_list_item.
	 * @param items BENEFITS_Item list containing the items of the list.
	 */
	public BENEFITS_ItemAdapter(Context context, int itemResId, final List<BENEFITS_Item> items) {
		this.items = items;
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BENEFITS_Item item = items.get(position);

		View lay;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater)
				parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			lay = inflater.inflate(R.layout.benefits_lv_list_item, null);
		} else {
			lay = convertView;
		}

		TextView txtName = (TextView) lay.findViewById(R.id.headerText);
		txtName.setText(Html.fromHtml(item.getHeaderText()));
		ImageView img = (ImageView) lay.findViewById(R.id.img);
		img.setImageResource(item.getImageId());

		return lay;
	}
}
