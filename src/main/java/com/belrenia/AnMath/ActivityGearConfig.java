/*
 * Builds an editing screen for remote email connections from two semicolon-separated extras and
 * returns the edited choices as three semicolon-separated extras. onCreate parses the
 * "EmailAddressesTo" and "EmailAddressesFrom" strings into RemoteAddrConfig entries and puts three
 * blank entries for new outgoing addresses ahead of them. It inflates one row per entry, and each
 * row's listeners write edits straight back into that entry. The OK handler reads only
 * arrayOfConnections and sorts valid addresses into three sets: to add, outgoing to keep, and
 * incoming to keep. It rejects the result if their combined size exceeds
 * ActivityManageEmailConnect.MAX_NUMBER_PEER_CONNECTION, and otherwise sets RESULT_OK on the
 * launching intent.
 */
package com.belrenia.AnMath;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.belrenia.AdvRtc.l1l111lll1111;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class ActivityGearConfig  extends AppCompatActivity {
    /**
     * One entry per displayed row, in row order; the row listeners change these objects, so the OK
     * handler reads edits from here rather than from the views.
     */
    ArrayList<RemoteAddrConfig> arrayOfConnections = new ArrayList<>();
    /**
     * Addresses parsed from the outgoing extra; the OK handler uses it to tell whether an address
     * typed into a blank row already has an outgoing connection.
     */
    Set<String> emailsToSet = new HashSet<>();
    Set<String> emailsFromSet = new HashSet<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gear_config);
        Intent intent = getIntent();
        Bundle b = intent.getExtras();
        // Empty defaults mean a launch without extras yields only the three blank rows, because
        // "".split(";") gives one empty element, which fails the two-part check below.
        String strEmailAddressesTo = "";
        String strEmailAddressesFrom = "";
        if(b!=null) {
            strEmailAddressesTo = b.getString("EmailAddressesTo", "");
            strEmailAddressesFrom = b.getString("EmailAddressesFrom", "");
        }
        String[] emailAddressesTo2Split = strEmailAddressesTo.split(";");
        String[] emailAddressesFrom2Split = strEmailAddressesFrom.split(";");
        emailsToSet = new HashSet<>();
        emailsFromSet = new HashSet<>();
        arrayOfConnections = new ArrayList<>();
        // The three blank slots with direction 0 come first, so their rows are listed above
        // existing connections; they are the only rows whose address can be typed.
        arrayOfConnections.add(new RemoteAddrConfig((short) 0, "", true));
        arrayOfConnections.add(new RemoteAddrConfig((short) 0, "", true));
        arrayOfConnections.add(new RemoteAddrConfig((short) 0, "", true));
        for (String email2To: emailAddressesTo2Split) {
            String[] addressKeep = email2To.trim().toLowerCase(Locale.US).split("\\|");
            if (addressKeep.length == 2) {
                String address = addressKeep[0].trim();
                Boolean keep = addressKeep[1].trim().equals("1");
                if (l1l111lll1111.isValidEmailAddr(address)) {
                    RemoteAddrConfig remoteAddrCfg = new RemoteAddrConfig((short) 1, address, keep);
                    arrayOfConnections.add(remoteAddrCfg);
                    emailsToSet.add(address);
                }
            }
        }
        for (String email2From: emailAddressesFrom2Split) {
            String[] addressKeep = email2From.trim().toLowerCase(Locale.US).split("\\|");
            if (addressKeep.length == 2) {
                String address = addressKeep[0].trim();
                Boolean keep = addressKeep[1].trim().equals("1");
                if (l1l111lll1111.isValidEmailAddr(address)) {
                    // Same parsing as the outgoing loop, but direction -1 marks the entry as an
                    // incoming connection.
                    RemoteAddrConfig remoteAddrCfg = new RemoteAddrConfig((short) -1, address, keep);
                    arrayOfConnections.add(remoteAddrCfg);
                    emailsFromSet.add(address);
                }
            }
        }
        LinearLayout linearListRemoteEmails = findViewById(R.id.list_remote_emails);
        // Rows are added in list order: blank slots first, then outgoing entries, then incoming
        // entries.
        for (final RemoteAddrConfig remoteAddrConfig : arrayOfConnections) {
            View v = getLayoutInflater().inflate(R.layout.control_remote_address, null);
            // Every row shares the same view ids, so no row keeps saved state; onCreate refills them.
            v.setSaveFromParentEnabled(false);
            TextView remoteType = v.findViewById(R.id.remote_type);
            // The sign of the direction picks the label: negative for incoming, positive for
            // existing outgoing, zero for a blank slot.
            if (remoteAddrConfig.getIsConnectTo() < 0) {
                remoteType.setText(getString(R.string.remote_is_coming_in));
            } else if (remoteAddrConfig.getIsConnectTo() > 0) {
                remoteType.setText(getString(R.string.remote_is_going_out));
            } else {
                remoteType.setText(getString(R.string.remote_is_to_go_out));
            }
            EditText inputNewEmail = v.findViewById(R.id.input_new_email);
            inputNewEmail.setText(remoteAddrConfig.getRemoteAddress());
            inputNewEmail.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    remoteAddrConfig.remoteAddress = s.toString().trim().toLowerCase(Locale.US);
                }
            });

            CheckBox emailKeep = v.findViewById(R.id.email_keep);
            // The initial state is set before the listener is attached, so filling the row does
            // not fire onCheckedChanged.
            emailKeep.setChecked(remoteAddrConfig.getKeepConnect());
            emailKeep.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    remoteAddrConfig.keepConnect = isChecked;
                }
            });

            // Blank slots hide the keep box because the OK handler ignores keepConnect for
            // direction 0; existing entries lock the address so that only their keep flag can
            // change.
            if (remoteAddrConfig.getIsConnectTo() == 0) {
                emailKeep.setVisibility(View.GONE);
            } else {
                inputNewEmail.setEnabled(false);
            }
            linearListRemoteEmails.addView(v);
        }

        Button btnCancel = (Button) findViewById(R.id.btn_canel);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The launching intent goes back unchanged with RESULT_CANCELED, so no edit
                // reaches the caller.
                Intent intent = getIntent();
                setResult(RESULT_CANCELED, intent);
                finish();
            }
        });

        Button btnOK = (Button) findViewById(R.id.btn_ok);

        btnOK.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = getIntent();
                Set<String> connectTo2Add = new HashSet<>();
                Set<String> connectTo2Keep = new HashSet<>();
                Set<String> connectedFrom2Keep = new HashSet<>();
                for (RemoteAddrConfig remoteAddrConfig : arrayOfConnections) {
                    short isConnectTo = remoteAddrConfig.getIsConnectTo();
                    String remoteAddress = remoteAddrConfig.getRemoteAddress();
                    Boolean keepConnect = remoteAddrConfig.getKeepConnect();

                    // Blank slots left empty, and any typed text that
                    // l1l111lll1111.isValidEmailAddr rejects, are dropped here without a message.
                    if (!l1l111lll1111.isValidEmailAddr(remoteAddress)) {
                        continue;
                    }

                    if (isConnectTo > 0) {
                        if (keepConnect) {
                            connectTo2Keep.add(remoteAddress);
                        }
                    }

                    if (isConnectTo == 0) {// new addr will be add to send to.
                        // A typed address already listed in the outgoing extra goes to the keep
                        // set rather than the add set, so typing an existing address into a blank
                        // slot keeps it even if its own row was unchecked; the sets remove
                        // duplicates.
                        if (emailsToSet.contains(remoteAddress)) {
                            // existing connection, keep
                            connectTo2Keep.add(remoteAddress);
                        } else {
                            connectTo2Add.add(remoteAddress);
                        }
                    }
                    // Unchecked outgoing and incoming rows end up in no set at all.
                    if (isConnectTo < 0) {
                        if (keepConnect) {
                            connectedFrom2Keep.add(remoteAddress);
                        }
                    }
                }

                // The limit is checked against the three set sizes added together; e.g. with a
                // limit of 5, two new, two kept outgoing and two kept incoming addresses give 6,
                // so the error box appears and the screen stays open.
                if (connectTo2Add.size() + connectTo2Keep.size() + connectedFrom2Keep.size() > ActivityManageEmailConnect.MAX_NUMBER_PEER_CONNECTION) {
                    AppAnMath.showMsgBox(ActivityGearConfig.this, getString(R.string.error), getString(R.string.max_number_active_connections_is) + " " + ActivityManageEmailConnect.MAX_NUMBER_PEER_CONNECTION, getString(R.string.ok), null, null, null, null, null);
                    return;
                }

                int curIndex = 0;
                String strConnect2Add = "";
                for (String addr : connectTo2Add) {
                    if (curIndex > 0) {
                        strConnect2Add = strConnect2Add + ";";
                    }
                    strConnect2Add = strConnect2Add + addr;
                    curIndex++;
                }
                intent.putExtra("ConnectTo2Add", strConnect2Add);

                curIndex = 0;
                String strConnect2Keep = "";
                for (String addr : connectTo2Keep) {
                    if (curIndex > 0) {
                        strConnect2Keep = strConnect2Keep + ";";
                    }
                    strConnect2Keep = strConnect2Keep + addr;
                    curIndex++;
                }
                intent.putExtra("ConnectTo2Keep", strConnect2Keep);

                curIndex = 0;
                String strConnectedFrom2Keep = "";
                for (String addr : connectedFrom2Keep) {
                    if (curIndex > 0) {
                        strConnectedFrom2Keep = strConnectedFrom2Keep + ";";
                    }
                    strConnectedFrom2Keep = strConnectedFrom2Keep + addr;
                    curIndex++;
                }
                intent.putExtra("ConnectedFrom2Keep", strConnectedFrom2Keep);
                // The result extras are put on the launching intent, which still carries the
                // original EmailAddressesTo and EmailAddressesFrom extras.
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }
}
