/*
 * Loads and saves calculator preferences through one private SharedPreferences file, copying each
 * value into static fields held by MFPAdapter, ActivityCalculatorSettings, ActivityMainPanel and
 * AndroidStorageOptions, and shows a settings menu screen. readSettings fills those fields from
 * storage and saveSettings writes the same fields back, so their key strings have to stay
 * identical. The screen opens separate activities for calculator, storage and connection settings.
 * For key pads it first asks, through a dialog, which input pad to configure. The width of the
 * layout is set on creation and again on each configuration change.
 */
package com.belrenia.AnMath;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.belrenia.Jfcalc.IOLib;
import com.belrenia.Jfcalc.l1lll1ll1;
import com.belrenia.OSAdapter.MFP4AndroidFileMan;
import com.belrenia.adapter.AndroidStorageOptions;
import com.belrenia.adapter.MFPAdapter;

public class ActivitySettings extends Activity {
   /**
    * Name of the preferences file that both readSettings and saveSettings open, so the two always
    * see the same store.
    */
   public static final String SETTINGS = "AnMath_settings";

    /**
     * Each getter gets the field's present value as its default, so a missing key leaves that
     * field as it was instead of resetting it. Returns false only when no preferences object is
     * available, and then no field except the working directory changes.
     */
    public static boolean readSettings(MFP4AndroidFileMan fileMan) {
        SharedPreferences prefs = AppAnMath.getContext().getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
        boolean bResult = false;
        if(prefs != null) {
            MFPAdapter.msnBitsofPrecision = prefs.getInt("bits_of_precision", MFPAdapter.msnBitsofPrecision);
            MFPAdapter.msnBigSmallThresh
                    = prefs.getInt("big_small_thresh", MFPAdapter.msnBigSmallThresh);
            // The big and small thresholds are not stored; they are rebuilt from the stored
            // exponent, so this must follow the read of msnBigSmallThresh. For example, an
            // exponent of 5 gives TEN raised to 5 as the big threshold and ONE_TENTH raised to 5
            // as the small one.
            MFPAdapter.mmfpNumBigThresh = l1lll1ll1.pow(l1lll1ll1.TEN, new l1lll1ll1(MFPAdapter.msnBigSmallThresh));
            MFPAdapter.mmfpNumSmallThresh = l1lll1ll1.pow(l1lll1ll1.ONE_TENTH, new l1lll1ll1(MFPAdapter.msnBigSmallThresh));
            ActivityCalculatorSettings.msnNumberofRecords
                    = prefs.getInt("number_of_records", ActivityCalculatorSettings.msnNumberofRecords);
            // The plot range is held as a double but stored as a float, so after a save and a read
            // the low digits can differ from what was set.
            MFPAdapter.msdPlotChartVariableFrom = prefs.getFloat("smc_plot_var_from", (float)MFPAdapter.msdPlotChartVariableFrom);
            MFPAdapter.msdPlotChartVariableTo = prefs.getFloat("smc_plot_var_to", (float)MFPAdapter.msdPlotChartVariableTo);
            ActivityMainPanel.msstrAutoStartFunctionality = prefs.getString("auto_start_program", ActivityMainPanel.msstrAutoStartFunctionality);
            ActivityCalculatorSettings.msbEnableBtnPressVibration = prefs.getBoolean("enable_btn_press_vibration", ActivityCalculatorSettings.msbEnableBtnPressVibration);
            ActivityCalculatorSettings.msbKeepInputPadWhenRunCL = prefs.getBoolean("keep_inputpad_when_run_cmd_cl", ActivityCalculatorSettings.msbKeepInputPadWhenRunCL);
            ActivityCalculatorSettings.msbAllowScreenOffWhenRunCL = prefs.getBoolean("allow_screen_off_when_run_cmd_cl", ActivityCalculatorSettings.msbAllowScreenOffWhenRunCL);
            // The path always goes through the setter, so AndroidStorageOptions receives a value
            // even when the key is absent, namely its own current path.
            AndroidStorageOptions.setSelectedStoragePath(prefs.getString("selected_storage_path", AndroidStorageOptions.getSelectedStoragePath()));
            IOLib.msstrWorkingDir = fileMan.getAppBaseFullPath();
            bResult = true;
        }
        // initialize Working Directory anyway.
        IOLib.msstrWorkingDir = fileMan.getAppBaseFullPath();
        return bResult;
    }

