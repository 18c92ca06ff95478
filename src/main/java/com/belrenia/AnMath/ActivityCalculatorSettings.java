/*
 * Shows the calculator settings held in static fields of MFPAdapter, ActivityMainPanel and this
 * class, and writes edited values back to them. onCreate first calls
 * ActivitySettings.readSettings, then fills the five edits and three check boxes from those
 * fields. OK parses every number before assigning any field, stores all nine values, then saves
 * through ActivitySettings and reads the saved file back only when the save succeeded. Cancel
 * closes the screen without touching any field.
 */
package com.belrenia.AnMath;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.belrenia.OSAdapter.MFP4AndroidFileMan;
import com.belrenia.adapter.MFPAdapter;

/**
 * Edits the calculator's settings; OK saves them through ActivitySettings.saveSettings.
 */
public class ActivityCalculatorSettings extends Activity {
    /**
     * These are static, so other code shares them; the defaults hold until something assigns them,
     * such as the OK handler below.
     */
    public static int msnNumberofRecords = 20;
    public static boolean msbEnableBtnPressVibration = true;
    public static boolean msbKeepInputPadWhenRunCL = false;
    public static boolean msbAllowScreenOffWhenRunCL = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.calculator_settings));
        setContentView(R.layout.calculator_settings);
        ActivitySettings.setStyleOfSettingsCtrls(this);
        final MFP4AndroidFileMan fileMan = new MFP4AndroidFileMan(getAssets());
        // Runs before the widgets are filled, so they show the static fields as readSettings
        // leaves them; the OK handler reuses this same fileMan.
        ActivitySettings.readSettings(fileMan);

        final EditText edtBits = (EditText) findViewById(R.id.bits_of_precision_edit);
        final EditText edtThresh = (EditText) findViewById(R.id.big_small_thresh_edit);
        final EditText edtRecords = (EditText) findViewById(R.id.number_of_records_edit);
        final EditText edtPlotFrom = (EditText) findViewById(R.id.plot_var_from_edit);
        final EditText edtPlotTo = (EditText) findViewById(R.id.plot_var_to_edit);
        final EditText edtAutoStart = (EditText) findViewById(R.id.auto_start_program_edit);
        final CheckBox chkVibration = (CheckBox) findViewById(R.id.chkbox_enable_btn_press_vibration);
        final CheckBox chkKeepInputPad = (CheckBox) findViewById(R.id.chkbox_keep_inputpad_when_run_cmd_cl);
        final CheckBox chkScreenOff = (CheckBox) findViewById(R.id.chkbox_allow_screen_off_when_run_cmd_cl);
        edtBits.setText(String.valueOf(MFPAdapter.msnBitsofPrecision));
        edtThresh.setText(String.valueOf(MFPAdapter.msnBigSmallThresh));
        edtRecords.setText(String.valueOf(msnNumberofRecords));
        edtPlotFrom.setText(String.valueOf(MFPAdapter.msdPlotChartVariableFrom));
        edtPlotTo.setText(String.valueOf(MFPAdapter.msdPlotChartVariableTo));
        edtAutoStart.setText(ActivityMainPanel.msstrAutoStartFunctionality);
        chkVibration.setChecked(msbEnableBtnPressVibration);
        chkKeepInputPad.setChecked(msbKeepInputPadWhenRunCL);
        chkScreenOff.setChecked(msbAllowScreenOffWhenRunCL);

        Button btnOK = (Button) findViewById(R.id.btn_ok);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int nBits, nThresh, nRecords;
                double dPlotFrom, dPlotTo;
                // All five numbers are parsed into locals first, so one bad field leaves every
                // setting unchanged. Text is trimmed, so " 20 " gives 20, while an empty field or
                // "2.5" in an int field throws and shows the error box. No range is checked: "-3",
                // or a plot range whose from exceeds its to, is accepted.
                try {
                    nBits = Integer.parseInt(edtBits.getText().toString().trim());
                    nThresh = Integer.parseInt(edtThresh.getText().toString().trim());
                    nRecords = Integer.parseInt(edtRecords.getText().toString().trim());
                    dPlotFrom = Double.parseDouble(edtPlotFrom.getText().toString().trim());
                    dPlotTo = Double.parseDouble(edtPlotTo.getText().toString().trim());
                } catch (NumberFormatException e) {
                    AppAnMath.showMsgBox(ActivityCalculatorSettings.this, getString(R.string.error),
                            getString(R.string.invalid_number), getString(R.string.ok), null, null, null, null, null);
                    return;
                }
                MFPAdapter.msnBitsofPrecision = nBits;
                MFPAdapter.msnBigSmallThresh = nThresh;
                msnNumberofRecords = nRecords;
                MFPAdapter.msdPlotChartVariableFrom = dPlotFrom;
                MFPAdapter.msdPlotChartVariableTo = dPlotTo;
                // The auto-start text is trimmed but never checked, and an empty string is
                // accepted.
                ActivityMainPanel.msstrAutoStartFunctionality = edtAutoStart.getText().toString().trim();
                msbEnableBtnPressVibration = chkVibration.isChecked();
                msbKeepInputPadWhenRunCL = chkKeepInputPad.isChecked();
                msbAllowScreenOffWhenRunCL = chkScreenOff.isChecked();
                // reading back what is saved recomputes the thresholds.
                if (ActivitySettings.saveSettings(fileMan)) {
                    ActivitySettings.readSettings(fileMan);
                }
                // The screen closes even when saving fails, and the new values then stay only in
                // the static fields.
                finish();
            }
        });
        Button btnCancel = (Button) findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Reapplies ActivitySettings' control style whenever the configuration changes.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ActivitySettings.setStyleOfSettingsCtrls(this);
    }
}
