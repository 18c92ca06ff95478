/*
 * Entry screen: it loads the stored settings through ActivitySettings.readSettings, wires four
 * buttons that each open one screen, and starts loading a banner ad whose events go to
 * GoogleAdListener.
 */
package com.belrenia.AnMath;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.belrenia.OSAdapter.MFP4AndroidFileMan;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 * The start: reads the settings and opens the top screens.
 */
public class ActivityMainPanel extends Activity {
    /**
     * Auto-start text shared with ActivityCalculatorSettings, which shows and rewrites it; it is
     * empty until assigned.
     */
    public static String msstrAutoStartFunctionality = "";

    /**
     * The asset name of the PDF manual, also its name in the app folder.
     */
    public static String getPDFManualPath() {
        return "AnMath_manual.pdf";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_panel);
        // Runs before any button can be pressed, so the screens opened below see the loaded
        // settings.
        ActivitySettings.readSettings(new MFP4AndroidFileMan(getAssets()));
        setButton(R.id.btn_settings, ActivitySettings.class);
        setButton(R.id.btn_explore_examples, ActivityExploreExamples.class);
        setButton(R.id.btn_build_app, ActivitySetMFPApp.class);
        setButton(R.id.btn_connections, ActivityManageEmailConnect.class);
        AdView adView = (AdView) findViewById(R.id.ad_view);
        adView.setAdListener(new GoogleAdListener(this, adView, findViewById(R.id.main_panel)));
        adView.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Each click starts a new instance of activityClass from this activity; nothing is passed in
     * the intent.
     */
    private void setButton(int nId, final Class<?> activityClass) {
        findViewById(nId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ActivityMainPanel.this, activityClass));
            }
        });
    }
}