    /**
     * Writes the same ten keys that readSettings reads, then shows a short toast. Returns false
     * without writing or toasting when no preferences object is available.
     */
    public static boolean saveSettings(MFP4AndroidFileMan fileMan) {
        SharedPreferences prefs = AppAnMath.getContext().getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
        if(prefs != null) {
            // commit() writes synchronously, so the values are on disk before the toast appears.
            // The true returned below reflects only that preferences were available, not what
            // commit reports.
            prefs.edit().putInt("bits_of_precision", MFPAdapter.msnBitsofPrecision).
                    putInt("big_small_thresh", MFPAdapter.msnBigSmallThresh).
                    putInt("number_of_records", ActivityCalculatorSettings.msnNumberofRecords).
                    putFloat("smc_plot_var_from", (float) MFPAdapter.msdPlotChartVariableFrom).
                    putFloat("smc_plot_var_to", (float) MFPAdapter.msdPlotChartVariableTo).
                    putString("auto_start_program", ActivityMainPanel.msstrAutoStartFunctionality).
                    putBoolean("enable_btn_press_vibration", ActivityCalculatorSettings.msbEnableBtnPressVibration).
                    putBoolean("keep_inputpad_when_run_cmd_cl", ActivityCalculatorSettings.msbKeepInputPadWhenRunCL).
                    putBoolean("allow_screen_off_when_run_cmd_cl", ActivityCalculatorSettings.msbAllowScreenOffWhenRunCL).
                    putString("selected_storage_path", AndroidStorageOptions.getSelectedStoragePath()).
                    commit();
            // The working directory is reset to the same base path that readSettings uses.
            IOLib.msstrWorkingDir = fileMan.getAppBaseFullPath();
            String strSaved = AppAnMath.getContext().getString(R.string.settings_saved);
            Toast.makeText(AppAnMath.getContext(), strSaved, Toast.LENGTH_SHORT).show();
            return true;
        } else {
            return false;
        }
    }
    /**
     * Builds the settings menu. The calculator, storage and connection rows each start their own
     * activity with the NEW_TASK and LAUNCHED_FROM_HISTORY flags. The keyboard row shows a chooser
     * dialog first.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set title of this activity
        setTitle(this.getString(R.string.settings));
        // Show settings chooser layout in this activity
        setContentView(R.layout.settings_chooser);

        // This has to come after setContentView, because it looks up R.id.width_control in the
        // layout that setContentView inflated.
        setStyleOfSettingsCtrls(ActivitySettings.this);

        LinearLayout calculator_configs = (LinearLayout) findViewById(R.id.calculator_configs);
        calculator_configs.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View arg0) {
                Intent cfgActivityIntent = new Intent(ActivitySettings.this, ActivityCalculatorSettings.class);
                cfgActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
                ActivitySettings.this.startActivity(cfgActivityIntent);
            }
        });

        LinearLayout storage_configs = (LinearLayout) findViewById(R.id.storage_configs);
        storage_configs.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View arg0) {
                Intent cfgActivityIntent = new Intent(ActivitySettings.this, ActivityStorageSettings.class);
                cfgActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
                ActivitySettings.this.startActivity(cfgActivityIntent);
            }
        });

        LinearLayout remote_connection_configs = (LinearLayout) findViewById(R.id.remote_connection_configs);
        remote_connection_configs.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View arg0) {
                Intent cfgActivityIntent = new Intent(ActivitySettings.this, ActivityConnectSettings.class);
                cfgActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
                ActivitySettings.this.startActivity(cfgActivityIntent);
            }
        });

        LinearLayout keyboard_configs = (LinearLayout) findViewById(R.id.keyboard_configs);
        keyboard_configs.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View arg0) {
                // A new chooser view is inflated on every click and kept final, so the OK handler
                // can read the radio group of this very dialog.
                final View viewChooseInputpadCfg = LayoutInflater.from(ActivitySettings.this).inflate(R.layout.inputpad_cfg_chooser, null);
                AlertDialog.Builder InputpadCfgDialog = new AlertDialog.Builder(ActivitySettings.this)
                        .setIcon(R.drawable.icon).
                                setTitle(ActivitySettings.this.getString(R.string.choose_inputpad_2_config)).
                                setView(viewChooseInputpadCfg).
                                setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent cfgKeyPadActivityIntent = new Intent(ActivitySettings.this, ActivityCfgKeyPad.class);
                                        Bundle bundlePar = new Bundle();
                                        RadioGroup radiogrpInputpadSmcTongle = (RadioGroup)viewChooseInputpadCfg.findViewById(R.id.radioGrp_inputpad_selection);
                                        // Maps the checked radio button to the File_2_Config value
                                        // passed to ActivityCfgKeyPad: smart calc pad 0, command
                                        // line pad 1, script editor pad 2. Any other case gives 3,
                                        // including no selection, where getCheckedRadioButtonId
                                        // returns -1.
                                        if(radiogrpInputpadSmcTongle.getCheckedRadioButtonId() == R.id.radioBtn_smartcalc_inputpad) {
                                            bundlePar.putInt("File_2_Config", 0);
                                        } else if(radiogrpInputpadSmcTongle.getCheckedRadioButtonId() == R.id.radioBtn_cmdline_inputpad) {
                                            bundlePar.putInt("File_2_Config", 1);
                                        } else if(radiogrpInputpadSmcTongle.getCheckedRadioButtonId() == R.id.radioBtn_scriptedt_inputpad) {
                                            bundlePar.putInt("File_2_Config", 2);
                                        } else {
                                            bundlePar.putInt("File_2_Config", 3);
                                        }
                                        cfgKeyPadActivityIntent.putExtras(bundlePar);
                                        // Unlike the three menu rows, this intent sets no flags.
                                        ActivitySettings.this.startActivity(cfgKeyPadActivityIntent);
                                    }
                                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });
                InputpadCfgDialog.create().show();
            }
        });
    }

    /**
     * The display width can change with rotation, so the width rule is applied again for the new
     * configuration.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        setStyleOfSettingsCtrls(ActivitySettings.this);
    }

    /**
     * Masking screenLayout with SCREENLAYOUT_SIZE_MASK gives the size class, and getWidth gives
     * the display width in pixels. For example, a width of 1600 on an xlarge screen gives 800,
     * while on a normal screen it stays 1600. Any activity can call this, but its content view
     * must contain R.id.width_control.
     */
    public static void setStyleOfSettingsCtrls(Activity activity) {
        int screenSize = activity.getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK;
        Display deviceDisplay = activity.getWindowManager().getDefaultDisplay();
        int displayWidth = deviceDisplay.getWidth();
        LinearLayout width_control = (LinearLayout)activity.
                findViewById(R.id.width_control);
        // small, normal and large screens use the full width, other screens half of it
        if(screenSize == Configuration.SCREENLAYOUT_SIZE_NORMAL ||
                screenSize == Configuration.SCREENLAYOUT_SIZE_SMALL ||
                screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE) {
            width_control.setLayoutParams(new LinearLayout.LayoutParams(
                    displayWidth, 0));
        } else {
            width_control.setLayoutParams(new LinearLayout.LayoutParams(
                    displayWidth / 2, 0));
        }
    }
}
