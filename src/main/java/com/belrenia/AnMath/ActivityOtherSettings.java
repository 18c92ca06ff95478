/*
 * Shows fifteen checkboxes for notification and camera preferences, each filled from a matching
 * l1l111lll1111 getter when the screen opens. Nothing is written while the boxes are toggled. Only
 * the OK button copies every box back through the matching setter and then calls
 * l1l111lll1111.saveSettings, so leaving any other way writes nothing. The help button opens a
 * tutorial by path, and ActivitySettings.setStyleOfSettingsCtrls is applied both at creation and
 * on each configuration change this activity receives.
 */
package com.belrenia.AnMath;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Toast;

import com.belrenia.AdvRtc.l1l111lll1111;

public class ActivityOtherSettings extends Activity{
	
	/**
	 * Path handed to AppAnMath.showTutorial by the help button.
	 */
	public static final String OTHER_SETTINGS_TUTORIAL_FILE_PATH = "HowtoInfo/log_debug_info";


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Inflate the layout
		setContentView(R.layout.other_settings);
        // Runs after setContentView, so the controls of this layout are already inflated when it
        // is called.
        ActivitySettings.setStyleOfSettingsCtrls(this);
        // Seven boxes choose toasts and seven choose message boxes for the same kinds of events,
        // and one chooses the back camera; each is final so the OK listener can read it.
        final CheckBox chkShowStateAsToasts = (CheckBox)findViewById(R.id.chkbox_show_state_message_as_toast);
        final CheckBox chkShowEmailSendRecvAsToasts = (CheckBox)findViewById(R.id.chkbox_show_email_send_recv_as_toast);
        final CheckBox chkShowEmailSendErrorAsToasts = (CheckBox)findViewById(R.id.chkbox_show_email_sending_error_as_toast);
        final CheckBox chkShowEmailFetchErrorAsToasts = (CheckBox)findViewById(R.id.chkbox_show_email_fetching_error_as_toast);
        final CheckBox chkShowEmailFetchStaleAsToasts = (CheckBox)findViewById(R.id.chkbox_show_email_fetching_stale_as_toast);
        final CheckBox chkShowDCSendRecvAsToasts = (CheckBox)findViewById(R.id.chkbox_show_dc_send_recv_as_toast);
        final CheckBox chkShowDCSendRecvErrorAsToasts = (CheckBox)findViewById(R.id.chkbox_show_dc_send_recv_error_as_toast);
        final CheckBox chkShowStateInMsgBox = (CheckBox)findViewById(R.id.chkbox_show_state_in_message_box);
        final CheckBox chkShowEmailSendRecvInMsgBox = (CheckBox)findViewById(R.id.chkbox_show_email_send_recv_in_message_box);
        final CheckBox chkShowEmailSendErrorInMsgBox = (CheckBox)findViewById(R.id.chkbox_show_email_send_error_in_message_box);
        final CheckBox chkShowEmailFetchErrorInMsgBox = (CheckBox)findViewById(R.id.chkbox_show_email_fetch_error_in_message_box);
        final CheckBox chkShowEmailFetchStaleInMsgBox = (CheckBox)findViewById(R.id.chkbox_show_email_fetch_stale_in_message_box);
        final CheckBox chkShowDCSendRecvInMsgBox = (CheckBox)findViewById(R.id.chkbox_show_dc_send_recv_in_message_box);
        final CheckBox chkShowDCSendRecvErrorInMsgBox = (CheckBox)findViewById(R.id.chkbox_show_dc_send_recv_error_in_message_box);
        final CheckBox chkUseBackCameraIfAny = (CheckBox)findViewById(R.id.chkbox_use_back_camera_if_any);

