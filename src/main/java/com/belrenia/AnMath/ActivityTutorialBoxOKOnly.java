/*
 * Shows an HTML tutorial page in a zoomable, scrollable WebView under a caller-supplied title,
 * with a single OK button that closes the screen.
 */
package com.belrenia.AnMath;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

public class ActivityTutorialBoxOKOnly extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String tutorialFileName = "";
        String title = getString(R.string.what_you_need_to_know_before_start_to_use);
        Bundle extras = getIntent().getExtras();
        // Without extras, the default title stays and the URL is empty. With extras, a missing
        // title or file name becomes an empty string instead, so the default title is then not
        // used.
        if (extras != null) {
            tutorialFileName = extras.getString("Tutorial_File_Name");
            if (tutorialFileName == null) { tutorialFileName = ""; }

            title = extras.getString("Tutorial_Title");
            if (title == null) { title = ""; }
        }

        setTitle(title);

        setContentView(R.layout.tutorial_box_ok_only);

        WebView browser = (WebView)findViewById(R.id.webviewTutorial);
        browser.setVerticalScrollBarEnabled(true);
        browser.setHorizontalScrollBarEnabled(true);
        browser.getSettings().setBuiltInZoomControls(true);
        // The file name is passed to loadUrl as is, so callers must give a full URL.
        browser.loadUrl(tutorialFileName);

        Button btnOK = (Button) findViewById(R.id.btnOK);
        btnOK.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityTutorialBoxOKOnly.this.finish();
            }
        });
    }
}
