/*
 * Shows the signed-in member's data and coupon list, loaded through a SOAP client on a background
 * thread, or from the client's cache when offline. onCreate wires the views and either starts
 * startUpdateDataProcess or renders cached JSON directly. The worker thread calls getMemberInfo,
 * then posts mUpdateResults through mHandler so updateMemberData runs on the UI thread, reads the
 * client's errorCode and jsonObject, and passes the JSON to updateMemberDataWithJson. mEnableCache
 * decides whether the client uses its cache, and mIsGettingData with mAutoRefreshOnInternetOnline
 * gate the reload when connectivity returns.
 */
package si.syvidex.phone;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MEMBER_MainData extends ALL_Activity {
    TextView nameTextView, membernumberTextView, categoryTextView, validToTextView;
    Dialog progressDialog;
    private LinearLayout mMembershipProsButton;
    private LinearLayout mMembershipCardButton;
    private SOAP_Member_new mMemberSoapClient;
    private TextView mRegistrationId;
    private TextView mErrorBox;
    private TextView mMemberNotValid;
    /**
     * Read only inside startUpdateDataProcess; callers that want a fresh load set it false, call
     * that method and set it back to true.
     */
    private boolean mEnableCache;
    /**
     * Created during activity construction, so it is bound to the main looper and posts from the
     * worker thread run on the UI thread.
     */
    final Handler mHandler = new Handler();

    /**
     * Set when a load starts and cleared when JSON is applied; onInternetOnlineHandler will not
     * start a second load while it is set.
     */
    private boolean mIsGettingData = false;
    /**
     * Set only when edit is chosen while offline, so the next online event triggers a non-cached
     * reload once.
     */
    private boolean mAutoRefreshOnInternetOnline = false;
    
    // member number ID
    private String memberNumberID;
    
    // amd naziv
    String AMDNaziv;

    @SuppressLint("NewApi")
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.member_data);
        
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(this.getResources().getColor(R.color.blue));
        }
        
        // Created once here and reused for every load; updateMemberData and onPause dismiss it.
        progressDialog = customProgressDialog();
        
        mEnableCache = true;

        mErrorBox = (TextView) findViewById(R.id.error_box);
        // The box stays visible with the no-internet text unless a load starts or connectivity
        // returns; tapping it opens the wireless settings screen.
        mErrorBox.setText(Html.fromHtml(getString(R.string.member_data_nointernet)));

        mErrorBox.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent internetSettings=new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                startActivity(internetSettings);
            }
        });

        mMemberSoapClient = new SOAP_Member_new(MEMBER_MainData.this);
        
        mRegistrationId=((TextView) findViewById(R.id.member_data_registration_id));
        // All displayed fields start empty, so the card button passes empty strings if pressed
        // before any data has been shown.
        mRegistrationId.setText("");
        
        mMemberNotValid = ((TextView) findViewById(R.id.member_not_valid));

        mMembershipProsButton = ((LinearLayout) findViewById(R.id.membership_info2));
        mMembershipCardButton = ((LinearLayout) findViewById(R.id.membership_card));
        nameTextView = (TextView) findViewById(R.id.member_name);
        nameTextView.setText("");

        membernumberTextView = (TextView) findViewById(R.id.member_number);
        membernumberTextView.setText("");

        categoryTextView = (TextView) findViewById(R.id.member_category);
        categoryTextView.setText("");
        
        validToTextView = (TextView) findViewById(R.id.member_data_valid_to);
        validToTextView.setText("");
        
        // amd naziv
        AMDNaziv = "";
        
        // member number id
        memberNumberID = "";

        // Offline, the cached JSON is rendered synchronously without a thread or progress dialog;
        // if the cache returns null, the NullPointerException from the first JSON access is caught
        // by the generic handler in updateMemberDataWithJson.
        if (isOnline()) {
            mErrorBox.setVisibility(View.GONE);
            startUpdateDataProcess();
        } else {
            updateMemberDataWithJson(mMemberSoapClient.getCachedMemberData());
        }

        mMembershipProsButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent mainIntent = new Intent(MEMBER_MainData.this, BENEFITS_Main.class);
                MEMBER_MainData.this.startActivity(mainIntent);
            }
        });
        
        mMembershipCardButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent mainIntent = new Intent(MEMBER_MainData.this, MEMBER_Card.class);
                // prenesem stevilko clana, ker generiram barkodo
                mainIntent.putExtra("numberID", memberNumberID);
                // prenesem vse parametre ki sem jih prebrala iz json datoteke
                mainIntent.putExtra("name", nameTextView.getText());
                mainIntent.putExtra("category", categoryTextView.getText());
                mainIntent.putExtra("validTo", validToTextView.getText());
                // AMD naziv
                mainIntent.putExtra("AMD", AMDNaziv);
                MEMBER_MainData.this.startActivity(mainIntent);
            }
        });

    }

    @Override
    protected void setHeader() {
        super.setHeader();
    }

    @Override
    protected void onInternetOnlineHandler() {
        // A reload happens only if one was requested while offline and none is running; the flag
        // is then cleared so later online events only hide the error box.
        if (!mIsGettingData && mAutoRefreshOnInternetOnline) {
            // The flag is consumed synchronously by startUpdateDataProcess before the worker
            // starts, so restoring it right after the call does not affect this load.
            mEnableCache = false;
            startUpdateDataProcess();
            mEnableCache = true;
            mAutoRefreshOnInternetOnline = false;
        }
        mErrorBox.setVisibility(View.GONE);
    }
    
    private void startUpdateDataProcess() {
        // Cache mode is applied to the client before the thread starts, so the worker's
        // getMemberInfo call sees the chosen setting.
        mIsGettingData = true;
        if (mEnableCache) {
            mMemberSoapClient.enableCache();
        } else {
            mMemberSoapClient.disableCache();
        }
        progressDialog.show();
        startLoadingOperation();
    }
    
    // branje podatkov
    protected void startLoadingOperation() {
        // The network call runs off the UI thread; the results are not touched here but read later
        // from the client's fields in updateMemberData, after the post.
        Thread t = new Thread() {
            @Override
            public void run() {
                SharedPreferences settings = getSharedPreferences("AmzsSettings", MODE_PRIVATE);
                // Credentials come from the "AmzsSettings" preferences; a missing member id falls
                // back to "0" and missing names to empty strings.
                mMemberSoapClient.getMemberInfo(getApplicationContext(), settings.getString("memberId", "0"), settings
                        .getString("Name", ""), settings.getString("Lastname", ""));
                mHandler.post(mUpdateResults);
            }
        };
        t.start();
    }

    @SuppressLint("NewApi")
	private void updateMemberDataWithJson(JSONObject jsonObject) {
        // Clears the loading flag for both the cached and the fresh path, because both end here.
        mIsGettingData = false;
        TableRow tRow = (TableRow) findViewById(R.id.mRegistrationContainer);
        // The company row is hidden first and shown again only for company members, so data from a
        // previous load cannot leave it visible.
        tRow.setVisibility(View.GONE);
        
        final LinearLayout layoutContainer = (LinearLayout) findViewById(R.id.member_coupon_container);
        JSONObject member;
        JSONArray coupons;
        try {
            member = jsonObject.getJSONObject("member");
            coupons = jsonObject.getJSONArray("coupons");
            
            if (member.getBoolean("isCompany")) {
                mRegistrationId.setText(member.getString("registrationId"));
                tRow.setVisibility(View.VISIBLE);
            } else {
                // hide it
                mRegistrationId.setVisibility(View.GONE);
            }
            
            nameTextView.setText(member.getString("name"));
            
            // AMD
            AMDNaziv = member.getString("AMDNaziv");
            
            // The member number is shown joined with the AMD value, while memberNumberID keeps the
            // bare number for the card barcode.
            membernumberTextView.setText(member.getString("memberIDx") + " - " + AMDNaziv);
            
            //member number id
            memberNumberID = member.getString("memberIDx");
            
            categoryTextView.setText(member.getString("categoryTitle"));

            // The raw validTo string is used for the validity check before it is reformatted for
            // display.
            boolean isValid = dateIsHigherThanNow(member.getString("validTo"));

            validToTextView.setText(formatedDate(member.getString("validTo")));

            // CouponList
            layoutContainer.removeAllViews();

            LinearLayout couponRootContainer = (LinearLayout) findViewById(R.id.member_coupon_root_container);

            if (isValid) {
                mMemberNotValid.setVisibility(View.GONE);

                final Drawable drawableAvailable = getResources().getDrawable(R.drawable.member_available01);
                final Drawable drawableAvailableNot = getResources().getDrawable(R.drawable.member_available_not01);
                for (int x = 0; x < coupons.length(); x++) {
                    JSONObject coupon = (JSONObject) coupons.get(x);

                    LinearLayout couponLinearLayout = new LinearLayout(this);
                    couponLinearLayout.setOrientation(LinearLayout.HORIZONTAL);

                    
                    TextView couponTitleTextView = new TextView(this);
                    couponTitleTextView.setText(Html.fromHtml(coupon.getString("title")
                                    + "<br/><i>"
                                    + getString(R.string.member_coupon_used)
                                    + ": "
                                    + coupon.getInt("countUsed")
                                    + "/"
                                    + (( coupon.getInt("countTotal")!=99)?coupon.getInt("countTotal"):getString(R.string.member_coupon_unlimited))
                                    + "</i>"));
                    Drawable drawable = drawableAvailableNot;
                    couponTitleTextView.setAlpha(0.5f);
                    // A coupon counts as available only while used is below total: used 2 of 5
                    // gets the available icon and full opacity, and used 5 of 5 stays dimmed at
                    // 0.5 with the not-available icon.
                    if (coupon.getInt("countUsed") < coupon.getInt("countTotal")) {
                        drawable = drawableAvailable;
                        couponTitleTextView.setAlpha(1f);
                    }
                    couponTitleTextView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                    couponTitleTextView.setTextSize(12);
                    couponTitleTextView.setPadding(0, 30, 0, 0);
                    couponTitleTextView.setTextColor(getResources().getColor(R.color.white));
                    couponTitleTextView.setCompoundDrawablePadding(30);
                    
                    layoutContainer.addView(couponLinearLayout);
                    couponLinearLayout.addView(couponTitleTextView);

                   
                }

            } else {
                // ce je clan ne veljaven
                couponRootContainer.setVisibility(View.GONE);
                // For an expired membership the coupon section and benefits button are hidden and
                // the valid-to date turns red.
                validToTextView.setTextColor(getResources().getColor(R.color.red));

                mMemberNotValid.setVisibility(View.VISIBLE);
                mMembershipProsButton.setVisibility(View.GONE);
                couponRootContainer.setVisibility(View.GONE);
            }

        } catch (JSONException e) {
            // A JSON error shows the message with a leading asterisk, while any other exception,
            // such as a malformed date, shows it without one, so the two cases can be told apart.
            nameTextView.setText("*Prišlo je do napake pri branju podatkov!");
        } catch (Exception e) {
            nameTextView.setText("Prišlo je do napake pri branju podatkov!");
        }

    }

    private String formatedDate(String date) {
        // Expects yyyy-MM-dd and reverses the parts into dd.MM.yyyy; input with fewer than two
        // dashes throws an index exception, which the caller's generic catch handles.
        String s[] = date.split("-");
        return s[2] + "." + s[1] + "." + s[0];
    }

    private boolean dateIsHigherThanNow(String stringDate) {
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date();
        // Compares strings rather than dates: with zero-padded yyyy-MM-dd text, lexical order
        // matches calendar order, and a validTo equal to today's date still counts as valid
        // because of the >= 0.
        return (stringDate.compareTo(dateFormat.format(date)) >= 0);
    }

    final Runnable mUpdateResults = new Runnable() {
        public void run() {
            updateMemberData();
        }
    };

    private void updateMemberData() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        mErrorBox.setVisibility(View.GONE);
        // A non-zero error code shows the client's message in a dialog and leaves the existing
        // screen contents unchanged.
        if (mMemberSoapClient.errorCode == 0) {
            updateMemberDataWithJson(mMemberSoapClient.jsonObject);
            
        } else {
            okDialog(mMemberSoapClient.errorMessage);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The dialog is dismissed when the activity leaves the foreground; updateMemberData checks
        // isShowing first, so a later result does not dismiss it again.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem menuItem = menu.findItem(R.id.refreshData);
        // Both items are made visible and enabled on every preparation of the menu, regardless of
        // connection state; the online check happens only on selection.
        menuItem.setVisible(true);
        menuItem.setEnabled(true);
        menuItem = menu.findItem(R.id.editData);
        menuItem.setVisible(true);
        menuItem.setEnabled(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.refreshData:
                if (isOnline()) {
                    // Refresh bypasses the cache for this one load, using the same set, call,
                    // restore pattern as onInternetOnlineHandler.
                    mEnableCache = false;
                    startUpdateDataProcess();
                    mEnableCache= true;
                } else {
                    turnOnInternetDialog();
                }
                break;
            case R.id.editData:
                if (isOnline()) {
                    Intent mainIntent = new Intent(this, MEMBER_MainForm.class);
                    this.startActivity(mainIntent);
                    // The screen finishes after opening the edit form, so it is not left behind it
                    // on the back stack.
                    this.finish();
                } else {
                    turnOnInternetDialog();
                    // Offline, the form is not opened; the flag instead makes the next online
                    // event reload the member data.
                    mAutoRefreshOnInternetOnline = true;
                }
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

}
