/*
 * Activity that collects a member number plus either a surname or, in company mode, a registration
 * string, validates them with regular expressions and looks the member up over SOAP on a worker
 * thread. onCreate restores saved values from the "AmzsSettings" preferences and wires a shared
 * TextWatcher that re-validates only after the first submit. It also wires a spinner that switches
 * between person and company mode. The save button runs tryPostMemberData, which validates, stores
 * the phone number, then starts the member lookup and a separate SOAP_KodaGluhi check, each of
 * which posts a Runnable to a main-thread Handler. A successful lookup saves the result and opens
 * MEMBER_MainData; a failed one shows a wrong-combination message. If the device is offline at
 * start, only an alert is shown and confirming it finishes the activity.
 */
package si.syvidex.phone;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Element;

public class MEMBER_MainForm extends ALL_Activity implements AdapterView.OnItemSelectedListener
{

    /**
     * Created while the activity is constructed on the main thread, so runnables posted here from
     * the lookup thread run on the UI thread.
     */
    final Handler mHandler = new Handler();
    /**
     * Stays null when the form was opened offline, because onCreate then skips creating it.
     */
    private Dialog mProgressDialog;
    private SOAP_Member_new mMemberSoapClient;
    private SOAP_KodaGluhi mKodaGluhiSoapClient;
    /**
     * False until the first submit, so typing before that shows no errors; a person/company switch
     * sets it back to false.
     */
    private boolean mRealTimeValidation;
    /**
     * Chooses which check string is validated and sent: registration when true, surname when
     * false.
     */
    private boolean mIsCompany;
    private TextView mMemberIdText;
    private TextView mMemberSurnameText;
    private TextView mMemberIdErrorTextView;
    private TextView mCheckStringErrorTextView;
    private TextView mMemberPhoneErrorTextView;
    private TextView mWrongCombinationTextView;
    private EditText mMemberIdEditText;
    private EditText mLastnameEditText;
    private EditText mRegistrationEditText1;
    private EditText mMemberPhoneEditText;
    Element soapData;
    /**
     * mRegistrationId, mMemberId and mLastname are written by validateInput on the UI thread and
     * then read by the lookup thread.
     */
    private String mRegistrationId;
    private String mMemberId;
    private String mLastname;


