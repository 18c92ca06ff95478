package com.belrenia.MFPFileManager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.belrenia.AnMath.R;
import com.belrenia.OSAdapter.MFP4AndroidFileMan;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Stand-in for the MFP engine's command line, which is the maker's and not rebuilt here: it shows
 * the name of the script file that it is asked to run.
 */
public class MFPFileManagerActivity extends Activity {
    public static final String CMDLINE_FILE = "CMDLINE_FILE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.running));
        TextView txtFile = new TextView(this);
        txtFile.setText(getString(R.string.running) + " : " + getIntent().getStringExtra(CMDLINE_FILE));
        setContentView(txtFile);
    }

    public static void startCmdLine(String strFilePath, Activity activity) {
        Intent intent = new Intent(activity, MFPFileManagerActivity.class);
        intent.putExtra(CMDLINE_FILE, strFilePath);
        activity.startActivity(intent);
    }

    /**
     * Copies a file or a folder tree to the target, and deletes the source after when bDeleteSrc.
     */
    public static void copyFileOrFolder(File src, File target, MFP4AndroidFileMan fileMan, boolean bDeleteSrc) throws IOException {
        if (src.isDirectory()) {
            if (!target.isDirectory() && !target.mkdirs()) {
                throw new IOException("Cannot create " + target.getPath());
            }
            String[] children = src.list();
            for (String child : (children == null) ? new String[0] : children) {
                copyFileOrFolder(new File(src, child), new File(target, child), fileMan, bDeleteSrc);
            }
        } else {
            Files.copy(src.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        if (bDeleteSrc) {
            src.delete();
        }
    }
}
