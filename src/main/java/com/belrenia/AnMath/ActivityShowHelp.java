package com.belrenia.AnMath;

import android.os.Bundle;

/**
 * Shows the help page named by HELP_CONTENT, an HTML asset under help/.
 */
public class ActivityShowHelp extends ActivityTutorialBoxOKOnly {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("Tutorial_File_Name", "file:///android_asset/help/" + getIntent().getStringExtra("HELP_CONTENT") + ".html");
        getIntent().putExtra("Tutorial_Title", getString(R.string.help));
        super.onCreate(savedInstanceState);
    }
}
