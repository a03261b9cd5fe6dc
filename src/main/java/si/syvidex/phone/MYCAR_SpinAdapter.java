/*
 * Shows a list of MYDATA_Car entries in a spinner, with registration number and model description
 * in upper case. The closed spinner uses the spinner layout and the dropdown rows use spinner1
 * with its image hidden. Both reuse a recycled view when one is passed in.
 */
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

public class MYCAR_SpinAdapter extends BaseAdapter implements SpinnerAdapter {
    /**
     * The adapter reads the caller's list directly rather than a copy; the constructor's context
     * and resource id are not kept.
     */
    private final List<MYDATA_Car> items;

    public MYCAR_SpinAdapter(Context context, int textViewResourceId, List<MYDATA_Car> objects) {
        this.items = objects;
    }

    @Override
    public int getCount(){
        return items.size();
    }

    @Override
    public Object getItem(int position){
        return items.get(position);
    }

    @Override
    public long getItemId(int position){
        // Ids are the positions, so an entry's id changes when items before it are added or
        // removed.
        return position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	MYDATA_Car auto = items.get(position);   
       
    	 // A recycled view is reused as it is and only its texts are reset, so the layout must
    	 // contain textView1 and textView2.
    	 if (convertView == null) {
    		 LayoutInflater inflater = (LayoutInflater)parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.spinner, null);
        }
        
         TextView txtHeader = (TextView) convertView.findViewById(R.id.textView1);
         txtHeader.setText(auto.getRegistrationNumber().toUpperCase());
        
         TextView txtValue = (TextView) convertView.findViewById(R.id.textView2);
         txtValue.setText(auto.getModelDescription().toUpperCase());
        
         txtValue.setVisibility(View.VISIBLE);
         
         return convertView;
     }
    
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
    	MYDATA_Car auto = items.get(position);        
        if (convertView == null) {
        	LayoutInflater inflater = (LayoutInflater)parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
        	convertView = inflater.inflate(R.layout.spinner1, null);
        }
        
        TextView txtHeader = (TextView) convertView.findViewById(R.id.textView1);
        txtHeader.setText(auto.getRegistrationNumber().toUpperCase());
       
        TextView txtValue = (TextView) convertView.findViewById(R.id.textView2);
        txtValue.setText(auto.getModelDescription().toUpperCase());
       
        txtValue.setVisibility(View.VISIBLE);
        
        ImageView imgIcon = (ImageView) convertView.findViewById(R.id.img);
        // The dropdown hides the icon on every bind, including rows built from recycled views.
        imgIcon.setVisibility(View.GONE);
        
        return convertView;
    }
}
