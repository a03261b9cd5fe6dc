/*
 * Form screen for editing one stored car, chosen by the "carNumber" intent extra. On creation it
 * wires the text fields, three date buttons that open date pickers, an insurance spinner and a
 * save button. It then fills them from the JSON stored in private preferences under "myCarData"
 * plus the car number, with all three dates defaulting to today. Picked dates live in nine int
 * fields until a save validates the registration, copies the form into MYDATA_Car, serializes it,
 * commits it, raises a changed flag and closes. The options menu offers deletion of the stored
 * entry instead.
 */
package si.syvidex.phone;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MYDATA_CarData extends ALL_Activity implements AdapterView.OnItemSelectedListener
{
    /**
     * Model edited here; its jsonObject is the text saveResult writes.
     */
    public MYDATA_Car mMyCar;
    /**
     * Suffix of the preferences key, so each car has its own entry "myCarData"+carNumber.
     */
    public String carNumber;
    /**
     * One private preferences file serves reading, saving, deleting and the changed flag; the
     * editor is created once in onCreate and reused for every commit.
     */
    SharedPreferences settings;
    SharedPreferences.Editor editor;

    // UI references.
    private TextView mMyCarRegistrationText;
    private EditText mMyCarRegistrationEditText;
    private TextView mMyCarModelText;
    private EditText mMyCarModelEditText;
    private TextView mMyCarVINNumberText;
    private EditText mMyCarVINNumberEditText;

    private Button mPickDateRegistration;
    private Button mPickDateInspection;
    private Button mPickDateInsurance;

    private TextView mCheckStringErrorTextView;
    private boolean mRealTimeValidation;

    private String mRegistrationId;

    /**
     * Ids passed to showDialog and matched in onCreateDialog, one for each date button.
     */
    static final int REGISTRATION_DATE_DIALOG_ID = 0;
    static final int INSPECTION_DATE_DIALOG_ID = 1;
    static final int INSURANCE_DATE_DIALOG_ID = 2;

    // Dates shown on the date buttons
    private int mYearDNR;
    /**
     * Months in these nine fields are 0-based, as Calendar and DatePicker give them; the display
     * methods add 1.
     */
    private int mMonthDNR;
    private int mDayDNR;
    private int mYearDNI;
    private int mMonthDNI;
    private int mDayDNI;
    private int mYearIDE;
    private int mMonthIDE;
    private int mDayIDE;


    @SuppressLint("NewApi")
    @Override
    public void onCreate (Bundle savedInstanceState)
    {
        super.onCreate (savedInstanceState);
        setContentView (R.layout.mydata_form);

        // Colored status bar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) 
        {
            // setStatusBarColor needs API 21, so this version check is what guards the call that
            // the SuppressLint annotation allows.
            Window window = getWindow();
            window.clearFlags (WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags (WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor (getResources ().getColor (R.color.blue));
        }

        this.settings = getSharedPreferences ("AmzsSettings", Context.MODE_PRIVATE);
        this.editor = settings.edit ();

        // The key built from this extra decides which stored car the form edits.
        carNumber = this.getIntent ().getExtras().getString ("carNumber");
        
        mMyCar = new MYDATA_Car ();

        setHeader ();

        // Set up the form.
        mRealTimeValidation = false;
        // The error text starts hidden; validateInput swaps it with the plain label on each save
        // attempt.
        mCheckStringErrorTextView = (TextView) findViewById(R.id.mycar_registration_error);
        mCheckStringErrorTextView.setVisibility (View.GONE);

        mMyCarRegistrationText = (TextView) findViewById(R.id.mycar_registration_number);
        mMyCarRegistrationEditText = (EditText) findViewById (R.id.mycar_registration_number_edit);
        mMyCarModelText = (TextView) findViewById (R.id.mycar_model);
        mMyCarModelEditText = (EditText) findViewById (R.id.mycar_model_edit);
        mMyCarVINNumberText = (TextView) findViewById(R.id.mycar_VIN_number);
        mMyCarVINNumberEditText = (EditText) findViewById(R.id.mycar_VIN_number_edit);

        // capture our View elements
        mPickDateRegistration = (Button) findViewById (R.id.pickDateRegistration);
        // add a click listener to the button
        mPickDateRegistration.setOnClickListener (new View.OnClickListener () 
        {
            public void onClick (View v) 
            {
                // Managed dialog: the activity calls onCreateDialog only the first time an id is
                // shown and reuses that dialog afterwards.
                showDialog (REGISTRATION_DATE_DIALOG_ID);
            }
        });

        mPickDateInspection = (Button) findViewById (R.id.pickDateInspection);
        // add a click listener to the button
        mPickDateInspection.setOnClickListener (new View.OnClickListener () 
        {
            public void onClick (View v) 
            {
                showDialog (INSPECTION_DATE_DIALOG_ID);
            }
        });

        mPickDateInsurance = (Button) findViewById (R.id.pickDateInsurance);
        // add a click listener to the button
        mPickDateInsurance.setOnClickListener(new View.OnClickListener () 
        {
            public void onClick (View v) 
            {
                showDialog (INSURANCE_DATE_DIALOG_ID);
            }
        });

        // Choices come from a string-array resource; the selected position, not its text, is what
        // gets stored.
        spinnerInsurance = (Spinner) findViewById (R.id.insurance_company_spinner);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource (this, 
                R.array.mycar_insurance_company_array, 
                R.layout.mydata_spinner
                );
        adapter.setDropDownViewResource (android.R.layout.simple_spinner_dropdown_item);
        spinnerInsurance.setAdapter (adapter);
        spinnerInsurance.setOnItemSelectedListener (this);

        // "SAVE DATA" button
        LinearLayout saveMemberDataButton = (LinearLayout) findViewById (R.id.save_mycar_button);
        saveMemberDataButton.setOnClickListener (new View.OnClickListener () 
        {
            @Override
            public void onClick (View v) 
            {
                trySaveMyCarData ();
            }
        });

        
        // Set existing data...
        tryReadMyCarData ();

        // display the current date (this method is below)
        updateDisplay_DNR ();
        // These updates run after tryReadMyCarData, so the buttons show stored dates or today's
        // and not the fields' initial zeros.
        updateDisplay_DNI ();
        updateDisplay_IDE ();
    } 

    /**
     * Assigned in onCreate before tryReadMyCarData calls setSelection on it.
     */
    Spinner spinnerInsurance;

    
    
    @Override
    protected void setHeader ()
    {
        super.setHeader ();
    }

    // updates the date in the TextView
    private void updateDisplay_DNR ()
    {
        // Day-month-year with dashes and the month shifted up by one: mDayDNR 5 and mMonthDNR 2
        // show "5-3-<year> ", unlike the dotted format MYDATA_Car prints.
        mPickDateRegistration.setText (
                new StringBuilder ()
                .append (mDayDNR).append ("-")
                .append (mMonthDNR + 1).append ("-")
                .append (mYearDNR).append (" "));
    }

   // updates the date in the TextView
    private void updateDisplay_DNI ()
    {
        mPickDateInspection.setText (
                new StringBuilder ()
                .append (mDayDNI).append ("-")
                .append (mMonthDNI + 1).append ("-")
                .append (mYearDNI).append (" "));
    }

   // updates the date in the TextView
    private void updateDisplay_IDE ()
    {
        mPickDateInsurance.setText (
                new StringBuilder ()
                .append (mDayIDE).append ("-")
                .append (mMonthIDE + 1).append ("-")
                .append (mYearIDE).append (" "));
    }

    // the callbacks received when the user "sets" the date in the dialog
    private DatePickerDialog.OnDateSetListener mDateSetListener1 =
        new DatePickerDialog.OnDateSetListener () 
    {
        // Stores the picker's 0-based month unchanged, keeping the fields in Calendar numbering;
        // nothing is saved until the save button is pressed.
        public void onDateSet (DatePicker view, int year, 
            int monthOfYear, int dayOfMonth) 
        {
            mYearDNR = year;
            mMonthDNR = monthOfYear;
            mDayDNR = dayOfMonth;
            updateDisplay_DNR ();
        }
    };

    private DatePickerDialog.OnDateSetListener mDateSetListener2 =
        new DatePickerDialog.OnDateSetListener () 
    {
        // Same as the registration listener, for the inspection fields and button.
        public void onDateSet (DatePicker view, int year, 
            int monthOfYear, int dayOfMonth) 
        {
            mYearDNI = year;
            mMonthDNI = monthOfYear;
            mDayDNI = dayOfMonth;
            updateDisplay_DNI ();
        }
    };

    private DatePickerDialog.OnDateSetListener mDateSetListener3 =
        new DatePickerDialog.OnDateSetListener () 
    {
        // Same as the registration listener, for the insurance expiry fields and button.
        public void onDateSet (DatePicker view, int year, 
            int monthOfYear, int dayOfMonth) 
        {
            mYearIDE = year;
            mMonthIDE = monthOfYear;
            mDayIDE = dayOfMonth;
            updateDisplay_IDE ();
        }
    };

    // the dialog factory method for our possible dialogs
    @Override
    protected Dialog onCreateDialog (int id) 
    {
        // Any id other than the three constants returns null.
        DatePickerDialog dialog = null;
        switch (id) 
        {
        case REGISTRATION_DATE_DIALOG_ID:
            // The fields set the initial date only at first show, because the activity keeps this
            // dialog and it keeps the last picked date.
            dialog = new DatePickerDialog (
                this,
                mDateSetListener1,
                mYearDNR, mMonthDNR, mDayDNR);
            break;
        case INSPECTION_DATE_DIALOG_ID:
            dialog = new DatePickerDialog (
                this,
                mDateSetListener2,
                mYearDNI, mMonthDNI, mDayDNI);
            break;
        case INSURANCE_DATE_DIALOG_ID:
            dialog = new DatePickerDialog (
                    this,
                    mDateSetListener3,
                    mYearIDE, mMonthIDE, mDayIDE);
            break;
        }
        return dialog;
    }
    
    /**
     * Attempts to save data or present error messages if there are validation issues.
     */
    public void trySaveMyCarData ()
    {
        // Always show reasons of validation errors from now on.
        mRealTimeValidation = true;

        // Call validateInput to check for validation errors
        if (validateInput ()) 
        {
            // Get data from user interface
            mMyCar.setRegistrationNumber (mMyCarRegistrationEditText.getText ().toString ().trim ());
            mMyCar.setModelDescription (mMyCarModelEditText.getText ().toString ().trim ());
            mMyCar.setVINNumber (mMyCarVINNumberEditText.getText ().toString ());
            // Dates come from the picker-backed int fields, not from the button text.
            mMyCar.setDateNextRegistraton (mYearDNR, mMonthDNR, mDayDNR);
            mMyCar.setDateNextInspection (mYearDNI, mMonthDNI, mDayDNI);
            // Stores the spinner position; tryReadMyCarData later hands this same number back to
            // setSelection.
            mMyCar.setInsurance (spinnerInsurance.getSelectedItemPosition ());
            mMyCar.setInsuranceDateExpiry (mYearIDE, mMonthIDE, mDayIDE);

            // saveData has to rebuild jsonObject's "myCar" entry before saveResult serializes it.
            // The flag and finish happen only when both succeed; otherwise the form stays open.
            if (mMyCar.saveData ())
            {
                if (saveResult ())
                {
                    setMyCarDataChanged ();
                    finish ();
                }
            }
        }
    }

    /**
     * Reads stored data of this car and sets it to the user interface.
     */
    public void tryReadMyCarData ()
    {
        // Any exception below is caught and ignored, leaving the form with whatever was set before
        // it.
        try 
        {
            // Set current date...
            Calendar c = Calendar.getInstance ();

            // Today's date is the default for all three pickers; it is overwritten below only when
            // the stored JSON is read in full.
            mYearDNR = c.get (Calendar.YEAR);
            mMonthDNR = c.get (Calendar.MONTH);
            mDayDNR = c.get (Calendar.DAY_OF_MONTH);
            mYearDNI = c.get (Calendar.YEAR);
            mMonthDNI = c.get (Calendar.MONTH);
            mDayDNI = c.get (Calendar.DAY_OF_MONTH);
            mYearIDE = c.get (Calendar.YEAR);
            mMonthIDE = c.get (Calendar.MONTH);
            mDayIDE = c.get (Calendar.DAY_OF_MONTH);

            // Read JSON and set data to user interface
            String jsonString = settings.getString ("myCarData"+carNumber, null);
            // A null means no entry for this car yet, so the fields stay empty and the dates stay
            // today's.
            if (jsonString != null) 
            {
                // On false nothing is copied to the form, although mMyCar may already hold some of
                // the values read.
                if (mMyCar.getJSONData (jsonString))       
                {
                    mMyCarRegistrationEditText.setText (mMyCar.getRegistrationNumber ());
                    mMyCarModelEditText.setText (mMyCar.getModelDescription ());
                    mMyCarVINNumberEditText.setText (mMyCar.getVINNumber ());
                    mYearDNR = mMyCar.getDateNextRegistraton_Year ();
                    mMonthDNR = mMyCar.getDateNextRegistraton_Month ();
                    mDayDNR = mMyCar.getDateNextRegistraton_Day ();
                    mYearDNI = mMyCar.getDateNextInspection_Year ();
                    mMonthDNI = mMyCar.getDateNextInspection_Month ();
                    mDayDNI = mMyCar.getDateNextInspection_Day ();
                    // Relies on spinnerInsurance being set up already, which onCreate does before
                    // calling this method.
                    spinnerInsurance.setSelection (mMyCar.getInsuranceSelection ());
                    mYearIDE = mMyCar.getInsuranceDateExpiry_Year ();
                    mMonthIDE = mMyCar.getInsuranceDateExpiry_Month ();
                    mDayIDE = mMyCar.getInsuranceDateExpiry_Day ();
                }
            }
        } 
        catch (Exception e) 
        {
            
        }
    }
    
    // SAVE data in SharedPreferences
    public boolean saveResult ()
    {
        boolean result = false;

        try 
        {
            // The stored text is the whole jsonObject: the constructor's top-level defaults plus
            // the "myCar" entry that getJSONData reads.
            editor.putString ("myCarData"+carNumber, mMyCar.jsonObject.toString ());
            editor.commit ();
            // The result shows only that no exception was thrown; commit's own return value does
            // not affect it.
            result = true;
        } catch (Exception e) {}
        return result;
    }

    @Override
    public boolean onPrepareOptionsMenu (Menu menu)
    {
        super.onPrepareOptionsMenu (menu);

        // Looks up the item with id prefs and retitles it as this screen's delete action, which
        // onOptionsItemSelected handles.
        MenuItem item = menu.findItem (R.id.prefs);
        item.setTitle ("Pobriši vozilo iz seznama");
        item.setVisible (true);
        item.setEnabled (true);
		return true;
    }

    // Delete stored data of this car
    @Override
    public boolean onOptionsItemSelected (MenuItem item)
    {
        boolean result = false;
        switch (item.getItemId ()) 
        {
        case R.id.prefs:
            // Removes only this car's entry, then raises the changed flag and closes, the same
            // ending as a successful save.
            editor.remove ("myCarData"+carNumber);
            editor.commit ();
            setMyCarDataChanged ();
            finish ();
            
            result = true;
            break;
        default:
            result = super.onOptionsItemSelected (item);
        }
        return result;
    }

    /**
     * Validates the user input and shows error messages if there is any invalid data.
     */
    private boolean validateInput ()
    {
        boolean hasErrors = false;

        // Check registration
        mRegistrationId = mMyCarRegistrationEditText.getText ().toString ().trim ();

        // Two uppercase letters followed by 3 to 6 uppercase letters or digits, 5 to 8 characters
        // in all: "AB12C" passes, "ab12c" fails on case and "AB12" is too short. The input was
        // trimmed above, so outer spaces do not cause a failure.
        Pattern p = Pattern.compile ("^[A-Z]{2}[A-Z0-9]{3,6}$"); 
        Matcher m = p.matcher (mRegistrationId);

        if (!m.matches ()) 
        {
            // On failure the label gives way to the error text and the field gets the error
            // background; the else branch restores both, so repeated attempts toggle back
            // correctly.
            mMyCarRegistrationText.setVisibility (View.GONE);
            mCheckStringErrorTextView.setVisibility (View.VISIBLE);
            mMyCarRegistrationEditText.setBackgroundResource (R.drawable.mydata_form_error);
            hasErrors = true;
        } 
        else 
        {
            mMyCarRegistrationText.setVisibility (View.VISIBLE);
            mCheckStringErrorTextView.setVisibility (View.GONE);
            mMyCarRegistrationEditText.setBackgroundResource (R.drawable.mydata_form);
        }
        
        return !hasErrors;
    }

    /**
     * Left empty because the spinner position is read only when saving.
     */
    public void onItemSelected (AdapterView<?> parent, View view, int pos, long id)
    {
	} // onItemSelected
	   
    public void onNothingSelected (AdapterView<?> parent)
    {
	} //onNothingSelected

	/**
	 * Writes 1 under the key held in MYDATA_Main.myCarsDataStatus in the same preferences file;
	 * called after both a save and a delete.
	 */
	void setMyCarDataChanged ()
	{
        editor.putInt (MYDATA_Main.myCarsDataStatus, 1);
        editor.commit ();
	}
}
