/*
 * Lists the ConnectedAddresses extra as check boxes, pre-checking those named in SendToAddresses,
 * beside an "everyone" box. OK returns the calling intent, with its extras kept and
 * ToSendAddresses added; Cancel returns RESULT_CANCELED with no data.
 */
package com.belrenia.AnMath;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import java.util.Arrays;
import java.util.List;

/**
 * Picks whom a text goes to: everyone, or some of the ConnectedAddresses. SendToAddresses is the
 * current choice; ToSendAddresses, the result, is "everyone" or the addresses joined by ';'.
 */
public class ActivitySendToConfig extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.send_to_config);
        String strConnected = getIntent().getStringExtra("ConnectedAddresses");
        String strSendTo = getIntent().getStringExtra("SendToAddresses");
        // A missing SendToAddresses gives an empty list. An empty one splits to a single empty
        // string, which matches no address. If the list contains "everyone", the everyone box
        // starts checked.
        List<String> listSendTo = Arrays.asList((strSendTo == null) ? new String[0] : strSendTo.split(";"));
        final CheckBox chkEveryone = (CheckBox) findViewById(R.id.chkbox_everyone);
        chkEveryone.setChecked(listSendTo.contains("everyone"));
        final LinearLayout listAddresses = (LinearLayout) findViewById(R.id.list_connected_addresses);
        // A null or empty ConnectedAddresses adds no boxes, so OK can then only return "everyone"
        // or "".
        for (String strAddress : (strConnected == null || strConnected.length() == 0) ? new String[0] : strConnected.split(";")) {
            CheckBox chkAddress = new CheckBox(this);
            chkAddress.setText(strAddress);
            chkAddress.setChecked(listSendTo.contains(strAddress));
            listAddresses.addView(chkAddress);
        }
        findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String strResult = "";
                // Checked boxes are joined in list order with ';' between them; for example,
                // checking a and c of "a;b;c" gives "a;c". A checked everyone box overrides them
                // all.
                for (int i = 0; i < listAddresses.getChildCount(); i++) {
                    CheckBox chkAddress = (CheckBox) listAddresses.getChildAt(i);
                    if (chkAddress.isChecked()) {
                        strResult += ((strResult.length() > 0) ? ";" : "") + chkAddress.getText();
                    }
                }
                getIntent().putExtra("ToSendAddresses", chkEveryone.isChecked() ? "everyone" : strResult);
                setResult(RESULT_OK, getIntent());
                finish();
            }
        });
        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }
}