    /**
     * setStatusBarColor needs API 21, and the call below is guarded by a Lollipop version check.
     */
    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.member_form);

		/*
         *  Barva zgornjega statusbara pri uporabi na napravah z OS Lollipop ali novejši
		 */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.blue));
        }
        // Holds the saved member number, check string and company flag; the phone number is
        // written elsewhere, to the default shared preferences.
        final SharedPreferences settings = getSharedPreferences("AmzsSettings", MODE_PRIVATE);

        setHeader();

        this.mRealTimeValidation = false;

        //Notranje Komponente
        this.mMemberIdErrorTextView = (TextView)this.findViewById(R.id.member_id_error_textview);
        this.mMemberPhoneErrorTextView = (TextView)this.findViewById(R.id.member_phone_error_textview);
        this.mCheckStringErrorTextView = (TextView)this.findViewById(R.id.validation_error_textview);
        this.mWrongCombinationTextView = (TextView)this.findViewById(R.id.wrong_combination);
        this.mMemberIdErrorTextView.setVisibility(View.GONE);
        this.mMemberPhoneErrorTextView.setVisibility(View.GONE);
        this.mCheckStringErrorTextView.setVisibility(View.GONE);

        // When offline, only the error labels are looked up and the other view fields stay null.
        // The alert's OK button then finishes the activity.
        if(!isOnline())
        {
            activateInternetConnection(true);
        }
        else
        {
            //Notranje komponente
            this.mMemberIdText = (TextView)this.findViewById(R.id.member_id_textview);
            this.mMemberSurnameText = (TextView)this.findViewById(R.id.member_check_textview);

            this.mMemberIdEditText = (EditText)this.findViewById(R.id.member_id_edit_text);
            this.mMemberPhoneEditText = (EditText)this.findViewById(R.id.member_phone_edit_text);
            this.mLastnameEditText = (EditText)this.findViewById(R.id.validation_edit_text);
            this.mRegistrationEditText1 = (EditText)this.findViewById(R.id.registration_edit_text1);

            // Change handling for updating the live form validation
            TextWatcher tw = new TextWatcher()
            {
                @Override
                public void afterTextChanged(Editable s)
                {
                    // One watcher is shared by the member, surname and registration fields, and it
                    // validates only after tryPostMemberData has enabled live validation.
                    if (mRealTimeValidation)
                        validateInput();
                };

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after)
                {}

                @Override
                public void onTextChanged(CharSequence s, int start,
                                          int before, int count)
                {}
            };

            // The phone field is not watched, so editing it never triggers validation.
            this.mMemberIdEditText.addTextChangedListener(tw);
            this.mLastnameEditText.addTextChangedListener(tw);
            this.mRegistrationEditText1.addTextChangedListener(tw);

            // The flag must be set before the spinner listener is attached, so the initial
            // onItemSelected call sees no mode change and keeps the restored text.
            this.mIsCompany = settings.getBoolean("isCompany", false);

            this.mMemberIdEditText.setText(settings.getString("memberId", ""));

            // The single saved checkString fills whichever field matches the saved mode.
            if(this.mIsCompany)
            {
                this.mRegistrationEditText1.setText(settings.getString("checkString", ""));
                this.mRegistrationEditText1.setVisibility(View.VISIBLE);
                this.mLastnameEditText.setVisibility(View.GONE);
            }
            else
            {
                this.mLastnameEditText.setText(settings.getString("checkString", ""));
            }

            this.mMemberSoapClient = new SOAP_Member_new(this);

            Spinner spinner = (Spinner)this.findViewById(R.id.member_type_spinner);

            ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.member_type_array, R.layout.member_spinner);

            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            spinner.setAdapter(adapter);
            spinner.setOnItemSelectedListener(this);

            // Position 1 is the company entry; onItemSelected treats any position other than 0 as
            // company.
            if(this.mIsCompany)
                spinner.setSelection(1);

            //Dialog který ukazuje načítání
            this.mProgressDialog = new Dialog(this, R.style.AmzsDialog);
            this.mProgressDialog.setContentView(R.layout.all_dialog_progress);
            ((TextView) this.mProgressDialog.findViewById(R.id.text_content2)).setText("nalagam ...");
            // Not cancelable, so the user cannot dismiss the spinner while the lookup thread is
            // still running.
            this.mProgressDialog.setCancelable(false);

            LinearLayout saveMemberDataButton = (LinearLayout)this.findViewById(R.id.save_member_data_button2);
            saveMemberDataButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Connectivity is checked again at click time because it may have changed
                    // since onCreate.
                    if(isOnline())
                    {
                        tryPostMemberData();
                    }
                    else
                    {
                        activateInternetConnection(false);
                    }
                }
            });

            mMemberIdEditText.requestFocus();

            //Vzame mobilno stevilko
            mMemberPhoneEditText.setText(ALL_Prefs.getPhoneNumber(getApplicationContext()));

        }
    }//konec on create

    @Override
    protected void setHeader()
    {
        super.setHeader();
    }

    /**
     * Returns true only when both the member number and the active check string pass. Each field
     * gets an error label and error background or the normal ones, and the trimmed values are
     * stored for the lookup thread.
     */
    private boolean validateInput()
    {
        this.mMemberId = this.mMemberIdEditText.getText().toString().trim();

        boolean hasErrors = false;

        // matches() needs the whole string, so it must be exactly 11 digits starting with 5. For
        // example, "51234567890" passes, while "5123" and "41234567890" fail.
        Pattern p = Pattern.compile("5[0-9]{10}+");
        Matcher m = p.matcher(mMemberId);
        if (!m.matches())
        {
            this.mMemberIdText.setVisibility(View.GONE);
            this.mMemberIdErrorTextView.setText(R.string.member_form_clanska_error);
            this.mMemberIdErrorTextView.setVisibility(View.VISIBLE);
            this.mMemberIdEditText.setBackgroundResource(R.drawable.member_form_error);
            hasErrors = true;
        }
        else
        {
            this.mMemberIdText.setVisibility(View.VISIBLE);
            this.mMemberIdErrorTextView.setVisibility(View.GONE);
            this.mMemberIdEditText.setBackgroundResource(R.drawable.member_form);
        }

        if (this.mIsCompany)
        {
            this.mRegistrationId  = this.mRegistrationEditText1.getText().toString();
            this.mRegistrationId = this.mRegistrationId.trim().toUpperCase();

            // Two letters followed by 3 to 6 letters or digits, 5 to 8 characters in all. The
            // input was uppercased first, so "lj ab12" fails only because of the space, while
            // "ljab123" becomes "LJAB123" and passes.
            p = Pattern.compile("^[A-Z]{2}[A-Z0-9]{3,6}$");

            if (!p.matcher(mRegistrationId).matches())
            {
                this.mMemberSurnameText.setVisibility(View.GONE);
                this.mCheckStringErrorTextView.setText(Html.fromHtml(getString(R.string.member_form_registerska_error)));
                this.mCheckStringErrorTextView.setVisibility(View.VISIBLE);
                this.mRegistrationEditText1.setBackgroundResource(R.drawable.member_form_error);
                hasErrors = true;
            }
            else
            {
                this.mMemberSurnameText.setVisibility(View.VISIBLE);
                this.mCheckStringErrorTextView.setVisibility(View.GONE);
                this.mRegistrationEditText1.setBackgroundResource(R.drawable.member_form);
            }
        }
        else
        {
            // Uppercasing here only affects the value sent; the length rule needs at least 3
            // characters after trimming, so "Li" fails and "Lee" passes.
            this.mLastname  = this.mLastnameEditText.getText().toString().trim().toUpperCase();

            if (this.mLastname.length() < 3)
            {
                this.mMemberSurnameText.setVisibility(View.GONE);
                this.mCheckStringErrorTextView.setText(R.string.member_form_lastname_error);
                this.mCheckStringErrorTextView.setVisibility(View.VISIBLE);
                this.mLastnameEditText.setBackgroundResource(R.drawable.member_form_error);
                hasErrors = true;
            }
            else
            {
                this.mMemberSurnameText.setVisibility(View.VISIBLE);
                this.mCheckStringErrorTextView.setVisibility(View.GONE);
                this.mLastnameEditText.setBackgroundResource(R.drawable.member_form);
            }
        }

        return !hasErrors;
    }

    /**
     * Live validation is switched on before validating, so after a failed submit each edit
     * immediately updates the error state.
     */
    public void tryPostMemberData()
    {
        this.mRealTimeValidation = true;
        if (this.validateInput())
        {
            this.mCheckStringErrorTextView.setVisibility(View.GONE);
            this.mMemberIdErrorTextView.setVisibility(View.GONE);

            // Stored under "editPhoneNumber" in the default preferences, not in "AmzsSettings";
            // commit writes synchronously.
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            SharedPreferences.Editor editor = prefs.edit();

            editor.putString("editPhoneNumber", this.mMemberPhoneEditText.getText().toString());
            editor.commit();

            // If the connection dropped after the click check, nothing is started and no message
            // is shown.
            if(isOnline())
            {
                this.startLoadingUrlOperation();
                // The second check runs on its own thread alongside the member lookup and does not
                // depend on the lookup result.
                this.PreveriKodaGluhi();
            }
        }
    }

    protected void startLoadingUrlOperation()
    {
        // The worker thread looks the member up with the validated number and surname (or, for a
        // company, registration), then posts mUpdateResults to the main-thread handler. Because this
        // method itself runs on the UI thread, the dialog is shown before that posted runnable can
        // run. finishLoadingProcess therefore always runs on the UI thread.
        Thread t = new Thread()
        {
            public void run()
            {
                // Blocks the worker thread until the SOAP call returns, and leaves the outcome in
                // the client's fields for finishLoadingProcess to read.
                mMemberSoapClient.getMemberInfo(getApplicationContext(), mMemberId, "", mIsCompany ? mRegistrationId : mLastname);
                mHandler.post(mUpdateResults);
            }
        };

        t.start();
        this.mProgressDialog.show();
    }

    /**
     * Runs on the UI thread via mUpdateResults after the lookup thread finished. hide keeps the
     * dialog instance for reuse on the next submit.
     */
    private void finishLoadingProcess()
    {
        this.mProgressDialog.hide();

        // Zero is treated as success, and the client persists its own result before the data
        // screen opens.
        if(this.mMemberSoapClient.errorCode == 0)
        {
            this.mMemberSoapClient.saveResult(getApplicationContext());
            Intent mainIntent = new Intent(this, MEMBER_MainData.class);
            startActivity(mainIntent);
        }
        else
        {
            // Both inputs passed format checks, so their backgrounds are set to normal and only
            // the combined message shows; in this class, only a mode switch hides that message
            // again.
            this.mWrongCombinationTextView.setVisibility(View.VISIBLE);
            this.mMemberIdEditText.setBackgroundResource(R.drawable.member_form);

            if (this.mIsCompany)
            {
                this.mRegistrationEditText1.setBackgroundResource(R.drawable.member_form);
            }
            else
            {
                this.mLastnameEditText.setBackgroundResource(R.drawable.member_form);
            }
        }
    }

    final Runnable mUpdateResults = new Runnable()
    {
        public void run()
        {
            finishLoadingProcess();
        }
    };

    /**
     * Position 0 means person, and any other position means company. Fields are reset only when
     * the mode actually changes, so a reselected mode keeps its input.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
    {
        TextView tv = (TextView) findViewById(R.id.member_check_textview);
        boolean isChanged = false;

        if (pos == 0)
        {
            tv.setText(R.string.member_form_lastname);

            if (this.mIsCompany)
            {
                this.mIsCompany = false;
                isChanged = true;

                this.mRegistrationEditText1.setVisibility(View.GONE);
                this.mLastnameEditText.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            tv.setText(R.string.member_form_registerska);

            if (!this.mIsCompany)
            {
                this.mIsCompany = true;
                isChanged = true;

                this.mRegistrationEditText1.setVisibility(View.VISIBLE);
                this.mLastnameEditText.setVisibility(View.GONE);
            }
        }

        if(isChanged)
        {
            // setText fires the watcher, which may still validate and mark errors if live
            // validation was on. The resets below must therefore come after these calls to clear
            // that state. The registration field text is not cleared.
            this.mMemberIdEditText.setText("");
            this.mLastnameEditText.setText("");
            this.mRealTimeValidation = false;
            this.mMemberIdText.setVisibility(View.VISIBLE);
            this.mMemberSurnameText.setVisibility(View.VISIBLE);
            this.mMemberIdEditText.setBackgroundResource(R.drawable.member_form);
            this.mLastnameEditText.setBackgroundResource(R.drawable.member_form);
            this.mRegistrationEditText1.setBackgroundResource(R.drawable.member_form);
            this.mCheckStringErrorTextView.setVisibility(View.GONE);
            this.mMemberIdErrorTextView.setVisibility(View.GONE);
            this.mWrongCombinationTextView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onNothingSelected(AdapterView parent)
    {

    }

    @Override
    protected void onPause()
    {
        super.onPause();

        // The dialog is only created when the form was opened online
        if(this.mProgressDialog != null && this.mProgressDialog.isShowing())
            this.mProgressDialog.dismiss();
    }

    /**
     * doFinish true closes the activity when the alert is confirmed.
     */
    public void activateInternetConnection(final boolean doFinish)
    {
        AlertDialog.Builder alertbox = new AlertDialog.Builder(this);

        alertbox.setMessage(R.string.no_internet);
        alertbox.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface arg0, int arg1)
            {
                if(doFinish)
                    finish();
            }
        });
        alertbox.show();
    }

    /*
     Klic za preverjanje koda gluhi.
    */

    private  void PreveriKodaGluhi()
    {
        try
        {
            ALL_Prefs.kodaGluhi = ALL_Prefs.getPhoneNumber(getApplicationContext());
            this.mKodaGluhiSoapClient = new SOAP_KodaGluhi(this);

            if(isOnline())
            {
                startLoadingOperationGluhi(ALL_Prefs.kodaGluhi);
            }
            else
            {
                ALL_Prefs.setGluhiStatus_pref(this, false);
            }
        }//konec try
        catch (Exception e)
        {
        }//konec catch
    }//konec prevericoderGLUHI

    protected void startLoadingOperationGluhi(String kodaGluhi)
    {
        Thread t = new Thread()
        {
            public void run()
            {
                try
                {
                    // The result goes into a static field before posting, and the main-thread
                    // runnable reads it there. If the SOAP call throws, nothing is posted and the
                    // stored status is left unchanged.
                    ALL_Prefs.resultKodaGluhi = mKodaGluhiSoapClient.getKodaGluhi();
                    mHandlerGluhi.post(mUpdateResultsGluhi);
                }
                catch (Exception e)
                {

                }
            }//konec run
        };//konec t
        t.start();
    }//konec loading operation GLUHI

    /**
     * A second handler bound to the main thread, used only for the check result.
     */
    final Handler mHandlerGluhi = new Handler();

    final Runnable mUpdateResultsGluhi = new Runnable()
    {
        public void run()
        {
            // A result of exactly 1 stores true, and any other value, including a failed-call
            // default, stores false.
            if(ALL_Prefs.resultKodaGluhi == 1)
            {
                ALL_Prefs.setGluhiStatus_pref(getApplicationContext(), true);
            }
            else
            {
                ALL_Prefs.setGluhiStatus_pref(getApplicationContext(), false);
            }
        }
    };
}
