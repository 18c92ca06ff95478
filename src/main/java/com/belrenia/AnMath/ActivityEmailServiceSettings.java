/*
 * Edits three on/off options of the background signal service through l1l111lll1111. Each checkbox
 * starts from its getter. Only the OK button writes all three back, saves them, restarts the
 * signal service and closes the screen. Leaving by any other route keeps the stored values, but
 * onDestroy still starts the service if msignalServiceStarted is false. The help button opens the
 * background-service tutorial.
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

public class ActivityEmailServiceSettings extends Activity {
	public static final String BACKGROUND_SERVICE_TUTORIAL_FILE_PATH = "HowtoInfo/background_service";
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.email_service_settings);
        ActivitySettings.setStyleOfSettingsCtrls(this);
        
        final CheckBox chkKeepSignalServiceRunning = (CheckBox) findViewById(R.id.chkbox_keep_signal_service_running);
        // Each checkbox shows the stored value, and edits stay local to the screen until OK is
        // pressed.
        chkKeepSignalServiceRunning.setChecked(l1l111lll1111.getKeepSignalServiceRunning());
        
		final CheckBox chkServiceStartActivity = (CheckBox) findViewById(R.id.chkbox_service_start_activity);
		chkServiceStartActivity.setChecked(l1l111lll1111.getServiceStartActivity());
        
		final CheckBox chkServiceStartDestAddr = (CheckBox) findViewById(R.id.chkbox_service_start_dest_addr);
		chkServiceStartDestAddr.setChecked(l1l111lll1111.getServiceStartDestAddr());
        
    	Button btnOK = (Button) findViewById(R.id.btn_ok);
        btnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// All three values are set before saveSettings so that the save sees the complete
				// new state at once.
				l1l111lll1111.setKeepSignalServiceRunning(chkKeepSignalServiceRunning.isChecked());
				l1l111lll1111.setServiceStartActivity(chkServiceStartActivity.isChecked());
				l1l111lll1111.setServiceStartDestAddr(chkServiceStartDestAddr.isChecked());
				// The confirmation toast appears only when saveSettings returns true; the service
				// restart and finish below run whether or not the save succeeded.
				if (l1l111lll1111.saveSettings()) {
					String strPrompt = AppAnMath.getContext().getString(R.string.settings_saved);
					Toast.makeText(AppAnMath.getContext(), strPrompt, Toast.LENGTH_SHORT).show();
				}
				AppAnMath.getl1l111lll1111().startSignalService(getApplicationContext(), true, true, false);
				ActivityEmailServiceSettings.this.finish();
			}
		});
    	
        Button btnHelp = (Button) findViewById(R.id.btn_help);
        btnHelp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppAnMath.showTutorial(ActivityEmailServiceSettings.this, BACKGROUND_SERVICE_TUTORIAL_FILE_PATH); // this is background service tutorial file path.
			}
		});
    }

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Android calls this instead of recreating the activity when the activity handles the
		// change itself, so the styling applied in onCreate must be reapplied here by hand.
		ActivitySettings.setStyleOfSettingsCtrls(this);	// don't forget to do this.
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();

    	// whenever this activity is destroyed, start the signal service if it hasn't been started yet.
		if (!l1l111lll1111.msignalServiceStarted) {
			AppAnMath.getl1l111lll1111().startSignalService(this.getApplicationContext(), true, true, false);
		}
    }
	
}
