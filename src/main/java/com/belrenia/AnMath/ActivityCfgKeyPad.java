/*
 * Displays which input pad the File_2_Config extra names, with an OK button that closes the
 * screen; the layout is built in code rather than from a layout resource.
 */
package com.belrenia.AnMath;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shows which input pad (File_2_Config) was chosen; the calculator's input pads are not in this
 * program, so there is nothing more to configure here.
 */
public class ActivityCfgKeyPad extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Index order matters: File_2_Config values 0, 1 and 2 pick these names, and 0 is also the
        // default when the extra is absent.
        int[] padNames = {R.string.smartcalc_inputpad, R.string.cmdline_inputpad, R.string.scriptedt_inputpad};
        int nFile2Config = getIntent().getIntExtra("File_2_Config", 0);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView txtPad = new TextView(this);
        // An index outside the array is shown as its number, so 5 or -1 prints "5" or "-1" instead
        // of failing.
        txtPad.setText(getString(R.string.inputpad_to_config) + " "
                + ((nFile2Config >= 0 && nFile2Config < padNames.length) ? getString(padNames[nFile2Config]) : String.valueOf(nFile2Config)));
        layout.addView(txtPad);
        Button btnOK = new Button(this);
        btnOK.setText(R.string.ok);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        layout.addView(btnOK);
        setContentView(layout);
    }
}
