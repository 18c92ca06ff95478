/*
 * Edits the e-mail account read and written through static methods of l1l111lll1111: address,
 * password, and SMTP and IMAP host and port. The fields are filled from the current values. OK
 * validates the address and both ports, calls every setter, saves, and restarts the signal service
 * only when the save reports success. Two further buttons open the e-mail service screen and the
 * other settings screen without closing this one.
 */
package com.belrenia.AnMath;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.belrenia.AdvRtc.l1l111lll1111;

/**
 * Edits the e-mail account that the signalling uses; OK saves it with the other settings of
 * l1l111lll1111. Leads to the e-mail service settings and the other settings.
 */
public class ActivityConnectSettings extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.connect_settings));
        setContentView(R.layout.connect_settings);
        ActivitySettings.setStyleOfSettingsCtrls(this);
        final EditText edtAddress = (EditText) findViewById(R.id.email_address_edit);
        final EditText edtPassword = (EditText) findViewById(R.id.password_edit);
        final EditText edtSmtpHost = (EditText) findViewById(R.id.smtp_host_edit);
        final EditText edtSmtpPort = (EditText) findViewById(R.id.smtp_port_edit);
        final EditText edtImapHost = (EditText) findViewById(R.id.imap_host_edit);
        final EditText edtImapPort = (EditText) findViewById(R.id.imap_port_edit);
        edtAddress.setText(l1l111lll1111.getEmailAddress());
        edtPassword.setText(l1l111lll1111.getEmailPassword());
        edtSmtpHost.setText(l1l111lll1111.getSmtpHost());
        edtSmtpPort.setText(String.valueOf(l1l111lll1111.getSmtpPort()));
        edtImapHost.setText(l1l111lll1111.getImapHost());
        edtImapPort.setText(String.valueOf(l1l111lll1111.getImapPort()));

        findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String strAddress = edtAddress.getText().toString().trim();
                int nSmtpPort, nImapPort;
                // A parse failure in either port sets both to -1 so that the single check below
                // rejects it; only negative ports are rejected, so "0" passes.
                try {
                    nSmtpPort = Integer.parseInt(edtSmtpPort.getText().toString().trim());
                    nImapPort = Integer.parseInt(edtImapPort.getText().toString().trim());
                } catch (NumberFormatException e) {
                    nSmtpPort = nImapPort = -1;
                }
                // Validation runs before any setter, so a rejected form changes nothing; the
                // address test is left to l1l111lll1111.isValidEmailAddr.
                if (!l1l111lll1111.isValidEmailAddr(strAddress) || nSmtpPort < 0 || nImapPort < 0) {
                    AppAnMath.showMsgBox(ActivityConnectSettings.this, getString(R.string.error), getString(R.string.invalid_email_account),
                            getString(R.string.ok), null, null, null, null, null);
                    return;
                }
                l1l111lll1111.setEmailAddress(strAddress);
                // The password is stored as typed, without trimming, unlike the address and hosts,
                // so leading or trailing spaces are kept.
                l1l111lll1111.setEmailPassword(edtPassword.getText().toString());
                l1l111lll1111.setSmtpHost(edtSmtpHost.getText().toString().trim());
                l1l111lll1111.setSmtpPort(nSmtpPort);
                l1l111lll1111.setImapHost(edtImapHost.getText().toString().trim());
                l1l111lll1111.setImapPort(nImapPort);
                // If saveSettings returns false, the setters have already changed the values in
                // memory, but the service is not restarted; the screen closes either way.
                if (l1l111lll1111.saveSettings()) {
                    AppAnMath.getl1l111lll1111().startSignalService(getApplicationContext(), true, false, false);
                }
                finish();
            }
        });
        // These screens open on top of this one, and edits made here are not saved by leaving for
        // them.
        findViewById(R.id.btn_email_service_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ActivityConnectSettings.this, ActivityEmailServiceSettings.class));
            }
        });
        findViewById(R.id.btn_other_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ActivityConnectSettings.this, ActivityOtherSettings.class));
            }
        });
    }

    /**
     * Reapplies ActivitySettings' control style when the configuration changes.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ActivitySettings.setStyleOfSettingsCtrls(this);
    }
}
