/*
 * Collects and checks the settings of an app before passing them to ActivitySetAppFunc: name,
 * package id, version string and code, an icon file, a working folder and a description choice.
 * The icon comes from ActivityFileManager, started for a result. The picked PNG is kept only if it
 * is square and at least 128 pixels a side. The Next button checks the fields in a fixed order and
 * stops at the first failure, showing a dialog whose OK button refocuses that field or reopens the
 * file picker. The selected icon path is the only field state saved and restored by this class
 * when the activity is recreated.
 */
package com.belrenia.AnMath;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.belrenia.adapter.AndroidStorageOptions;

public class ActivitySetMFPApp extends Activity {
	/**
	 * Request code passed to startActivityForResult for the icon picker and matched again in
	 * onActivityResult.
	 */
	protected static final int FILE_MANAGER_ACTIVITY = 1;
	/**
	 * The NEXT_ACTION values tell showErrorMsg what its OK button does after an error: refocus one
	 * edit box or, for the icon, reopen the picker.
	 */
	protected static final int NEXT_ACTION_APP_NAME_AGAIN = 1;
	protected static final int NEXT_ACTION_APP_PKG_ID_AGAIN = 2;
	protected static final int NEXT_ACTION_APP_VER_STR_AGAIN = 3;
	protected static final int NEXT_ACTION_APP_VER_CODE_AGAIN = 4;
	protected static final int NEXT_ACTION_APP_ICON_AGAIN = 5;
	protected static final int NEXT_ACTION_APP_WORKING_FOLDER_AGAIN = 6;
	