        // Each box starts from the current stored value, so opening the screen and pressing OK
        // without changes writes the same values back.
        chkShowStateAsToasts.setChecked(l1l111lll1111.getShowStateInfoInToast());
        chkShowEmailSendRecvAsToasts.setChecked(l1l111lll1111.getShowEmailSendRecvInToast());
        chkShowEmailSendErrorAsToasts.setChecked(l1l111lll1111.getShowEmailSendErrorInToast());
        chkShowEmailFetchErrorAsToasts.setChecked(l1l111lll1111.getShowEmailFetchErrorInToast());
        chkShowEmailFetchStaleAsToasts.setChecked(l1l111lll1111.getShowEmailFetchStaleInToast());
        chkShowDCSendRecvAsToasts.setChecked(l1l111lll1111.getShowDCSendRecvInToast());
        chkShowDCSendRecvErrorAsToasts.setChecked(l1l111lll1111.getShowDCSendRecvErrorInToast());
        chkShowStateInMsgBox.setChecked(l1l111lll1111.getShowStateInfoInMsgBox());
        chkShowEmailSendRecvInMsgBox.setChecked(l1l111lll1111.getShowEmailSendRecvInMsgBox());
        chkShowEmailSendErrorInMsgBox.setChecked(l1l111lll1111.getShowEmailSendErrorInMsgBox());
        chkShowEmailFetchErrorInMsgBox.setChecked(l1l111lll1111.getShowEmailFetchErrorInMsgBox());
        chkShowEmailFetchStaleInMsgBox.setChecked(l1l111lll1111.getShowEmailFetchStaleInMsgBox());
        chkShowDCSendRecvInMsgBox.setChecked(l1l111lll1111.getShowDCSendRecvInMsgBox());
        chkShowDCSendRecvErrorInMsgBox.setChecked(l1l111lll1111.getShowDCSendRecvErrorInMsgBox());
        chkUseBackCameraIfAny.setChecked(l1l111lll1111.getUseBackCameraIfAny());

        Button btnOK = (Button) findViewById(R.id.btn_ok);
        btnOK.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // All fifteen setters run before saveSettings, so the save is called only after
                // every new value has been set.
                l1l111lll1111.setShowStateInfoInToast(chkShowStateAsToasts.isChecked());
                l1l111lll1111.setShowEmailSendRecvInToast(chkShowEmailSendRecvAsToasts.isChecked());
                l1l111lll1111.setShowEmailSendErrorInToast(chkShowEmailSendErrorAsToasts.isChecked());
                l1l111lll1111.setShowEmailFetchErrorInToast(chkShowEmailFetchErrorAsToasts.isChecked());
                l1l111lll1111.setShowEmailFetchStaleInToast(chkShowEmailFetchStaleAsToasts.isChecked());
                l1l111lll1111.setShowDCSendRecvInToast(chkShowDCSendRecvAsToasts.isChecked());
                l1l111lll1111.setShowDCSendRecvErrorInToast(chkShowDCSendRecvErrorAsToasts.isChecked());
                l1l111lll1111.setShowStateInfoInMsgBox(chkShowStateInMsgBox.isChecked());
                l1l111lll1111.setShowEmailSendRecvInMsgBox(chkShowEmailSendRecvInMsgBox.isChecked());
                l1l111lll1111.setShowEmailSendErrorInMsgBox(chkShowEmailSendErrorInMsgBox.isChecked());
                l1l111lll1111.setShowEmailFetchErrorInMsgBox(chkShowEmailFetchErrorInMsgBox.isChecked());
                l1l111lll1111.setShowEmailFetchStaleInMsgBox(chkShowEmailFetchStaleInMsgBox.isChecked());
                l1l111lll1111.setShowDCSendRecvInMsgBox(chkShowDCSendRecvInMsgBox.isChecked());
                l1l111lll1111.setShowDCSendRecvErrorInMsgBox(chkShowDCSendRecvErrorInMsgBox.isChecked());
                l1l111lll1111.setUseBackCameraIfAny(chkUseBackCameraIfAny.isChecked());

                // The confirmation toast appears only when saveSettings returns true; on false no
                // message is shown, yet the setters have already run and the screen still closes.
                if(l1l111lll1111.saveSettings()) {

                    String strMsgSettingsSaved = AppAnMath.getContext().getString(R.string.settings_saved);

                    // The toast is built with AppAnMath.getContext() rather than this activity and
                    // is shown just before finish.
                    Toast.makeText(AppAnMath.getContext(), strMsgSettingsSaved, Toast.LENGTH_SHORT).show();
                }

                finish();
            }
        });

        Button btnHelp = (Button) findViewById(R.id.btn_help);

        btnHelp.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opens the tutorial from this activity; this button saves nothing, so unconfirmed
                // checkbox changes are not stored.
                AppAnMath.showTutorial(ActivityOtherSettings.this, OTHER_SETTINGS_TUTORIAL_FILE_PATH);
            }
        });

	}

	@Override
    public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
        ActivitySettings.setStyleOfSettingsCtrls(this);
	}

}
