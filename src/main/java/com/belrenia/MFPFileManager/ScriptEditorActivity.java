/*
 * Reads the script file whose path arrives in the starting intent's FILE_PATH extra and shows its
 * whole text, decoded as UTF-8, in a selectable scrolling text view titled with the file name.
 */
package com.belrenia.MFPFileManager;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Shows the script file named by FILE_PATH.
 */
public class ScriptEditorActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        File file = new File(getIntent().getStringExtra("FILE_PATH"));
        setTitle(file.getName());
        TextView txtCode = new TextView(this);
        try {
            txtCode.setText(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        } catch (IOException e) {
            // On a read failure the exception's text is shown in place of the script, so the
            // screen still opens.
            txtCode.setText(e.toString());
        }
        txtCode.setTextIsSelectable(true);
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(txtCode);
        setContentView(scrollView);
    }
}