	/**
	 * Full path of the accepted icon, built as folder plus file name. It stays empty until an icon
	 * passes the size check and decodes, and it is sent as APP_ICON_FILE even when empty.
	 */
	protected String mstrSelectedIconFile = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mfp_app_settings);
		
		EditText pkgIdText = (EditText)findViewById(R.id.application_pkg_id_edit);
		// Keeps the working folder hint equal to the last dot-separated part of the package id, so
		// "com.example.calc" gives the hint "calc". Empty text splits to one empty part and clears
		// the hint, while text such as "." splits to no parts and leaves the old hint.
		pkgIdText.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable theChangedText) {
				EditText workingFolderText = (EditText)findViewById(R.id.application_working_folder_edit);
				String pkgId = theChangedText.toString();
				String[] segments = pkgId.split("\\.");
				if (segments.length > 0) {
					workingFolderText.setHint(segments[segments.length - 1].trim());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) { }
		});
		
		Button selectAppIconBtn = (Button)findViewById(R.id.btnSelectAppIcon);
		selectAppIconBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				clickSelectAppIconBtn(AndroidStorageOptions.getSelectedStoragePath());
			}
		});
		// A long press does the same as a click and consumes the event by returning true.
		selectAppIconBtn.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				clickSelectAppIconBtn(AndroidStorageOptions.getSelectedStoragePath());
				return true;
			}
		});
		
		CheckBox chkBoxUseDefaultDesc = (CheckBox)findViewById(R.id.chkBoxUseDefaultAppDescription);
		chkBoxUseDefaultDesc.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				EditText appDescText = (EditText)findViewById(R.id.application_description_edit);
				// Only disables the description box; its text is still read and sent by
				// clickNextBtn whatever the box's state.
				appDescText.setEnabled(!isChecked);
			}
		});
		
		Button nextBtn = (Button)findViewById(R.id.btnNext);
		nextBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				clickNextBtn();
			}
		});
	}
	
	/**
	 * Opens the file manager in the given folder with a "png" filter; the choice comes back
	 * through onActivityResult.
	 */
	protected void clickSelectAppIconBtn(String strFileFolder) {
		Intent intent = new Intent(ActivitySetMFPApp.this, ActivityFileManager.class);
        Bundle bundle = new Bundle();
        bundle.putString("FILE_FOLDER", strFileFolder);
        bundle.putString("FILE_SHOWN_FILTER", "png");
        intent.putExtras(bundle);
        startActivityForResult(intent, FILE_MANAGER_ACTIVITY);  
	}
	
	/**
	 * Each check shows its own error dialog and returns, so only the first invalid field is
	 * reported and nothing is launched until all pass.
	 */
	protected void clickNextBtn() {
		int bSettingValid = 1;
		
		// the app name must be no more than 32 bytes.
		EditText nameText = (EditText)findViewById(R.id.application_name_edit);
		String appName = nameText.getText().toString();
		// The limit is on encoded bytes in the default charset, not characters, so a name of
		// multi-byte characters hits it sooner; an empty name is allowed.
		if (appName.getBytes().length > 32) {
			// show error msg box for invalid app name.
			showErrorMsg(getString(R.string.app_name_invalid), NEXT_ACTION_APP_NAME_AGAIN, null);
			return;
		}
	
		EditText pkgIdText = (EditText)findViewById(R.id.application_pkg_id_edit);
		String appPkgId = pkgIdText.getText().toString();
		// the package id must be 1 to 20 ascii characters made of dot separated words.
		if (appPkgId.length() == 0 || appPkgId.length() > 20 || appPkgId.length() != appPkgId.getBytes().length) {
			// show error msg box for invalid package id.
			showErrorMsg(getString(R.string.app_pkg_id_invalid), NEXT_ACTION_APP_PKG_ID_AGAIN, null);
			return;
		} else {
			// iPreviousDotIndex holds the index of the last dot, or -1 before any, so i -
			// iPreviousDotIndex is the 1-based position of i inside its segment. The loop allows
			// only ASCII letters, digits and dots. It rejects a leading or trailing dot and "..".
			// It also rejects a segment that starts with a digit ("com.1a" fails at i = 4, prev =
			// 3) or runs past 10 characters (the 11th character of the first segment gives 10 -
			// (-1) = 11).
			int iPreviousDotIndex = -1;
			for (int i = 0; i < appPkgId.length(); i ++) {
				if (appPkgId.charAt(i) == '.' || (appPkgId.charAt(i) >= 'A' && appPkgId.charAt(i) <= 'Z') ||
					(appPkgId.charAt(i) >= 'a' && appPkgId.charAt(i) <= 'z') ||
					(appPkgId.charAt(i) >= '0' && appPkgId.charAt(i) <= '9')) {
						if (i > 0 && appPkgId.charAt(i) == '.' && appPkgId.charAt(i - 1) == '.') { // .. appears
							bSettingValid = 0;
							break;
						}
						if ((i == 0 || i == appPkgId.length() - 1) && appPkgId.charAt(i) == '.') {
							bSettingValid = 0;
							break;
						}
						// The dot is recorded before the digit check. A dot is not a digit, so the
						// check on the next character compares against this dot.
						if (appPkgId.charAt(i) == '.') {
							iPreviousDotIndex = i;
						}
						if (appPkgId.charAt(i) >= '0' && appPkgId.charAt(i) <= '9') {
							if (i == iPreviousDotIndex + 1) {
								bSettingValid = 0;
								break;
							}
						}
						if ((i - iPreviousDotIndex) > 10) {
							bSettingValid = 0;
							break;
						}
				} else {
					bSettingValid = 0;
					break;
				}
			}
			if (bSettingValid == 0) {
				// show error msg box for invalid package id.
				showErrorMsg(getString(R.string.app_pkg_id_invalid), NEXT_ACTION_APP_PKG_ID_AGAIN, null);
				return;
			}
		}
		
		EditText appVerStrText = (EditText)findViewById(R.id.application_ver_str_edit);
		String appVerStr = appVerStrText.getText().toString();
		// the version string must be no more than 10 characters long.
		if (appVerStr.length() == 0) {// use hint instead
			appVerStr = appVerStrText.getHint().toString();
		}
		if (appVerStr.length() > 10) {
			// show error msg box for invalid version string.
			showErrorMsg(getString(R.string.app_ver_str_invalid), NEXT_ACTION_APP_VER_STR_AGAIN, null);
			return;
		}
		
		EditText appVerCodeText = (EditText)findViewById(R.id.application_ver_code_edit);
		String appVerCodeTextStr = appVerCodeText.getText().toString();
		if (appVerCodeTextStr.length() == 0) {// use hint instead.
			appVerCodeTextStr = appVerCodeText.getHint().toString();
		}
		int appVerCode = 0;
		try {
			// parseInt accepts a sign, so "-1" parses and is caught by the range check, while
			// non-numeric text such as "1.0" lands in the catch; both give the same message.
			appVerCode = Integer.parseInt(appVerCodeTextStr);
			if (appVerCode < 0 || appVerCode > 65535) {
				// show error msg box for invalid version code.
				showErrorMsg(getString(R.string.app_ver_code_invalid), NEXT_ACTION_APP_VER_CODE_AGAIN, null);
				return;
			}
		} catch (NumberFormatException e) {
			// show error msg box for invalid version code.
			showErrorMsg(getString(R.string.app_ver_code_invalid), NEXT_ACTION_APP_VER_CODE_AGAIN, null);
			return;
		}
		
		EditText appWorkingFolderText = (EditText)findViewById(R.id.application_working_folder_edit);
		String appWorkingFolder = appWorkingFolderText.getText().toString();
		if (appWorkingFolder.length() == 0) {// use hint instead.
			appWorkingFolder = appWorkingFolderText.getHint().toString();
		}
		// Trimming comes after the hint fallback, so text of only spaces is not replaced by the
		// hint and ends up as an empty folder name.
		appWorkingFolder = appWorkingFolder.trim();	
		// The exact name ".." is refused, and the loop below refuses any name that contains a
		// separator (/ \ :) or one of the listed symbol characters.
		if (appWorkingFolder.equals("..")) {
			// show error msg box for invalid working folder.
			showErrorMsg(getString(R.string.app_working_folder_invalid), NEXT_ACTION_APP_WORKING_FOLDER_AGAIN, null);
			return;
		} else {
			for (int i = 0; i < appWorkingFolder.length(); i ++) {
				if (appWorkingFolder.charAt(i) == ':' || appWorkingFolder.charAt(i) == '\\' ||
					appWorkingFolder.charAt(i) == '/' || appWorkingFolder.charAt(i) == '?' ||
					appWorkingFolder.charAt(i) == '*' || appWorkingFolder.charAt(i) == '>' || 
					appWorkingFolder.charAt(i) == '<' || appWorkingFolder.charAt(i) == '=' ||
					appWorkingFolder.charAt(i) == '~' || appWorkingFolder.charAt(i) == '`' || 
					appWorkingFolder.charAt(i) == '!' || appWorkingFolder.charAt(i) == '@' || 
					appWorkingFolder.charAt(i) == '#' || appWorkingFolder.charAt(i) == '$' || 
					appWorkingFolder.charAt(i) == '%' || appWorkingFolder.charAt(i) == '^' || 
					appWorkingFolder.charAt(i) == '&') {
					// show error msg box for invalid working folder.
					showErrorMsg(getString(R.string.app_working_folder_invalid), NEXT_ACTION_APP_WORKING_FOLDER_AGAIN, null);
					return;
				}
			}
		}
		
		CheckBox chkBoxUseDefaultDesc = (CheckBox)findViewById(R.id.chkBoxUseDefaultAppDescription);
		// The boxed Boolean is unboxed again by putBoolean below.
		Boolean bAutoGenHelp = chkBoxUseDefaultDesc.isChecked();
		EditText appDescText = (EditText)findViewById(R.id.application_description_edit);
		String appDesc = appDescText.getText().toString();
		
	    InputMethodManager imm = (InputMethodManager)getSystemService(
	    	      Context.INPUT_METHOD_SERVICE);
		// Hides the soft keyboard before leaving; getCurrentFocus can be null when no view holds
		// focus, so it is checked first.
		if (imm != null && getCurrentFocus() != null) {
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}

		// Sends every validated value under fixed keys; APP_ICON_FILE is empty when no icon was
		// accepted.
		Intent intent = new Intent(ActivitySetMFPApp.this, ActivitySetAppFunc.class);
        Bundle bundle = new Bundle();
        bundle.putString("APP_NAME", appName);
        bundle.putString("APP_PKG_ID", appPkgId);
        bundle.putString("APP_VER_STR", appVerStr);
        bundle.putInt("APP_VER_CODE", appVerCode);
        bundle.putString("APP_ICON_FILE", mstrSelectedIconFile);
        bundle.putString("APP_WORKING_FOLDER", appWorkingFolder);
        bundle.putBoolean("APP_AUTO_GENERATE_HELP", bAutoGenHelp);
        bundle.putString("APP_DESCRIPTION", appDesc);
        intent.putExtras(bundle);
        startActivity(intent);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Results for other request codes, a non-OK result, or a missing path or name are ignored
		// and leave the current icon unchanged.
		if (requestCode == FILE_MANAGER_ACTIVITY){
			if (resultCode == RESULT_OK){
				String strSelectedFileFolder = data.getStringExtra("SelectedFilePath");
				String strSelectedFileName = data.getStringExtra("SelectedFileName");
				if (strSelectedFileFolder != null && strSelectedFileName != null) {
					BitmapFactory.Options options = new BitmapFactory.Options();
					// A bounds-only decode fills in outWidth and outHeight without allocating
					// pixels. A file that cannot be read as an image reports a negative size and
					// fails the check below. For example, 200x200 passes, while 256x128 or 100x100
					// fails.
					options.inJustDecodeBounds = true;
					// Folder and name are joined with no separator added between them.
					String strSelectedIconFileName = strSelectedFileFolder + strSelectedFileName;
					Bitmap bmFile = BitmapFactory.decodeFile(strSelectedIconFileName, options);
					if (options.outHeight < 128 || options.outWidth < 128 || options.outHeight != options.outWidth) {
					// the selected file is not a valid icon (at least 128x128 and square).
						showErrorMsg(getString(R.string.selected_icon_invalid), NEXT_ACTION_APP_ICON_AGAIN, strSelectedFileFolder);
					} else {
						// The built-in placeholder drawable's width and height are passed as the
						// target size for the sampled decode of the chosen file.
						Bitmap placeHolder = BitmapFactory.decodeResource(getResources(), R.drawable.mfpapp_prog);
						bmFile = ActivityFileManager.decodeSampledBitmapFromFile(strSelectedIconFileName, placeHolder.getWidth(), placeHolder.getHeight());
						// The path is stored only once the image is shown on the button. On
						// failure the earlier selection stays, and OK reopens the picker in the
						// same folder.
						if (bmFile != null) {
							Drawable drawableFromBitmap = new BitmapDrawable(getResources(), bmFile); 
							Button selectAppIconBtn = (Button)findViewById(R.id.btnSelectAppIcon);
							selectAppIconBtn.setCompoundDrawablesWithIntrinsicBounds(drawableFromBitmap, null, null, null);
							mstrSelectedIconFile = strSelectedIconFileName;
						} else {// cannot decode this file into bitmap.
							// still show error msg box for invalid icon
							showErrorMsg(getString(R.string.selected_icon_invalid), NEXT_ACTION_APP_ICON_AGAIN, strSelectedFileFolder);
						}
					}
				}
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The icon path is saved because it is kept only in this field, not in any view.
		outState.putString("APP_ICON_FILE", mstrSelectedIconFile);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The saved path is checked and decoded again in the same way; if it no longer passes, the
		// selection is cleared rather than shown.
		mstrSelectedIconFile = savedInstanceState.getString("APP_ICON_FILE");
		if (mstrSelectedIconFile != null && mstrSelectedIconFile.length() != 0) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			Bitmap bmFile = BitmapFactory.decodeFile(mstrSelectedIconFile, options);
			if (options.outHeight < 128 || options.outWidth < 128 || options.outHeight != options.outWidth) {
			// the selected file is not a valid icon (at least 128x128 and square).
				mstrSelectedIconFile = "";
			} else {
				Bitmap placeHolder = BitmapFactory.decodeResource(getResources(), R.drawable.mfpapp_prog);
				bmFile = ActivityFileManager.decodeSampledBitmapFromFile(mstrSelectedIconFile, placeHolder.getWidth(), placeHolder.getHeight());
				if (bmFile != null) {
					Drawable drawableFromBitmap = new BitmapDrawable(getResources(), bmFile); 
					Button selectAppIconBtn = (Button)findViewById(R.id.btnSelectAppIcon);
					selectAppIconBtn.setCompoundDrawablesWithIntrinsicBounds(drawableFromBitmap, null, null, null);
				} else {// cannot decode this file into bitmap.
					// forget the selected icon
					mstrSelectedIconFile = "";
				}
			}
		}
		// The hint is derived again from the restored package id text, using the same split as the
		// text watcher in onCreate.
		EditText workingFolderText = (EditText)findViewById(R.id.application_working_folder_edit);
		EditText pkgIdText = (EditText)findViewById(R.id.application_pkg_id_edit);
		String pkgId = pkgIdText.getText().toString();
		String[] segments = pkgId.split("\\.");
		if (segments.length > 0) {
			workingFolderText.setHint(segments[segments.length - 1].trim());
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);
		
		//add menu item for help
		menu.add(Menu.NONE, Menu.FIRST, Menu.NONE, getString(R.string.menu_help));
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        // Menu.FIRST is the help item added in onCreateOptionsMenu.
        case Menu.FIRST:
        	{
	        	Intent intent = new Intent(ActivitySetMFPApp.this, ActivityShowHelp.class);
		        Bundle bundle = new Bundle();
		        // The HELP_CONTENT value selects which help page ActivityShowHelp shows.
		        bundle.putString("HELP_CONTENT", "build_apk");
		        intent.putExtras(bundle);
				
				startActivity(intent);
	        	break;
        	}
        default:
        	break;
        }
    	// The superclass is called for every item, including the handled help item.
    	return super.onOptionsItemSelected(item);
    }
	
	/**
	 * The dialog is not blocking, so callers return right after showing it and the follow-up runs
	 * only when OK is pressed. strSelectedFileFolder is used only by the icon action, to reopen
	 * the picker where the rejected file was; other callers pass null.
	 */
	public void showErrorMsg(String strErrMsg, final int nextAction, final String strSelectedFileFolder) {
		new AlertDialog.Builder(this)
		.setPositiveButton(R.string.ok,new DialogInterface.OnClickListener() {  
			public void onClick(DialogInterface dialog, int which)
			{
				switch (nextAction) {
					case NEXT_ACTION_APP_NAME_AGAIN:
					{
						EditText nameText = (EditText)findViewById(R.id.application_name_edit);
						nameText.requestFocus();
						break;
					}
					case NEXT_ACTION_APP_PKG_ID_AGAIN:
					{
						EditText pkgIdText = (EditText)findViewById(R.id.application_pkg_id_edit);
						pkgIdText.requestFocus();
						break;
					}
					case NEXT_ACTION_APP_VER_STR_AGAIN:
					{
						EditText appVerStrText = (EditText)findViewById(R.id.application_ver_str_edit);
						appVerStrText.requestFocus();
						break;
					}
					case NEXT_ACTION_APP_VER_CODE_AGAIN:
					{
						EditText appVerCodeText = (EditText)findViewById(R.id.application_ver_code_edit);
						appVerCodeText.requestFocus();
						break;
					}
					case NEXT_ACTION_APP_ICON_AGAIN:
					{
						clickSelectAppIconBtn(strSelectedFileFolder);
						break;
					}
					case NEXT_ACTION_APP_WORKING_FOLDER_AGAIN:
					{
						EditText appWorkingFolderText = (EditText)findViewById(R.id.application_working_folder_edit);
						appWorkingFolderText.requestFocus();
						break;
					}
					default: // impossible
						break;
				}
			}  
		})
		.setTitle(getString(R.string.error))  
		.setMessage(strErrMsg) 
		.create()
		.show();
	}
}
