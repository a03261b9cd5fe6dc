/*
 * Lets the user enter or correct an email address, prefilled from shared preferences under the key
 * held in MENU_Main.userEmail. Accept saves the address only if it matches Android's email
 * pattern, then returns RESULT_FIRST_USER. Reject returns RESULT_CANCELED without saving.
 */
package si.syvidex.phone;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

public class ALL_EnterEmail  extends Activity {

	String enteredEmail;
	private EditText emailText;
	
	@Override
  	@SuppressLint("NewApi")
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.all_enter_email);
    	
    	SharedPreferences settings = getSharedPreferences("AmzsSettings", MODE_PRIVATE);
    	// Empty when no address was saved yet, which leaves the field blank.
    	enteredEmail = settings.getString(MENU_Main.userEmail, "");
    	emailText = (EditText) findViewById(R.id.email_enter);
    	emailText.setText(enteredEmail);
    	
    	LinearLayout accept = (LinearLayout) findViewById(R.id.accept);
    	accept.setOnClickListener(new OnClickListener() {
	    	public void onClick(View v){
	    		enteredEmail = emailText.getText().toString();
	    		// An empty field fails this pattern, so it shows the reject message instead of
	    		// saving.
	    		if(Patterns.EMAIL_ADDRESS.matcher(enteredEmail).matches()){
	    		
	    		SharedPreferences settings = getSharedPreferences("AmzsSettings", MODE_PRIVATE);
	    		SharedPreferences.Editor editor = settings.edit();
	    		editor.putString(MENU_Main.userEmail, enteredEmail);
	    		editor.commit();
	    		setResult(RESULT_FIRST_USER);
	    		finish();	
	    		}else{
	    			// The activity stays open on invalid input so the user can correct it.
	    			Toast.makeText(ALL_EnterEmail.this, R.string.all_enter_email_reject_message, Toast.LENGTH_LONG).show();
	    		}
	    	  }
	    });
    	
    	LinearLayout reject = (LinearLayout) findViewById(R.id.reject);
    	reject.setOnClickListener(new OnClickListener() {
	    	public void onClick(View v){
	    		setResult(RESULT_CANCELED);
	    		finish();	
	    	  }
	    });
    	
    	
    }
	
}
