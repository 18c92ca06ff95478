/*
 * Collects the function name and parameter count, combines them with the APP_* extras into an
 * MFPAppConfig, and builds the app file on a worker thread while an indeterminate progress dialog
 * shows. The Handler is created in the click handler on the UI thread, so the result is posted
 * back there to dismiss the dialog and show one of three messages. A missing APP_VER_CODE reads as
 * 0, and missing string extras read as null.
 */
package com.belrenia.AnMath;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.belrenia.MultimediaAdapter.ImageMgrAndroid;
import com.belrenia.OSAdapter.LangFileManager;
import com.belrenia.OSAdapter.MFP4AndroidFileMan;
import com.belrenia.Oomfp.lll111l1l1l111;

/**
 * Second step of building an app: takes the APP_* extras of ActivitySetMFPApp, asks for the
 * function that the app runs, and builds the app through ApkBuilder.
 */
public class ActivitySetAppFunc extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_app_func);
        ActivitySettings.setStyleOfSettingsCtrls(this);
        // Read once when the screen is created, then captured by both the click handler and the
        // worker thread.
        final Bundle extras = getIntent().getExtras();
        findViewById(R.id.btn_build).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String strFuncName = ((EditText) findViewById(R.id.function_name_edit)).getText().toString().trim();
                int nParams;
                // Non-numeric count text becomes -1, so the one check below rejects it together
                // with an empty name; a count of 0 is valid.
                try {
                    nParams = Integer.parseInt(((EditText) findViewById(R.id.number_of_params_edit)).getText().toString().trim());
                } catch (NumberFormatException e) {
                    nParams = -1;
                }
                if (strFuncName.length() == 0 || nParams < 0) {
                    AppAnMath.showMsgBox(ActivitySetAppFunc.this, getString(R.string.error), getString(R.string.invalid_function),
                            getString(R.string.ok), null, null, null, null, null);
                    return;
                }
                final MFPAppConfig mfpAppCfg = new MFPAppConfig();
                mfpAppCfg.mstrApplicationName = extras.getString("APP_NAME");
                mfpAppCfg.mstrApplicationPkgName = extras.getString("APP_PKG_ID");
                mfpAppCfg.mstrApplicationVerStr = extras.getString("APP_VER_STR");
                mfpAppCfg.mnApplicationVerCode = extras.getInt("APP_VER_CODE");
                mfpAppCfg.mstrApplicationWorkingFolder = extras.getString("APP_WORKING_FOLDER");
                // When APP_AUTO_GENERATE_HELP is set, the help text is just the function name;
                // otherwise APP_DESCRIPTION is used. A missing flag reads as false.
                mfpAppCfg.mstrHelpInfo = extras.getBoolean("APP_AUTO_GENERATE_HELP") ? strFuncName : extras.getString("APP_DESCRIPTION");
                mfpAppCfg.mfunctionInfo.mstrName = strFuncName;
                // Parameters are named by position, so a count of 3 gives x1, x2 and x3.
                for (int i = 0; i < nParams; i++) {
                    mfpAppCfg.mfunctionInfo.mlistParams.add("x" + (i + 1));
                }
                mfpAppCfg.mfunctionInfo.mbIncludesOptionalParam = ((CheckBox) findViewById(R.id.chkbox_includes_optional_param)).isChecked();
                // The file is named after the package, so "a.b.calc" yields "a.b.calc.apk" inside
                // the apk folder.
                final String strApkFileName = mfpAppCfg.mstrApplicationPkgName + ".apk";
                final ProgressDialog dlgProgress = ProgressDialog.show(ActivitySetAppFunc.this, getString(R.string.please_wait),
                        getString(R.string.creating_and_signing_apk), true);
                final Handler handler = new Handler();
                // The folder and file work of the build runs on this thread rather than on the UI
                // thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final MFP4AndroidFileMan fileMan = new MFP4AndroidFileMan(getAssets());
                        // User script libraries are loaded only when none are loaded yet, since
                        // createAndSignApk packs whatever set is loaded at that moment.
                        if (lll111l1l1l111.noMFPSUserLibLoaded()) {
                            MFP4AndroidFileMan.reloadAllUsrLibs(ActivitySetAppFunc.this, 2, null);
                        }
                        // Debug is false and the three signing arguments are empty; the function
                        // settings and the XML from mfpAppCfg are passed alongside.
                        final ApkBuilder.ErrorInfo errInfo = ApkBuilder.createAndSignApk(fileMan, new ImageMgrAndroid(ActivitySetAppFunc.this),
                                mfpAppCfg.mfunctionInfo.mstrName, mfpAppCfg.mfunctionInfo.mlistParams.size(),
                                mfpAppCfg.mfunctionInfo.mbIncludesOptionalParam, mfpAppCfg.convertToXMLString(), false,
                                mfpAppCfg.mstrHelpInfo, extras.getString("APP_ICON_FILE", ""), mfpAppCfg.mstrApplicationName,
                                mfpAppCfg.mstrApplicationPkgName, mfpAppCfg.mstrApplicationVerStr, mfpAppCfg.mnApplicationVerCode,
                                strApkFileName, "", "", "");
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                dlgProgress.dismiss();
                                // The tmp-folder source is tested first, then any negative code.
                                // createAndSignApk sets a non-null source in every case, so equals
                                // never meets null. On success the message shows the full path,
                                // built from the apk folder and the file name.
                                if (errInfo.mstrErrorSrc.equals("apk_tmp_folder")) {
                                    AppAnMath.showMsgBox(ActivitySetAppFunc.this, getString(R.string.error), getString(R.string.cannot_delete_and_recreate_apk_tmp_folder),
                                            getString(R.string.ok), null, null, null, null, null);
                                } else if (errInfo.mnErrorCode < 0) {
                                    AppAnMath.showMsgBox(ActivitySetAppFunc.this, getString(R.string.error), getString(R.string.cannot_create_apk_file),
                                            getString(R.string.ok), null, null, null, null, null);
                                } else {
                                    AppAnMath.showMsgBox(ActivitySetAppFunc.this, getString(R.string.done), getString(R.string.apk_is_created)
                                                    + ApkBuilder.getApkFolderFullPath(fileMan) + LangFileManager.STRING_PATH_DIVISOR + strApkFileName,
                                            getString(R.string.ok), null, null, null, null, null);
                                }
                            }
                        });
                    }
                }).start();
            }
        });
    }
}
