/*
 * Lets the user view and edit a stored profile. On creation, six edit fields are filled from the
 * shared preferences file and a rounded avatar is drawn from a cached image file. Tapping the
 * image area opens a picture chooser. The chosen picture is saved to the cache as a full-size JPEG
 * and an 80dp thumbnail, and setImage then redraws the avatar from those files.
 * onsettnigs_my_profile calls validateUser, which leaves errorCode set; on failure, only the field
 * that errorCode names is cleared in the view and in preferences.
 */
package si.syvidex.phone;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class MyProfileEdit extends Activity {

	/**
	 * Editor opened once in onCreate; the confirm dialog's positive button commits through it.
	 */
	SharedPreferences.Editor editor;
	View focusedView;
	int phoneNumber = 0;
	int countryCode = 386;
	int countryCodeNumbers = 5;
	int errorCode;
	int screenWidth;
	int screenHeight;
	RelativeLayout profile_image;
	EditText profile_edit_name, profile_edit_user_name, profile_edit_password,
			profile_edit_surname, profile_edit_email, profile_edit_phone;
	ArrayList<EditText> editList = null;
	String profileName = "", profileLastname = "", profileEmail = "",
			profilePassword = "", profileUserName = "" ,profilePhone = "";
	SharedPreferences mPrefs;
	/**
	 * Request code passed to startActivityForResult and matched again in onActivityResult.
	 */
	static final int SELECT_PICTURE = 30;

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_profile_edit);
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = this.getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(this.getResources().getColor(R.color.gold));
		}

		// The same file name is used everywhere in this class.
		mPrefs = this.getSharedPreferences("AmzsSettings", MODE_PRIVATE);
		// Created after mPrefs is set, so it writes to the same preferences file that fillProfile
		// reads.
		editor = mPrefs.edit();

		// CHECK FOR HEADER LINEAR LAYOUT BUTTONS AND VISIBILITY
		RelativeLayout back_header_layout;
		back_header_layout = (RelativeLayout) findViewById(R.id.back_header_layout);
		back_header_layout.setVisibility(View.VISIBLE);
		back_header_layout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		ImageView cancel_header;
		cancel_header = (ImageView) findViewById(R.id.cancel_header);
		cancel_header.setVisibility(View.VISIBLE);
		cancel_header.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// With FLAG_ACTIVITY_CLEAR_TOP, an existing Traffic_flow in the task is brought
				// forward and the activities above it, including this one, are removed.
				Intent intent = new Intent(getApplicationContext(),	Traffic_flow.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});

		TextView icone_header;
		icone_header = (TextView) findViewById(R.id.icone_header);
		icone_header.setVisibility(View.VISIBLE);
		Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/icones.ttf");
		icone_header.setTypeface(typeFace); 
		icone_header.setText("G");

		TextView text_header;
		text_header = (TextView) findViewById(R.id.text_header);
		text_header.setVisibility(View.VISIBLE);
		text_header.setText(getString(R.string.profile_edit_title));

		TextView confirm;
		final Activity edit = this;
		confirm = (TextView) findViewById(R.id.confirm);
		confirm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(edit);

				builder.setMessage("Pobri\u0161em uporabni\u0161ki profil?")
						.setTitle("Brisanje");
				builder.setPositiveButton(R.string.yes,	new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// Within one commit, clear() is applied before the puts, so only
								// the two boolean flags survive.
								editor.clear();
								editor.putBoolean("login_skipped", true);
								editor.putBoolean("conditions_agree", true);
								editor.commit();
								Intent intent = new Intent(getApplicationContext(), Traffic_flow.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
							}
						});
				builder.setNegativeButton(R.string.no,new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,	int which) {
								// User cancelled the dialog
							}
						});

				AlertDialog dialog = builder.create();
				dialog.show();

			}
		});
		Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        
        display.getSize(size);
        screenWidth = size.x; 
        screenHeight = size.y;
        
        profile_image = (RelativeLayout) findViewById(R.id.profile_image);
        // Image area height is a quarter of the screen height: a 1920 px tall screen gives 480 px.
        profile_image.getLayoutParams().height = (int) (screenHeight * 0.25);
        profile_image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
			      i.setType("image/*"); 
			      i.setAction(Intent.ACTION_GET_CONTENT);
			      // The chooser's result comes back to onActivityResult under SELECT_PICTURE.
			      startActivityForResult(Intent.createChooser(i,"Select Picture"), SELECT_PICTURE);
			}
		});
        
		profile_edit_name = (EditText) findViewById(R.id.profile_edit_name);
		profile_edit_surname = (EditText) findViewById(R.id.profile_edit_surename);
		profile_edit_email = (EditText) findViewById(R.id.profile_edit_email);
		profile_edit_user_name = (EditText) findViewById(R.id.profile_edit_user_name);
		profile_edit_password = (EditText) findViewById(R.id.profile_edit_password);
		profile_edit_phone = (EditText) findViewById(R.id.profile_edit_phone);

		// These capture the layout's initial text before fillProfile overwrites the fields.
		// validateUser re-reads all six fields before anything is saved, so these values are not
		// what gets stored.
		profileName = profile_edit_name.getText().toString();
		profileUserName = profile_edit_user_name.getText().toString();
		profilePassword = profile_edit_password.getText().toString();
		profileEmail = profile_edit_email.getText().toString();
		profileLastname = profile_edit_surname.getText().toString();
		profilePhone = profile_edit_phone.getText().toString();
		fillProfile();
		
		// The hidden input state stops the keyboard from opening for the first focused EditText
		// when the screen appears.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	    final InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	   // hide the keyboard if a view has focus
	   final View v = this.getCurrentFocus();
	    if(v != null) 
	      inputManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	
	}

	/**
	 * Saves only when validateUser passes. Name, last name and email are each written under two
	 * keys, because fillProfile reads "Name", "Lastname" and "Email" while the "profile…" keys are
	 * also written. After saving, it returns to Traffic_flow.
	 */
	private void onsettnigs_my_profile() {

		if (validateUser()) {
			 SharedPreferences.Editor prefEditor = mPrefs.edit();
			 
			 prefEditor.putString("profileUserName", profileUserName);
			 
			 prefEditor.putString("Name", profileName);
			 prefEditor.putString("profileName", profileName);
			 
			 prefEditor.putString("profilePassword", profilePassword);
			 
			 prefEditor.putString("Email", profileEmail);
			 prefEditor.putString("Lastname", profileLastname);
			
			 prefEditor.putString("profileEmail", profileEmail);
			 prefEditor.putString("profileLastname", profileLastname);
			 prefEditor.putString("user_phone", profilePhone);
			 
			 prefEditor.commit();
			 Intent intent = new Intent(getApplicationContext(),Traffic_flow.class);
			 intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			 startActivity(intent);
			
		} else {
			// errorCode was set by the validateUser call in the condition above. Each case blanks
			// both the view and every preference key for that one field, so the other fields'
			// stored values stay as they were.
			Toast.makeText(this, "Napaka pri vnosu podatkov.", Toast.LENGTH_SHORT) .show();
			
			mPrefs = getSharedPreferences("AmzsSettings", MODE_PRIVATE);
			SharedPreferences.Editor prefEditor = mPrefs.edit();
			
			switch (errorCode) {
			case 1:
				profile_edit_name.setText("");
				prefEditor.putString("Name", "");
				prefEditor.putString("profileName", "");
				break;
			case 2:
				profile_edit_user_name.setText("");
				prefEditor.putString("profileUserName", "");
				break;
			case 3:
				profile_edit_password.setText("");
				prefEditor.putString("profilePassword", "");
				break;
			case 4:
				profile_edit_surname.setText("");
				prefEditor.putString("Lastname", "");
				prefEditor.putString("profileLastname", "");
				break;
			case 5:
				profile_edit_email.setText("");
				prefEditor.putString("Email", "");
				prefEditor.putString("profileEmail", "");
				break;
			case 6:
				profile_edit_phone.setText("");
				prefEditor.putString("user_phone", "");
				break;
			}
			
			
			prefEditor.commit();
		}
	}

	/**
	 * Checks the fields in a fixed order and stops at the first failure, so errorCode names
	 * exactly one field, and 0 means every check passed. For example, an empty user name together
	 * with an empty password gives 2.
	 */
	private boolean validateUser() {
		boolean valid = true;
		
		errorCode = 0;
		
		profileName = profile_edit_name.getText().toString();
		profileUserName = profile_edit_user_name.getText().toString();
		profilePassword = profile_edit_password.getText().toString();
		profileLastname = profile_edit_surname.getText().toString();
		profileEmail = profile_edit_email.getText().toString();
		profilePhone = profile_edit_phone.getText().toString();

		if (profileName.isEmpty()) {
			errorCode = 1;
			valid = false;
		} else if (profileUserName.isEmpty()) {
			errorCode = 2;
			valid = false;
		} else if (profilePassword.isEmpty()) {
			errorCode = 3;
			valid = false;
		} else if (profileLastname.isEmpty()) {
			errorCode = 4;
			valid = false;
		} else if (profileEmail.isEmpty() || !profileEmail.contains("@")
				|| !profileEmail.contains(".")) {
			errorCode = 5;
			valid = false;
		} else if (profilePhone.isEmpty()) {
			errorCode = 6;
			valid = false;
		}
		
		return valid;
	}

	/**
	 * Must run after onCreate has looked up the edit fields. Empty strings are the defaults, so a
	 * first launch shows blank fields and a label of a single space.
	 */
	private void fillProfile() {
		mPrefs = getSharedPreferences("AmzsSettings", MODE_PRIVATE);
		
		profile_edit_name.setText(mPrefs.getString("Name", ""));
		profile_edit_user_name.setText(mPrefs.getString("profileUserName", ""));
		profile_edit_surname.setText(mPrefs.getString("Lastname", ""));
		profile_edit_email.setText(mPrefs.getString("Email", ""));
		profile_edit_password.setText(mPrefs.getString("profilePassword", ""));
		profile_edit_phone.setText(mPrefs.getString("user_phone", ""));
		TextView user_name_pic;
		user_name_pic = (TextView) findViewById(R.id.user_name_pic);
		user_name_pic.setText(mPrefs.getString("Name", "") + " " + mPrefs.getString("Lastname", ""));
		// Depends on the cached files that onActivityResult writes, so it also runs after each
		// picture is picked.
		setImage();
	}
	@SuppressLint("NewApi")
	private void setImage(){
		File cacheDir = getBaseContext().getCacheDir();
		  File f = new File(cacheDir, "picFacebook");
		  FileInputStream fis = null;
		try {
			// If the file is missing the exception is caught and fis stays null; a null decode
			// result is handled below.
			fis = new FileInputStream(f);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		   Bitmap bitmap = BitmapFactory.decodeStream(fis);

		       Resources r = getResources();

		       if(bitmap==null){
		    	   // With no cached picture, the bundled drawable is used, so the avatar always
		    	   // has an image.
		    	   bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.user_imageee);
		       }
		       // Side length in pixels for 80dp; at a density of 2.0 this is 160 px.
		       int imgSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, r.getDisplayMetrics());
		       bitmap = Bitmap.createScaledBitmap(bitmap, imgSize, imgSize, true);
		       
		       Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		       Canvas canvas = new Canvas(output);

		       final int color = 0xff424242;
		       final Paint paint = new Paint();
		       final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		       final RectF rectF = new RectF(rect);
		       // The corner radius is 40dp, half the 80dp side, so the rounded rectangle is a full
		       // circle (80 px radius on a 160 px square at density 2.0).
		       final float roundPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, r.getDisplayMetrics());


		       paint.setAntiAlias(true);
		       // Clears the output to fully transparent, so only the circle drawn next is opaque.
		       canvas.drawARGB(0, 0, 0, 0);
		       paint.setColor(color);
		       canvas.drawRoundRect(rectF, roundPx, roundPx, paint);


		       // SRC_IN keeps bitmap pixels only where the circle was drawn, so the corners stay
		       // transparent. The paint's colour only matters for its opaque alpha.
		       paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		       canvas.drawBitmap(bitmap, rect, rect, paint);

		       ImageView user_pic = (ImageView) findViewById(R.id.user_pic);
		       user_pic.setImageBitmap(output);
		       
		       //BIG FACEBOOK PIC
		       cacheDir = getBaseContext().getCacheDir();
				  f = new File(cacheDir, "picFacebookOriginal");
				  fis = null;
				try {
					fis = new FileInputStream(f);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				   bitmap = BitmapFactory.decodeStream(fis);

				   if(bitmap!=null){
					   // Portrait images are centre-cropped to a square of their width: for
					   // example, 600x900 becomes 600x600.
					   if(bitmap.getWidth()<bitmap.getHeight()){
						   bitmap = ThumbnailUtils.extractThumbnail(bitmap, bitmap.getWidth(), bitmap.getWidth());
					   }
				   int bigPicHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, r.getDisplayMetrics());
				   int multiple = 20;
		       	 // Shrinking by 20 and then scaling back up gives a blocky blur. With screenWidth
		       	 // 1080 and 200dp = 400 px, the image goes to 54x20 and back to 1080x400.
		       	 bitmap = Bitmap.createScaledBitmap(bitmap,  screenWidth/multiple, bigPicHeight/multiple, true); 
			       bitmap = Bitmap.createScaledBitmap(bitmap,  screenWidth, bigPicHeight, true); 
			       BitmapDrawable ob = new BitmapDrawable(getResources(), bitmap);
			       

		       	}
	}

	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	        super.onActivityResult(requestCode, resultCode, data);
	        // A cancelled chooser gives a non-OK result and leaves the cached files untouched.
	        if (resultCode == RESULT_OK) {
	            if (requestCode == SELECT_PICTURE) {
	                Uri selectedImageUri = data.getData();
	    			Bitmap bitmapSet = null;
	    			try {
	    				// Read errors are only logged and leave bitmapSet null, so nothing is
	    				// written and the avatar is not redrawn.
	    				bitmapSet = MediaStore.Images.Media.getBitmap(getContentResolver(),selectedImageUri );
	    			} catch (FileNotFoundException e) {
	    				e.printStackTrace();
	    			} catch (IOException e) {
	    				e.printStackTrace();
	    			}
	    			
	    			if(bitmapSet!=null){
	    				File cacheDir1 = getBaseContext().getCacheDir();
	        			File f1 = new File(cacheDir1, "picFacebookOriginal");
	    				try {
	    							
	    					// The full-size picture is written before bitmapSet is replaced by the
	    					// thumbnail below; reversing the order would store the thumbnail under
	    					// both names.
	    					FileOutputStream out = new FileOutputStream(f1);
	    					bitmapSet.compress(Bitmap.CompressFormat.JPEG, 100, out);
	    					out.flush();
	    					out.close();
	    					
	    				} catch (FileNotFoundException e) {
	    					e.printStackTrace();
	    				} catch (IOException e) {
	    					e.printStackTrace();
	    				}
	    				
	    				int imgSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, this.getResources().getDisplayMetrics());
	    				// Centre-crops to an 80dp square, which setImage then scales to the same
	    				// size and masks into a circle.
	    				bitmapSet = ThumbnailUtils.extractThumbnail(bitmapSet, imgSize, imgSize);
	    				
	    				File cacheDir = getBaseContext().getCacheDir();
	        			File f = new File(cacheDir, "picFacebook");
	    				try {
	    							
	    					FileOutputStream out = new FileOutputStream(f);
	    					bitmapSet.compress(Bitmap.CompressFormat.JPEG, 100, out);
	    					out.flush();
	    					out.close();
	    					
	    				} catch (FileNotFoundException e) {
	    					e.printStackTrace();
	    				} catch (IOException e) {
	    					e.printStackTrace();
	    				}
	    				
	    				// Redraws the avatar from the two files just written.
	    				setImage();
	    			}
	    			
	    			
	    			
	            }
	        }
    
	}
}
