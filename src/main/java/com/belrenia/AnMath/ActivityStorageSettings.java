/*
 * Lets the user pick which storage volume holds the app's data folder, and moves that folder when
 * the choice changes. onCreate reads the saved settings and refreshes the storage list. It then
 * fills a spinner whose first entry is the default storage and whose later entries follow
 * AndroidStorageOptions.paths in order. Selecting an entry previews its mount point and app
 * folder. onOK either just saves, or copies the old folder and bundled assets to the new path on a
 * worker thread, then saves and closes on the UI thread. Errors go through showErrorMsgBox.
 */
package com.belrenia.AnMath;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.belrenia.MFPFileManager.MFPFileManagerActivity;
import com.belrenia.OSAdapter.LangFileManager;
import com.belrenia.OSAdapter.MFP4AndroidFileMan;
import com.belrenia.adapter.AndroidStorageOptions;
import com.belrenia.adapter.MFPAdapter;

import java.io.File;
import java.util.ArrayList;

public class ActivityStorageSettings extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.storage_settings));

        // We have to set root layout before set style to GUI components.
        // set root layout
        setContentView(R.layout.storage_settings);
        // set style to GUI components.
        ActivitySettings.setStyleOfSettingsCtrls(ActivityStorageSettings.this);
        final MFP4AndroidFileMan mfp4AndroidFileMan = new MFP4AndroidFileMan(this.getAssets());

        // Loads persisted settings first, so the selected storage path read below reflects what
        // was saved.
        ActivitySettings.readSettings(mfp4AndroidFileMan);
        // We can't call getSelectedstorageMountPoint and getSelectedStoragePath directly
        // because determineStorageOptions() maybe changes selected storage path. we need new values.
        AndroidStorageOptions.determineStorageOptions();

        // Spinner position 0 means the default storage, and position p > 0 maps to entry p - 1 of
        // the storage arrays; every handler here relies on that offset.
        Spinner appdataStorageMountPoint = (Spinner) findViewById(R.id.setting_appdata_storage_mount_point);
        appdataStorageMountPoint.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override            //表示选项被改变的时候触发此方法，主要实现响应用户的选项
            public void onItemSelected(AdapterView<?> parent,
                    View view, int position, long id) {
                // 得到被选择的item的路径，相当于数组.
                EditText extStoragePath = (EditText)findViewById(R.id.external_storage_mnt_point_edit);
                if (position == 0) { // default storage
                    extStoragePath.setText(AndroidStorageOptions.getSelectedStorageMountPoint());
                } else {
                    // For example, position 2 shows mountPoints[1], the second detected volume.
                    extStoragePath.setText(AndroidStorageOptions.mountPoints[position - 1]);
                }
                // temporarily switch to the chosen storage to show its app folder, then restore
                String oldSelectedStoragePath = AndroidStorageOptions.getSelectedStoragePath();
                // getAppBaseFullPath depends on the globally selected path, so it is switched to
                // read the folder and restored straight after; leaving it switched would change
                // where the app reads and writes before the user presses OK.
                AndroidStorageOptions.setSelectedStoragePath(position - 1);

                EditText systemFolderText = (EditText)findViewById(R.id.system_folder_edit);
                systemFolderText.setText(mfp4AndroidFileMan.getAppBaseFullPath());
                AndroidStorageOptions.setSelectedStoragePath(oldSelectedStoragePath);
            }

            @Override            //没有选项时的处理
            public void onNothingSelected(AdapterView<?> parent) {
                EditText extStoragePath = (EditText)findViewById(R.id.external_storage_mnt_point_edit);
                extStoragePath.setText(AndroidStorageOptions.getSelectedStorageMountPoint());
                // temporarily switch storage to show its app folder, then restore
                String oldSelectedStoragePath = AndroidStorageOptions.getSelectedStoragePath();
                // With nothing selected, the preview uses storage index 0 and then puts the
                // previous selection back.
                AndroidStorageOptions.setSelectedStoragePath(0);

                EditText systemFolderText = (EditText)findViewById(R.id.system_folder_edit);
                systemFolderText.setText(mfp4AndroidFileMan.getAppBaseFullPath());
                AndroidStorageOptions.setSelectedStoragePath(oldSelectedStoragePath);
            }
        });

        // Builds the labels in spinner order and finds which entry matches the current path. For
        // example, with count 2 and the current path equal to paths[1], the index becomes 2; if
        // nothing matches, it stays 0, the default entry.
        ArrayList<String> storageOptions = new ArrayList<String>();
        int selectedStoragePathIdx = 0; // default selection is default path.
        storageOptions.add(AppAnMath.getContext().getString(R.string.default_storage));
        for (int i = 0; i < AndroidStorageOptions.count; i++) {
            storageOptions.add(AndroidStorageOptions.labels[i]);
            if (AndroidStorageOptions.getSelectedStoragePath().equals(AndroidStorageOptions.paths[i])) {
                selectedStoragePathIdx = i + 1;
            }
        }
        ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, storageOptions);
        //设置下拉列表的风格
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //将adapter 添加到spinner中
        appdataStorageMountPoint.setAdapter(adapter);
        //设置默认值
        appdataStorageMountPoint.setSelection(selectedStoragePathIdx);

        // Sets the initial values directly; the selection listener may overwrite them once the
        // spinner reports its selection.
        EditText extStoragePath = (EditText)findViewById(R.id.external_storage_mnt_point_edit);
        extStoragePath.setText(AndroidStorageOptions.getSelectedStorageMountPoint());

        EditText systemFolderText = (EditText)findViewById(R.id.system_folder_edit);
        EditText scriptFolderText = (EditText)findViewById(R.id.script_folder_edit);
        EditText chartFolderText = (EditText)findViewById(R.id.chart_folder_edit);
        EditText apkFolderText = (EditText)findViewById(R.id.apk_folder_edit);
        EditText signkeyFolderText = (EditText)findViewById(R.id.signature_key_folder_edit);

        systemFolderText.setText(mfp4AndroidFileMan.getAppBaseFullPath());
        // These folder names are relative and shown for information only; onOK does not read them
        // back.
        scriptFolderText.setText("AnMath" + LangFileManager.STRING_PATH_DIVISOR + "scripts");
        chartFolderText.setText("AnMath" + LangFileManager.STRING_PATH_DIVISOR + "charts");
        apkFolderText.setText("AnMath" + LangFileManager.STRING_PATH_DIVISOR + "apks");
        signkeyFolderText.setText("AnMath" + LangFileManager.STRING_PATH_DIVISOR + "signkeys");

        Button btnOK = (Button)findViewById(R.id.btn_ok);
        btnOK.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityStorageSettings.this.onOK();
            }
        });

        Button btnCancel = (Button)findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                // simply close this activity and let main panel continue
                ActivityStorageSettings.this.finish();
            }
        });
    }

    /**
     * Works out the new storage path from the spinner. If it matches the current path, it only
     * saves and closes. Otherwise it makes sure the current app folder exists, then copies data to
     * the new location in the background while a progress dialog blocks the screen.
     */
    protected void onOK() {
        final MFP4AndroidFileMan mfp4AndroidFileMan = new MFP4AndroidFileMan(this.getAssets());
        // Created here on the UI thread, so the runnables the worker posts to it later run on the
        // UI thread, where dialogs and finish() may be called.
        final Handler handler = new Handler();
        Spinner appdataStorageMountPoint = (Spinner) findViewById(R.id.setting_appdata_storage_mount_point);
        int selectedStorageIdx = appdataStorageMountPoint.getSelectedItemPosition();
        String newSelectedStoragePath = AndroidStorageOptions.getSelectedStoragePath();
        // Position 0, or any position outside 1..count, keeps the current path, so that case takes
        // the save-only branch below.
        if (selectedStorageIdx >  0 && selectedStorageIdx <= AndroidStorageOptions.count) {
            newSelectedStoragePath = AndroidStorageOptions.paths[selectedStorageIdx - 1];
        } // else it is default path.
        if (newSelectedStoragePath.equals(AndroidStorageOptions.getSelectedStoragePath())) {
            // there is no change in app data storage path. we don't need to copy SCPP4Java folder.
            // save settings and finish
            ActivitySettings.saveSettings(mfp4AndroidFileMan);
            ActivityStorageSettings.this.finish();
            return;
        } // else we will move appdata to new storage path.
        // The selected path has not been switched yet, so this is the old app folder, which must
        // exist to serve as the copy source.
        File appDataFolder = new File(mfp4AndroidFileMan.getAppBaseFullPath());
        if (!appDataFolder.exists() && !appDataFolder.mkdirs()) {
            showErrorMsgBox(getString(R.string.cannot_create_app_folder));
            return; // something wrong!
        }
        // Copied into final locals so the worker thread can capture both the target path and the
        // path to fall back to.
        final String strSelectedPath = newSelectedStoragePath;
        final String strOldSelectedPath = AndroidStorageOptions.getSelectedStoragePath();
        final ProgressDialog dlgMovingAppDataProgress = ProgressDialog.show(ActivityStorageSettings.this,
                getString(R.string.please_wait),
                getString(R.string.copying_scpp4Java), true);

        new Thread(new Runnable() {     //开线程
            @Override
            public void run() {     //运行
                boolean copyFailed = false;
                try {
                    try {
                        // Captured before the switch below, so it still points at the old
                        // location; the next call to getAppBaseFullPath resolves to the new one.
                        File oldAppDataFolder = new File(mfp4AndroidFileMan.getAppBaseFullPath());
                        // set to new value so we can reset everything!
                        AndroidStorageOptions.setSelectedStoragePath(strSelectedPath);

                        MFPFileManagerActivity.copyFileOrFolder(oldAppDataFolder, new File(mfp4AndroidFileMan.getAppBaseFullPath()),
                                mfp4AndroidFileMan, false);
                        // we need to copy some assets into folder again at least in case app does not run in the first time after installtion.
                        // do this on new storage path
                        MFPAdapter.copyAssetFile2SD(mfp4AndroidFileMan, "assets.7z", mfp4AndroidFileMan.getAssetZipFileFullPath());
                        MFPAdapter.copyAssetFile2SD(mfp4AndroidFileMan, "AnMFP.zip", mfp4AndroidFileMan.getAssetMFPAppZipFileFullPath());
                        MFPAdapter.copyAssetFile2SD(mfp4AndroidFileMan, "JMathCmd.jar", mfp4AndroidFileMan.getJMathCmdFileFullPath());
                        MFPAdapter.copyAssetFile2SD(mfp4AndroidFileMan, "JMFPLang.jar", mfp4AndroidFileMan.getJMFPLangFileFullPath());
                        MFPAdapter.copyAssetFile2SD(mfp4AndroidFileMan, "mfplang.cmd", mfp4AndroidFileMan.getMfplangCmdFileFullPath());
                        MFPAdapter.copyAssetFile2SD(mfp4AndroidFileMan, "mfplang.sh", mfp4AndroidFileMan.getMfplangShFileFullPath());
                        MFPAdapter.copyAsset2SD(mfp4AndroidFileMan, "predef_lib", mfp4AndroidFileMan.getExampleScriptFolderFullPath(), 0);
                        MFP4AndroidFileMan.copyAssetCharts2SD(mfp4AndroidFileMan, "charts_lib", mfp4AndroidFileMan.getExampleChartFolderFullPath());
                        MFPAdapter.copyAssetFile2SD(mfp4AndroidFileMan, ActivityMainPanel.getPDFManualPath(), mfp4AndroidFileMan.getExamplePdfManualFullPath());

                    } catch (Exception ex) {
                        // reset storage path to old path!
                        AndroidStorageOptions.setSelectedStoragePath(strOldSelectedPath);
                        copyFailed = true;
                    }
                } finally {
                    // Runs on success and on failure, so user libraries are reloaded from
                    // whichever path ends up selected.
                    MFP4AndroidFileMan.reloadAllUsrLibs(ActivityStorageSettings.this, 2, null);
                    // Settings are saved only after a successful copy, which persists the new
                    // path; on failure, flow continues to the error branch after this block.
                    if (!copyFailed) {
                        handler.post(new Runnable() {     //在UI线程运行
                            @Override
                            public void run() {
                                dlgMovingAppDataProgress.dismiss();
                                ActivitySettings.saveSettings(mfp4AndroidFileMan);
                                ActivityStorageSettings.this.finish();
                            }
                        });
                    }
                }
                // Reached only after the restore above, so the error box appears with the old path
                // already back in place.
                if (copyFailed) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            dlgMovingAppDataProgress.dismiss();
                            showErrorMsgBox(getString(R.string.error_in_copying_scpp4Java_files));
                        }
                    });
                }
            }
        }).start();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Adds a single item with id Menu.FIRST, which onOptionsItemSelected matches to open help.
        menu.add(Menu.NONE, Menu.FIRST, Menu.NONE, getString(R.string.menu_help));
        return true; //must return true otherwise menu will not be shown.
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case Menu.FIRST:
                Intent i = new Intent(this, ActivityShowHelp.class);
                Bundle b = new Bundle();
                // Opens the help page keyed "calculator_settings"; control then falls through to
                // the superclass handler as well.
                b.putString("HELP_CONTENT", "calculator_settings");
                i.putExtras(b);
                startActivity(i);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the control styling after a configuration change, because this activity
        // handles the change itself rather than being recreated.
        ActivitySettings.setStyleOfSettingsCtrls(ActivityStorageSettings.this);

    }

    /**
     * Shows a modal error that cannot be dismissed by back or outside taps; its OK button saves
     * the current settings and closes the activity, so every error path ends this screen.
     */
    public void showErrorMsgBox(String errorMsg) {
        final MFP4AndroidFileMan mfp4AndroidFileMan = new MFP4AndroidFileMan(this.getAssets());
        AlertDialog dlgErrorMsgBox = null;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.icon);
        builder.setTitle(getString(R.string.error));
        builder.setMessage(errorMsg);
        builder.setPositiveButton(R.string.ok, new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                //User clicked OK so do some stuff.
                ActivitySettings.saveSettings(mfp4AndroidFileMan);
                ActivityStorageSettings.this.finish();
            }
        });
        builder.setCancelable(false);
        dlgErrorMsgBox = builder.create();
        dlgErrorMsgBox.show();
    }
}
