/*
 * Collects a membership purchase choice: a category, a payment type and a club, each picked from a
 * hardcoded list, plus acceptance of the conditions. Tapping a row calls its setList method, which
 * rebuilds that list's entries and shows it together with the clicker button. Choosing an entry
 * stores it in category, payment or club, shows it in the row, and hides the list and clicker;
 * tapping clicker hides all three lists. The continue button calls dismiss, which goes on only
 * once conditionsAccepted is true.
 */
package si.syvidex.phone;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class BuyMembership extends Activity {

	int phoneNumber = 0;
	int countryCode = 386;
	int countryCodeNumbers = 5;
	Context con;
	ArrayList<EditText> editList = null;
	/**
	 * True only while the check shows "Q"; dismiss reads it to decide whether the user may
	 * continue.
	 */
	boolean conditionsAccepted = false;
	TextView buy_membership_conditions_check;
	TextView buy_membership_category;
	TextView buy_membership_payment_type;
	TextView buy_membership_club;

	/**
	 * Chosen values, empty until the user picks an entry from the matching list; each later pick
	 * overwrites the earlier one.
	 */
	String category = "";
	String payment = "";
	String club = "";

	RelativeLayout buy_membership_category_layout;
	RelativeLayout buy_membership_payment_type_layout;
	RelativeLayout buy_membership_club_layout;
	
	View focusedView;
	InputMethodManager imm;

	@SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.buy_membership);
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
		    Window window = this.getWindow();
		    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		    window.setStatusBarColor(this.getResources().getColor(R.color.gold));
		}
		
		// Kept for the item listeners, which read colours through it after onCreate has returned.
		con = this.getBaseContext();

		RelativeLayout back_header_layout = (RelativeLayout) findViewById(R.id.back_header_layout);
		back_header_layout.setVisibility(View.VISIBLE);
		// Back only finishes this screen, while the cancel icon below returns to Traffic_flow.
		back_header_layout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {			
				finish();

			}
		});
		
		ImageView cancel_header = (ImageView) findViewById(R.id.cancel_header);
		cancel_header.setVisibility(View.VISIBLE);
		cancel_header.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {			
				Intent intent = new Intent(getApplicationContext(), Traffic_flow.class);
	    		// CLEAR_TOP finishes the activities above an existing Traffic_flow in the task,
	    		// this screen included, and brings it forward; if none exists, a new one is
	    		// started.
	    		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    		startActivity(intent);

			}
		});
		
		TextView icone_header = (TextView) findViewById(R.id.icone_header);
		icone_header.setVisibility(View.VISIBLE);
		Typeface typeFace = Typeface.createFromAsset(getAssets(),"fonts/icones.ttf");
		icone_header.setTypeface(typeFace);
		// The letter picks a glyph from the icon font set on the line above, so it shows as a
		// symbol.
		icone_header.setText("l");
		
		
		TextView text_header = (TextView) findViewById(R.id.text_header);
		text_header.setVisibility(View.VISIBLE);
		text_header.setText(getString(R.string.settnigs_membership_title));
				
		buy_membership_conditions_check = (TextView)findViewById(R.id.buy_membership_conditions_check);
		// Uses the same icon font, so the letters P and Q show as glyphs for the unaccepted and
		// accepted states.
		buy_membership_conditions_check.setTypeface(typeFace);
		// "P" is the unaccepted state. handleConditionsClick switches between "P" and "Q" and must keep
		// conditionsAccepted in step with the shown letter.
		buy_membership_conditions_check.setText("P");		
		
		LinearLayout buy_membership_conditions = (LinearLayout)findViewById(R.id.buy_membership_conditions);		
		buy_membership_conditions.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				handleConditionsClick();				
			}
		});
		
		TextView buy_membership_continue = (TextView) findViewById(R.id.buy_membership_continue);		
		buy_membership_continue.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {				
				dismiss();
			}
		});		
		
		// Array order fixes each entry's index, which the list entries map back to; the trailing
		// comma after the last club is legal Java and adds no empty entry.
		categorys = new String[] { "Osnovno članstvo", "Članstvo PLUS", 
				"Osnovno članstvo - družinsko", "Članstvo PLUS - družinsko", "Član invalid", "AMZS START"};
		payments = new String[] { "Moneta", "Plačilni nalog", "Darilni bon","AMZS račun pri banki Sberbank"};
		clubs = new String[] { "AK OLIMPIJA Ljubljana", "AMD BELA KRAJINA Črnomelj", "AMD Bled", "AMD Bohinj",
				"AMD BORIS KIDRIČ Maribor", "AMD Brežice", "AMD Cerklje", "AMD Divača", "AMD Domžale", "AMD Dravograd",
				"AMD FRANC GALUN Kidričevo", "AMD GORICA Nova Gorica", "AMD Gornja Radgona", "AMD Hrastnik",
				"AMD Izlake", "AMD Izola", "AMD Jesenice", "AMD Kamnik", "AMD Kočevje", "AMD Kostanjevica na Krki",
				"AMD Kranj", "AMD Križevci pri Ljutomeru", "AMD Krško", "AMD L. L. BOGNAR Cerknica", "AMD Laško",
				"AMD Lenart", "AMD Lendava", "AMD Litija", "AMD Ljutomer", "AMD Logatec", "AMD Lukovica",
				"AMD Maribor", "AMD Markovci", "AMD MOSTE Ljubljana", "AMD MTT Maribor", "AMD Novo mesto",
				"AMD Orehova vas", "AMD Ormož", "AMD Podnart", "AMD POHORJE Hoče", "AMD Poljčane", "AMD Postojna",
				"AMD Ptuj", "AMD Radeče", "AMD Radlje ob Dravi", "AMD Radovljica", "AMD Ribnica", "AMD Sevnica",
				"AMD Slovenija avto", "AMD Slovenj Gradec", "AMD Slovenska Bistrica", "AMD Slovenske Konjice",
				"AMD Š. KOVAČ Murska Sobota", "AMD ŠALEŠKA DOLINA Velenje", "AMD Šenčur", "AMD Šentvid pri Stični",
				"AMD Škofja Loka", "AMD ŠLANDER Celje", "AMD Šmartno ob Paki", "AMD TAM Maribor", "AMD Tolmin",
				"AMD Trbovlje", "AMD Trebnje", "AMD Tržič", "AMD Velenje", "AMD Zagorje ob Savi", "AMD ZVEZDA Ljubljana",
				"AMD Železniki", "AMD Žiri", "AMD Žirovnica", "AMŠD Radenci", "AMTK Koper", "AMTK Ljubljana", "AMTK Velenje", };

		// All three lists start hidden and appear only after their row is tapped.
		category_list = (LinearLayout) findViewById(R.id.category_list);
		category_list.setVisibility(View.GONE);
		payment_list = (LinearLayout) findViewById(R.id.payment_list);		
		payment_list.setVisibility(View.GONE);
		club_list = (LinearLayout) findViewById(R.id.club_list);
		club_list.setVisibility(View.GONE);

		buy_membership_category = (TextView) findViewById(R.id.buy_membership_category);
		buy_membership_payment_type = (TextView) findViewById(R.id.buy_membership_payment_type);
		buy_membership_club = (TextView) findViewById(R.id.buy_membership_club);

		// Shown by every setList method and hidden again by any pick or by its own tap, so it is
		// visible while a list is open.
		clicker = (Button) findViewById(R.id.clicker);
		clicker.setVisibility(View.GONE);
		clicker.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Hides all three lists at once, since the clicker has no record of which one is
				// open.
				category_list.setVisibility(View.GONE);
				payment_list.setVisibility(View.GONE);
				club_list.setVisibility(View.GONE);
				clicker.setVisibility(View.GONE);

			}
		});

		buy_membership_category_layout = (RelativeLayout) findViewById(R.id.buy_membership_category_layout);
		buy_membership_category_layout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The list is rebuilt on every tap before it is shown; setListCategory clears it
				// first, so entries do not pile up.
				setListCategory();
				category_list.setVisibility(View.VISIBLE);

			}
		});
		
		buy_membership_club_layout = (RelativeLayout) findViewById(R.id.buy_membership_club_layout);
		buy_membership_club_layout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setListClub();
				club_list.setVisibility(View.VISIBLE);

			}
		});
		
		buy_membership_payment_type_layout = (RelativeLayout) findViewById(R.id.buy_membership_payment_type_layout);
		buy_membership_payment_type_layout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setListPayment();
				payment_list.setVisibility(View.VISIBLE);

			}
		});
	
	}

	String[] categorys;
	String[] payments;
	String[] clubs;
	Button clicker;



	LinearLayout category_list;
	LinearLayout payment_list;
	LinearLayout club_list;
	
	
	/**
	 * Fills club_list with one entry per club and shows clicker; it runs on each tap of the club
	 * row, and removeAllViews drops the previous entries.
	 */
	private void setListClub (){
		club_list.removeAllViews();
		clicker.setVisibility(View.VISIBLE);
		
		for (int i = 0; i < clubs.length; i++) {
			final TextView valueTV = new TextView(this);
			valueTV.setText(clubs[i]);
			// The id is the array index plus 100, and the listener subtracts 100 again: the third
			// club gets id 102 and maps back to clubs[2].
			valueTV.setId(i + 100);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(4, 2, 4, 2);
			// The first entry gets a top margin of 4 and the last a bottom margin of 4, the rest
			// 2; with a single entry the second check wins, giving top 2 and bottom 4.
			if (i == 0) {
				layoutParams.setMargins(4, 4, 4, 2);
			}
			if (i == clubs.length - 1) {
				layoutParams.setMargins(4, 2, 4, 4);
			}

			valueTV.setLayoutParams(layoutParams);
			valueTV.setTextColor(getResources().getColor(R.color.blue));
			valueTV.setTextSize(18);
			valueTV.setTypeface(null, Typeface.BOLD);
			valueTV.setPadding(15, 15, 15, 15);
			valueTV.setBackgroundResource(R.drawable.button_white_white);
			valueTV.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					club_list.setVisibility(View.GONE);
					// Reads the id of its own captured view rather than looking views up, so the
					// same ids reused in the other two lists do not clash.
					club = clubs[valueTV.getId() - 100];
					buy_membership_club.setText(club);
					buy_membership_club.setTextColor(con.getResources().getColor(R.color.blue));

					clicker.setVisibility(View.GONE);
				}
			});
			club_list.addView(valueTV);
		}	
		
	}
	
	/**
	 * Same build as setListClub over the six categories, giving ids 100 to 105.
	 */
	private void setListCategory() {
		category_list.removeAllViews();
		clicker.setVisibility(View.VISIBLE);
		
		for (int i = 0; i < categorys.length; i++) {
			final TextView valueTV = new TextView(this);
			valueTV.setText(categorys[i]);
			valueTV.setId(i + 100);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(4, 2, 4, 2);
			if (i == 0) {
				layoutParams.setMargins(4, 4, 4, 2);
			}
			if (i == categorys.length - 1) {
				layoutParams.setMargins(4, 2, 4, 4);
			}

			valueTV.setLayoutParams(layoutParams);
			valueTV.setTextColor(getResources().getColor(R.color.blue));
			valueTV.setTextSize(18);
			valueTV.setTypeface(null, Typeface.BOLD);
			valueTV.setPadding(15, 15, 15, 15);
			valueTV.setBackgroundResource(R.drawable.button_white_white);
			valueTV.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					category_list.setVisibility(View.GONE);
					category = categorys[valueTV.getId() - 100];
					buy_membership_category.setText(category);
					buy_membership_category.setTextColor(con.getResources().getColor(R.color.blue));

					clicker.setVisibility(View.GONE);
				}
			});
			category_list.addView(valueTV);
		}	
	}
	
	/**
	 * Same build over the four payment types, with ids 100 to 103; picking one stores it in
	 * payment.
	 */
	private void setListPayment() {
		payment_list.removeAllViews();
		clicker.setVisibility(View.VISIBLE);
		
		for (int i = 0; i < payments.length; i++) {
			final TextView valueTV = new TextView(this);
			valueTV.setText(payments[i]);
			valueTV.setId(i + 100);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(4, 2, 4, 2);
			if (i == 0) {
				layoutParams.setMargins(4, 4, 4, 2);
			}
			if (i == payments.length - 1) {
				layoutParams.setMargins(4, 2, 4, 4);
			}

			valueTV.setLayoutParams(layoutParams);
			valueTV.setTextColor(getResources().getColor(R.color.blue));
			valueTV.setTextSize(18);
			valueTV.setTypeface(null, Typeface.BOLD);
			valueTV.setPadding(15, 15, 15, 15);
			valueTV.setBackgroundResource(R.drawable.button_white_white);
			valueTV.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					payment_list.setVisibility(View.GONE);
					payment = payments[valueTV.getId() - 100];
					buy_membership_payment_type.setText(payment);
					buy_membership_payment_type.setTextColor(con.getResources().getColor(R.color.blue));

					clicker.setVisibility(View.GONE);
				}
			});
			payment_list.addView(valueTV);
		}	
	}
	
	
		
	private void handleConditionsClick() {
		// The shown letter, not the flag, decides the new state: "Q" turns to "P" and unaccepted,
		// and anything else, including the initial "P", turns to "Q" and accepted.
		if ("Q".equals(buy_membership_conditions_check.getText().toString())) {
			buy_membership_conditions_check.setText("P");
			conditionsAccepted = false;
		} else {
			buy_membership_conditions_check.setText("Q");
			conditionsAccepted = true;
		}
	}
	
	/**
	 * Gate for the continue button: without accepted conditions it shows a long toast and stays on
	 * the form.
	 */
	private void dismiss() {
		if (!conditionsAccepted) {
			Toast.makeText(getApplicationContext(), "Za nadaljevanje se je potrebno strinjati s pogoji spletne včlanitve in Splošnimi pogoji članstva AMZS.", Toast.LENGTH_LONG).show();
		}
		else  {
			// Loading opens at once; 2000 ms later Traffic_flow starts with CLEAR_TOP, from a
			// Handler made on the UI thread, so the runnable runs there.
			Intent loadingIntent = new Intent(this, Loading.class);			
			startActivity(loadingIntent);
						
			Handler handler = new Handler();		
		    handler.postDelayed(new Runnable() {
		    public void run() {    
		    	
		    	Intent intent = new Intent(getApplicationContext(), Traffic_flow.class);
	    		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    		startActivity(intent);
		    	
		     }
		    }, 2000);
			
		}
	}
}
