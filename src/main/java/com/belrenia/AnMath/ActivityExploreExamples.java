/*
 * Lists the example scripts that ship with the app and lets the user run, read, share or package
 * each one as an APK. onCreate first makes sure the app folder exists. When the manual folder is
 * missing or the stored version is older than the installed one, it copies the bundled scripts,
 * charts and PDF manual into storage on a worker thread. It then calls showExamples on the UI
 * thread. showExamples finds example folders through getAll2ShowExampleFolders, parses each
 * definition file into an ExampleDef, skips any folder that breaks a rule, and adds a row of
 * buttons per example. The build button runs ApkBuilder on a worker thread with an HTML manual
 * from getManualStr and reports through showMsg, whose result dialog is kept across recreation via
 * mbFinalActionDialogIsShown and mstrCurrentAPKFilePath.
 */
package com.belrenia.AnMath;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.belrenia.Jfcalc.IOLib;
import com.belrenia.Jmfp.ErrorProcessor;
import com.belrenia.MFPFileManager.MFPFileManagerActivity;
import com.belrenia.MFPFileManager.ScriptEditorActivity;
import com.belrenia.MultimediaAdapter.ImageMgrAndroid;
import com.belrenia.OSAdapter.LangFileManager;
import com.belrenia.OSAdapter.MFP4AndroidFileMan;
import com.belrenia.Oomfp.lll111l1l1l111;
import com.belrenia.adapter.MFPAdapter;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Holds state shared by showExamples, the build callbacks and the save/restore hooks; the two
 * protected fields describe the last APK result dialog so it can be shown again after the activity
 * is recreated.
 */
public class ActivityExploreExamples extends Activity {
    /**
     * A folder counts as an example when a file with this name sits directly inside it;
     * getAll2ShowExampleFolders and showExamples both build its path by appending it after the
     * path divisor.
     */
    public static final String EXAMPLE_DEFINITION_FILE = "example_definition.xml";
    /**
     * Shared-preferences key under which onCreate stores the version code whose bundled manuals
     * were last copied; an absent key reads as 0.
     */
    public static final String MANUAL_VERSION_NUMBER = "AnMath_manual_version_number";
    /**
     * Collects each ExampleDef that passed parsing, in the same order as their rows on screen.
     */
    private List<ExampleDef> mexampleDefs = new LinkedList<ExampleDef>();
    private LinearLayout mlinearLayoutContainer = null;
    /**
     * Set to true once the three-button APK dialog is shown and back to false only when its OK
     * button is pressed; onRestoreInstanceState reads it to show the dialog again.
     */
    protected boolean mbFinalActionDialogIsShown = false;
    /**
     * Full path of the last APK built here, set on a successful build and handed to showMsg so
     * Install and Share can reach the file.
     */
    protected String mstrCurrentAPKFilePath = "";

    /**
     * Parsed content of one example_definition.xml; fields keep these defaults when optional
     * elements are absent.
     */
    public static class ExampleDef{
        public String mstrDescription = "";
        /**
         * Names relative to the example folder, in document order; parsing requires at least one,
         * and the first is the file the run button executes.
         */
        public List<String> mlistSrcFiles = new LinkedList<String>();
        /**
         * Relative names of extra files or folders that the share button packs next to the
         * sources.
         */
        public List<String> mlistAssets = new LinkedList<String>();
        public String mstrInfo = "";
        /**
         * Output file name for the build button; stays empty when the definition has no apkFile
         * element.
         */
        public String mstrApkFileName = "";
        public MFPAppConfig mmfpAppConfig = new MFPAppConfig();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.exploreexample_prog_name));

        setContentView(R.layout.example_explorer); //sets the layout of the activity
        // Receives one inflated control row per valid example from showExamples.
        mlinearLayoutContainer = (LinearLayout) findViewById(R.id.examples_container);

        MFP4AndroidFileMan mfp4AndroidFileMan = new MFP4AndroidFileMan(getAssets());
        File fileAppBaseFolder = new File(mfp4AndroidFileMan.getAppBaseFullPath());
        // If the base folder cannot be created, an error dialog is shown and onCreate returns, so
        // no examples are listed.
        if (!fileAppBaseFolder.exists()) {
            boolean bSucceed = fileAppBaseFolder.mkdirs();
            if (!bSucceed) {
                showMsg(getString(R.string.done), getString(R.string.cannot_create_app_folder), null);
                return;
            }
        }

        // Integer.MAX_VALUE is larger than any stored version, so the version check below always asks for
        // a copy. If MAX_VALUE itself gets stored, no later real version code exceeds it, so the
        // version check alone will not trigger another copy.
        int mfpAppVerCode = Integer.MAX_VALUE; // if we cannot find version number, we shall copy manuals
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            mfpAppVerCode = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            mfpAppVerCode = Integer.MAX_VALUE;
        }

        SharedPreferences sharedPrefs = getApplication().getSharedPreferences(ActivitySettings.SETTINGS, Context.MODE_PRIVATE);
        // Copying is needed when the manual folder does not exist yet or when the stored version
        // is below the current one. Example: stored value 0 (key never written) and current
        // version code 42 gives 0 < 42, so files are copied and 42 is stored; on the next launch
        // 42 < 42 is false and the copy is skipped.
        boolean bNeedToCopy = false;
        if (!(new File(mfp4AndroidFileMan.getScriptManualFolderFullPath())).exists()) {
            bNeedToCopy = true;
            if (sharedPrefs != null) {
                // The version is recorded with a synchronous commit() before the worker thread
                // starts.
                sharedPrefs.edit().putInt(MANUAL_VERSION_NUMBER, mfpAppVerCode).commit();
            }
        } else if (sharedPrefs != null && sharedPrefs.getInt(MANUAL_VERSION_NUMBER, 0) < mfpAppVerCode) {
            bNeedToCopy = true;
            sharedPrefs.edit().putInt(MANUAL_VERSION_NUMBER, mfpAppVerCode).commit();
        }
        if (bNeedToCopy) {
            // Indeterminate progress dialog shown while the worker copies; it is dismissed from a
            // runnable posted back to the UI thread.
            final ProgressDialog dlgProgress = ProgressDialog.show(this,
                            getString(R.string.please_wait), getString(R.string.copying_files), true);
            // Created here on the UI thread, so runnables the worker posts run on the UI thread,
            // where showExamples can add views.
            final Handler handler = new Handler();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Each copy step runs even if an earlier one returned false, and its result is
                    // ANDed into bSuccess, so one failed step leads to the error message while
                    // later steps still run. Only an exception stops the remaining steps.
                    boolean bSuccess = true;
                    try {
                        boolean bSucc = MFPAdapter.copyAsset2SD(mfp4AndroidFileMan, "predef_lib", mfp4AndroidFileMan.getExampleScriptFolderFullPath(), 0);
                        bSuccess = bSuccess && bSucc;

                        File fileManual = new File(mfp4AndroidFileMan.getScriptManualFolderFullPath());
                        // Existence is read before copying because the copy creates the folder;
                        // only a folder that existed beforehand is unloaded before being loaded
                        // again.
                        boolean bManualDirExist = fileManual.exists();
                        bSucc = MFPAdapter.copyAsset2SD(mfp4AndroidFileMan, "manual_scripts", fileManual.getAbsolutePath(), 0);
                        bSuccess = bSuccess && bSucc;
                        // The copied manual scripts are reloaded only when
                        // lll111l1l1l111.noMFPSUserLibLoaded() returns false; otherwise nothing is
                        // loaded here.
                        if (bSucc && !lll111l1l1l111.noMFPSUserLibLoaded()) {
                            if (bManualDirExist) {
                                MFPAdapter.unloadFileOrFolder(fileManual.getAbsolutePath(), mfp4AndroidFileMan);
                            }
                            MFPAdapter.loadFileOrFolder(fileManual.getAbsolutePath(), false, mfp4AndroidFileMan);
                        }

                        // Charts go through a separate copy helper into the example chart folder.
                        bSucc = MFP4AndroidFileMan.copyAssetCharts2SD(mfp4AndroidFileMan, "charts_lib",
                                mfp4AndroidFileMan.getExampleChartFolderFullPath());
                        bSuccess = bSuccess && bSucc;

                        // The PDF manual is copied as a single file from the asset path given by
                        // ActivityMainPanel.
                        String strFileName = ActivityMainPanel.getPDFManualPath();
                        String strTargetPathName = mfp4AndroidFileMan.getExamplePdfManualFullPath();
                        bSucc = MFPAdapter.copyAssetFile2SD(mfp4AndroidFileMan, strFileName, strTargetPathName);
                        bSuccess = bSuccess && bSucc;
                    } catch (Exception e) {
                        bSuccess = false;
                    }
                    final boolean bSucceed = bSuccess;
                    // On success the list is built before the progress dialog closes; on failure
                    // only the error dialog appears and the list stays empty.
                    if (bSucceed) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                showExamples(mfp4AndroidFileMan);
                                dlgProgress.dismiss();
                            }
                        });
                    } else {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                dlgProgress.dismiss();
                                showMsg(getString(R.string.done), getString(R.string.error_in_copying_example_files), null);
                            }
                        });
                    }
                }
            }).start();
        } else {
            // With nothing to copy, the list is built straight away on the UI thread.
            showExamples(mfp4AndroidFileMan);
        }
    }

    /**
     * Maps the default locale to the element name looked up inside description and info in each
     * definition file. It formats language and country as "lang-COUNTRY", so a default locale
     * zh_TW gives "zh-TW" and thus "traditional_chinese". A locale with no country gives e.g.
     * "es-", which still matches the "es-" prefix and returns "spanish". Any unmatched locale
     * falls back to "english".
     */
    public static String getSystemLanguage() {
        Locale locale = Locale.getDefault();
        String strLocale = String.format("%s-%s", locale.getLanguage(), locale.getCountry());
        // Chinese needs the country to pick the script variant; the other languages are matched on
        // the language prefix alone.
        if (strLocale.equals("zh-CN") || strLocale.equals("zh-SG")) { // simplified Chinese
            return "simplified_chinese";
        } else if (strLocale.equals("zh-TW") || strLocale.equals("zh-HK")) { // traditional Chinese
            return "traditional_chinese";
        } else if (strLocale.startsWith("en-")) {
            return "english";
        } else if (strLocale.startsWith("es-")) {
            return "spanish";
        } else { // Languages not supported yet.
            return "english";
        }
    }

    /**
     * Builds one control row per valid example folder under the manual folder. Each definition is
     * parsed into a fresh ExampleDef, and any broken rule skips that folder through continue, so
     * only folders passing every check reach the view code at the bottom of the loop. Must run on
     * the UI thread because it inflates and adds views.
     */
    public void showExamples(MFP4AndroidFileMan mfp4AndroidFileMan) {
        List<File> listFolders = new LinkedList<File>();
        getAll2ShowExampleFolders(listFolders, new File(mfp4AndroidFileMan.getScriptManualFolderFullPath()));

        String strSysLanguage = getSystemLanguage();
        for (File folder : listFolders) {
            // Ends with the path divisor so relative file names from the definition can be
            // appended directly; final because the button listeners capture it.
            final String strFolderPath = folder.getPath() + MFP4AndroidFileMan.STRING_PATH_DIVISOR;
            String strDefFileFullPath = strFolderPath + EXAMPLE_DEFINITION_FILE;

            File fileDefinition = new File(strDefFileFullPath);
            if (!fileDefinition.isFile()) {
                continue; // cannot find definition file. bad luck.
            }
            // A fresh final ExampleDef per folder, so each row's listeners keep their own example.
            final ExampleDef exampleDef = new ExampleDef();
            InputStream definitionFile = null;
            // A failure to open skips the folder before the try below, so the finally block never
            // sees a null stream.
            try {
                definitionFile = new FileInputStream(fileDefinition);
            } catch (IOException e) {
                continue; // bad luck
            }
            // Every continue inside this try still passes through finally, which closes the stream
            // for skipped folders as well.
            try {
                DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                try {
                    // do not resolve external entities in the definition file
                    dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                } catch (ParserConfigurationException e) {
                    // the parser does not support these features
                }
                DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
                Document doc = dBuilder.parse(definitionFile);
                // normalize() merges adjacent text nodes, so getFirstChild().getNodeValue() below
                // returns the whole text rather than a fragment.
                doc.getDocumentElement().normalize();

                // Only a root element named example counts; any other root skips the folder.
                if (doc.getDocumentElement().getNodeName().equals("example")) {
                    Element elmDefinition = doc.getDocumentElement();
                    // get description
                    NodeList nodes = elmDefinition.getElementsByTagName("description");
                    // getElementsByTagName matches descendants at any depth, so this and the later
                    // count checks also count nested elements of the same name. Only the first
                    // description element is read.
                    if (nodes.getLength() < 1) {
                        continue; // error, there is no description tag!!! bad luck.
                    }
                    // Children are scanned for an element named after getSystemLanguage(); with an
                    // English locale, for example, the text of an english child becomes the
                    // description.
                    NodeList languageDescriptionNodes = nodes.item(0).getChildNodes();
                    for (int i = 0; i < languageDescriptionNodes.getLength(); ++i) {
                        Node node = languageDescriptionNodes.item(i);
                        if (!node.getNodeName().equals(strSysLanguage)) {
                            continue;
                        }
                        // An empty language element has no first child. The resulting
                        // NullPointerException is caught below and the folder is skipped.
                        exampleDef.mstrDescription = node.getFirstChild().getNodeValue();
                        break; // I need only one description so if I find one, just break!
                    }
                    // A missing language entry leaves the default empty string, so examples
                    // without text for the current language are not listed.
                    if (exampleDef.mstrDescription == null || exampleDef.mstrDescription.trim().length() == 0) {
                        continue; // error, there is no description for system language!!! bad luck.
                    }
                    // get mfpAppConfig
                    nodes = elmDefinition.getElementsByTagName("application");
                    // Exactly one application element is required; none, or two or more, skip the
                    // folder.
                    if (nodes.getLength() != 1) {
                        continue; // there should be only one application tag!!!
                    }
                    NodeList applicationInfoNodes = nodes.item(0).getChildNodes();
                    for (int i = 0; i < applicationInfoNodes.getLength(); ++i) {
                        Node node = applicationInfoNodes.item(i);
                        // The node-type check skips whitespace text nodes between elements;
                        // unknown element names are ignored.
                        if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("applicationName")) {
                            exampleDef.mmfpAppConfig.mstrApplicationName = MFPAppConfig.getNodeStringValue(node);
                        } else if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("applicationPkgName")) {
                            exampleDef.mmfpAppConfig.mstrApplicationPkgName = MFPAppConfig.getNodeStringValue(node);
                        } else if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("applicationWorkingFolder")) {
                            exampleDef.mmfpAppConfig.mstrApplicationWorkingFolder = MFPAppConfig.getNodeStringValue(node);
                        } else if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("applicationVersionStr")) {
                            exampleDef.mmfpAppConfig.mstrApplicationVerStr = MFPAppConfig.getNodeStringValue(node);
                        } else if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("applicationVersionCode")) {
                            String strApplicationVerCodeStr = MFPAppConfig.getNodeStringValue(node);
                            try {
                                // A non-numeric value such as "1.0" throws NumberFormatException
                                // and leaves the config's version code as it was.
                                exampleDef.mmfpAppConfig.mnApplicationVerCode = Integer.parseInt(strApplicationVerCodeStr);
                            } catch (NumberFormatException e) {
                                // just ignore version code.
                            }
                        } else if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("helpInfo")) {
                            exampleDef.mmfpAppConfig.mstrHelpInfo = MFPAppConfig.getNodeStringValue(node);
                        } else if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("functionInfo")) {
                            // functionInfo supplies the function name, parameter count and
                            // optional-parameter flag that are later passed to ApkBuilder.
                            exampleDef.mmfpAppConfig.mfunctionInfo = MFPAppConfig.FunctionInfo.readFromXMLNode(node);
                        }
                    }

                    // get info
                    nodes = elmDefinition.getElementsByTagName("info");
                    // info is optional: none leaves mstrInfo empty, one is read by language like
                    // the description, and two or more skip the folder. An empty language element
                    // throws NullPointerException at getFirstChild() and skips the folder through
                    // the catch below.
                    if (nodes.getLength() > 1) {
                        continue; // there are too many info tags!!! bad luck.
                    } else if (nodes.getLength() == 1) { // if there is no info tag, just ignore it.
                        NodeList languageInfoNodes = nodes.item(0).getChildNodes();
                        for (int i = 0; i < languageInfoNodes.getLength(); ++i) {
                            Node node = languageInfoNodes.item(i);
                            if (!node.getNodeName().equals(strSysLanguage)) {
                                continue;
                            }
                            exampleDef.mstrInfo = node.getFirstChild().getNodeValue();
                            break; // I need only one info so if I find one, just break!
                        }
                    }
                    // The description was checked as non-blank above, so it can always stand in
                    // for a blank application name.
                    if (exampleDef.mmfpAppConfig.mstrApplicationName == null || exampleDef.mmfpAppConfig.mstrApplicationName.trim().length() == 0) {
                        exampleDef.mmfpAppConfig.mstrApplicationName = exampleDef.mstrDescription; // application name by default
                        if (exampleDef.mmfpAppConfig.mstrApplicationName == null) {
                            exampleDef.mmfpAppConfig.mstrApplicationName = "";
                        }
                    }
                    // Help info falls back to the info text, which may itself be empty; the null
                    // check keeps it a non-null string for getManualStr.
                    if (exampleDef.mmfpAppConfig.mstrHelpInfo == null || exampleDef.mmfpAppConfig.mstrHelpInfo.trim().length() == 0) {
                        exampleDef.mmfpAppConfig.mstrHelpInfo = exampleDef.mstrInfo; // help info by default
                        if (exampleDef.mmfpAppConfig.mstrHelpInfo == null) {
                            exampleDef.mmfpAppConfig.mstrHelpInfo = "";
                        }
                    }
                    //get apk file name
                    nodes = elmDefinition.getElementsByTagName("apkFile");
                    // apkFile is optional; the first child's text is taken as it is.
                    if (nodes.getLength() > 1) {
                        continue; // there are too many apk name tags!!! bad luck.
                    } else if (nodes.getLength() == 1) { // if there is no apk tag, just ignore it.
                        exampleDef.mstrApkFileName = nodes.item(0).getFirstChild().getNodeValue();
                    }
                    // get the source files
                    nodes = elmDefinition.getElementsByTagName("sourceFiles");
                    // Exactly one sourceFiles element is required; its sourceFile children are
                    // collected in document order and other child nodes are ignored.
                    if (nodes.getLength() != 1) {
                        continue; // error, no or multiple source files!!! bad luck.
                    }
                    NodeList srcFiles = nodes.item(0).getChildNodes();
                    for (int i = 0; i < srcFiles.getLength(); ++i) {
                        Node node = srcFiles.item(i);
                        if (!node.getNodeName().equals("sourceFile")) {
                            continue;
                        }
                        exampleDef.mlistSrcFiles.add(node.getFirstChild().getNodeValue());
                    }
                    // there must be at least 1 source file!!!
                    if (exampleDef.mlistSrcFiles.size() < 1) {
                        continue;
                    }
                    //get assets
                    nodes = elmDefinition.getElementsByTagName("assets");
                    // assets follows the same none-or-one rule; each asset child adds its text
                    // whether or not that path exists, and the share button sorts that out later.
                    if (nodes.getLength() > 1) {
                        continue; // there are too many assets tags!!! bad luck.
                    } else if (nodes.getLength() == 1) { // if there is no asset tag, just ignore it.
                        NodeList assets = nodes.item(0).getChildNodes();
                        for (int i = 0; i < assets.getLength(); ++i) {
                            Node node = assets.item(i);
                            if (!node.getNodeName().equals("asset")) {
                                continue;
                            }
                            exampleDef.mlistAssets.add(node.getFirstChild().getNodeValue());
                        }
                    }
                } else { // this is not a definition file
                    continue;
                }
            } catch (Exception e) {
                // Any exception, including parse errors and NullPointerException from empty
                // elements, is printed and skips only this folder.
                e.printStackTrace();
                continue; // error, something is wrong in xml!!! bad luck.
            } finally {
                try {
                    definitionFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // Each valid example gets its own inflated row, attached to the container at the end
            // of the loop body.
            View vExampleCtrl = LayoutInflater.from(this).inflate(R.layout.example_control, null);
            TextView txtDescription = (TextView)vExampleCtrl.findViewById(R.id.example_description);
            txtDescription.setText(exampleDef.mstrDescription);
            Button btnRunExample = (Button)vExampleCtrl.findViewById(R.id.run_example_btn);
            btnRunExample.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Runs the first listed source file by its full path.
                    MFPFileManagerActivity.startCmdLine(strFolderPath + exampleDef.mlistSrcFiles.get(0), ActivityExploreExamples.this);
                }
            });
            Button btnReadExampleCode = (Button)vExampleCtrl.findViewById(R.id.read_example_code_btn);
            btnReadExampleCode.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (exampleDef.mlistSrcFiles.size() < 1) {
                        return; // there is no source file. just return.
                    } else if (exampleDef.mlistSrcFiles.size() == 1) {
                        // A single source opens the editor directly with MODE 1 and
                        // DISABLE_CMDLINE_RUN as extras; several sources first show a radio-button
                        // chooser.
                        String fileFullPath = strFolderPath + exampleDef.mlistSrcFiles.get(0);
                        Intent intent = new Intent(ActivityExploreExamples.this, ScriptEditorActivity.class);
                        Bundle bun = new Bundle();
                        bun.putString("FILE_PATH", fileFullPath);
                        bun.putInt("MODE", 1);
                        bun.putBoolean("DISABLE_CMDLINE_RUN", true);
                        intent.putExtras(bun);
                        ActivityExploreExamples.this.startActivity(intent);
                    } else {
                        View layout = LayoutInflater.from(ActivityExploreExamples.this).inflate(R.layout.file_to_edit_chooser, null);
                        final RadioGroup radioGrpFiles = (RadioGroup)layout.findViewById(R.id.radioGrp_source_files);
                        for (int i = 0; i < exampleDef.mlistSrcFiles.size(); ++i) {
                            RadioButton newRadioButton = new RadioButton(ActivityExploreExamples.this);
                            newRadioButton.setText(exampleDef.mlistSrcFiles.get(i));
                            radioGrpFiles.addView(newRadioButton, i);
                            // Each button id is its list index, so getCheckedRadioButtonId() maps
                            // back to an entry. It returns -1 when nothing is checked, which the
                            // OK button's range check rejects.
                            newRadioButton.setId(i);
                        }
                        AlertDialog.Builder builder = new AlertDialog.Builder(ActivityExploreExamples.this);
                        builder.setTitle(getString(R.string.select_file));
                        builder.setView(layout);
                        builder.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The checked button's text is the relative file name, which is
                                // appended to the folder path to get the file to open.
                                int nChosenRadioOption = radioGrpFiles.getCheckedRadioButtonId();
                                if (nChosenRadioOption >= 0 && nChosenRadioOption < exampleDef.mlistSrcFiles.size()) {
                                    RadioButton radBtnFile = (RadioButton)radioGrpFiles.findViewById(nChosenRadioOption);
                                    String fileFullPath = strFolderPath + radBtnFile.getText().toString();
                                    Intent intent = new Intent(ActivityExploreExamples.this, ScriptEditorActivity.class);
                                    Bundle bun = new Bundle();
                                    bun.putString("FILE_PATH", fileFullPath);
                                    bun.putInt("MODE", 1);
                                    bun.putBoolean("DISABLE_CMDLINE_RUN", true);
                                    intent.putExtras(bun);
                                    ActivityExploreExamples.this.startActivity(intent);
                                }
                            }
                        });
                        // Pressing OK with no choice made opens nothing.
                        builder.show();
                    }
                }
            });
            Button btnShareExample = (Button)vExampleCtrl.findViewById(R.id.share_example_source_btn);
            btnShareExample.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // construct all the files to be zipped
                    // add script files first
                    LinkedList<String> zippedFiles = new LinkedList<String>();
                    zippedFiles.addAll(exampleDef.mlistSrcFiles);
                    for (String strAsset : exampleDef.mlistAssets) {
                        File assetFile = new File(strFolderPath + strAsset);
                        if (assetFile.isDirectory()) {
                            LinkedList<File> listFiles = new LinkedList<File>();
                            IOLib.listAllNonDirMultiLevelChildFiles(assetFile, listFiles);
                            for (File file : listFiles) {
                                String strFilePath = file.getPath();
                                // Each expanded path is made relative by cutting off the folder
                                // prefix; with folder "/sd/ex/" the file "/sd/ex/img/a.png"
                                // becomes "img/a.png". Paths without that prefix are left out, as
                                // are asset names that are neither file nor folder.
                                if (strFilePath.startsWith(strFolderPath)) {
                                    zippedFiles.add(strFilePath.substring(strFolderPath.length()));
                                }
                            }
                        } else if (assetFile.isFile()) {
                            zippedFiles.add(strAsset);
                        }
                    }

                    try {
                        // The zip goes to a new temp file in the app's external cache directory,
                        // with prefix "tmp" and suffix ".zip"; the description becomes the subject
                        // and the info the body text.
                        File tmpZippedFile = File.createTempFile("tmp", ".zip", ActivityExploreExamples.this.getExternalCacheDir());
                        ApkBuilder.zipFillsInFolderApache(zippedFiles, strFolderPath, tmpZippedFile.getPath());
                        if (tmpZippedFile.exists() && tmpZippedFile.canRead()) { // test the file
                            // OK, file is readable, share it
                            Intent intentShareScriptFile = new Intent(Intent.ACTION_SEND);
                            intentShareScriptFile.setType("plain/text");
                            intentShareScriptFile.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {});
                            // put example description and information
                            intentShareScriptFile.putExtra(android.content.Intent.EXTRA_SUBJECT, exampleDef.mstrDescription);
                            intentShareScriptFile.putExtra(android.content.Intent.EXTRA_TEXT, exampleDef.mstrInfo);

                            Uri exampleUri = Uri.fromFile(tmpZippedFile);
                            // From Android 7 the zip is shared as a FileProvider content URI with
                            // authority package name plus ".provider" and a read grant; earlier
                            // versions pass a plain file URI with FLAG_ACTIVITY_NEW_TASK.
                            intentShareScriptFile.putExtra(android.content.Intent.EXTRA_STREAM, (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) ?
                                    FileProvider.getUriForFile(ActivityExploreExamples.this.getApplicationContext(),
                                            getPackageName() + ".provider", tmpZippedFile) : exampleUri);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                intentShareScriptFile.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            } else {
                                intentShareScriptFile.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            }
                            ActivityExploreExamples.this.startActivity(Intent.createChooser(intentShareScriptFile, ""));
                        } else {
                            showMsg(getString(R.string.done), getString(R.string.cannot_share_example), null);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        showMsg(getString(R.string.done), getString(R.string.cannot_share_example), null);
                    } catch (Exception e) {
                        // Any other failure, such as getUriForFile throwing, shows the same
                        // message.
                        showMsg(getString(R.string.done), getString(R.string.cannot_share_example), null);
                    }
                }
            });
            Button btnBuildExample = (Button)vExampleCtrl.findViewById(R.id.build_example_btn);
            // The ExampleDef is stored as the button tag and read back from the clicked view
            // below, so the worker thread builds that row's definition.
            btnBuildExample.setTag(exampleDef);
            btnBuildExample.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The progress dialog and Handler are created on the UI thread before the
                    // worker starts; the worker posts back one runnable that dismisses the dialog
                    // and reports the result.
                    final ProgressDialog dlgProgress = ProgressDialog.show(ActivityExploreExamples.this, getString(R.string.please_wait), getString(R.string.creating_and_signing_apk), true);
                    final Handler handler = new Handler();
                    final ExampleDef exampleDefinition = (ExampleDef)v.getTag();
                    final MFPAppConfig mfpAppCfg = exampleDefinition.mmfpAppConfig;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // When lll111l1l1l111.noMFPSUserLibLoaded() returns true, all user
                            // libraries are reloaded before the build.
                            if (lll111l1l1l111.noMFPSUserLibLoaded()) {
                                MFP4AndroidFileMan.reloadAllUsrLibs(ActivityExploreExamples.this, 2, null);
                            }
                            // The HTML manual is built from the config's name, help info and
                            // working folder and passed to the builder as a string.
                            String strManualLangPart = getManualStr(mfpAppCfg);

                            // The function details, the config as XML, the manual and the
                            // application identity all come from the parsed definition; the output
                            // file name is the definition's apkFile value.
                            ImageMgrAndroid imageMgrAndroid = new ImageMgrAndroid(ActivityExploreExamples.this);
                            // now generate apk file.
                            ApkBuilder.ErrorInfo errInfo = ApkBuilder.createAndSignApk(mfp4AndroidFileMan, imageMgrAndroid,
                                    mfpAppCfg.mfunctionInfo.mstrName, mfpAppCfg.mfunctionInfo.mlistParams.size(),
                                    mfpAppCfg.mfunctionInfo.mbIncludesOptionalParam, mfpAppCfg.convertToXMLString(), false,
                                    strManualLangPart, "", mfpAppCfg.mstrApplicationName, mfpAppCfg.mstrApplicationPkgName,
                                    mfpAppCfg.mstrApplicationVerStr, mfpAppCfg.mnApplicationVerCode, exampleDefinition.mstrApkFileName,
                                    "", "", "");
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    dlgProgress.dismiss();
                                    // Specific error sources and codes are tested first; any other
                                    // negative code falls to the generic cannot-create message,
                                    // and a zero or positive code counts as success. A compilation
                                    // error with code -2 but no extra info also ends in the
                                    // generic branch.
                                    if (errInfo.mstrErrorSrc.equals("apk_tmp_folder") && errInfo.mnErrorCode == -1) {
                                        showMsg(getString(R.string.error), getString(R.string.cannot_delete_and_recreate_apk_tmp_folder), null);
                                    } else if (errInfo.mstrErrorSrc.equals("compilation") && errInfo.mnErrorCode == -1) {
                                        showMsg(getString(R.string.error), getString(R.string.compilation_terminated_unexpectedly), null);
                                    } else if (errInfo.mstrErrorSrc.equals("compilation") && errInfo.mnErrorCode == -2 && errInfo.moExtraInfo != null) {
                                        // For code -2 the extra info is the compiler exception,
                                        // whose source position goes into the message.
                                        ErrorProcessor.JMFPCompErrException compErrException = (ErrorProcessor.JMFPCompErrException)errInfo.moExtraInfo;
                                        String strErrMsg;
                                        // With a source file name and a positive start line, the
                                        // message adds the file and line part. That part is one
                                        // number when start equals end, e.g. 12 and 12 give "12",
                                        // and a range otherwise, e.g. 12 and 15 give "12-15".
                                        if (compErrException.m_se.m_strSrcFile != null && compErrException.m_se.m_strSrcFile.length() > 0
                                                && compErrException.m_se.m_nStartLineNo > 0 && compErrException.m_se.m_nStartLineNo > 0) {
                                            strErrMsg = getString(R.string.undefined_function) + " : " + compErrException.m_se.m_strUserDefMsg + "\n" +
                                                    compErrException.m_se.m_strSrcFile + "\n" + getString(R.string.line) + ":" +
                                                    compErrException.m_se.m_nStartLineNo + ((compErrException.m_se.m_nStartLineNo==compErrException.m_se.m_nEndLineNo) ? "" : ("-" + compErrException.m_se.m_nEndLineNo));
                                        } else {
                                            strErrMsg = getString(R.string.undefined_function) + " : " + compErrException.m_se.m_strUserDefMsg;
                                        }
                                        showMsg(getString(R.string.error), strErrMsg, null);
                                    } else if (errInfo.mstrErrorSrc.equals("apk_file") && errInfo.mnErrorCode == -1) {
                                        showMsg(getString(R.string.error), getString(R.string.cannot_create_apk_file), null);
                                    } else if (errInfo.mstrErrorSrc.equals("apk_signer") && errInfo.mnErrorCode == -100) {
                                        showMsg(getString(R.string.error), getString(R.string.cannot_sign_apk), null);
                                    } else if (errInfo.mnErrorCode < 0) {
                                        showMsg(getString(R.string.error), getString(R.string.cannot_create_apk_file), null);
                                    } else {
                                        // On success the APK path is built from the builder's APK
                                        // folder and the definition's file name, kept in the field
                                        // so it survives recreation, and passed to showMsg so the
                                        // dialog gets Install and Share.
                                        mstrCurrentAPKFilePath = ApkBuilder.getApkFolderFullPath(mfp4AndroidFileMan) + LangFileManager.STRING_PATH_DIVISOR + exampleDefinition.mstrApkFileName;
                                        showMsg(getString(R.string.done), (getString(R.string.apk_is_created) + mstrCurrentAPKFilePath), mstrCurrentAPKFilePath);
                                    }
                                }
                            });
                        } // end of run()
                    }).start();
                }
            });
            mlinearLayoutContainer.addView(vExampleCtrl);
            mexampleDefs.add(exampleDef);
        }
    }

    /**
     * Depth-first search that appends each folder directly containing a definition file to the
     * given list. A folder that has one is recorded and not searched further, so examples nested
     * inside another example are not found; folders without one are searched recursively. The
     * order follows listFiles, which guarantees no order.
     */
    public static void getAll2ShowExampleFolders(List<File> listOfFolders2ShowExamples, File rootFolder) {
        if (!rootFolder.isDirectory()) {
            return;
        }

        File[] subFiles = (new File(rootFolder.getPath())).listFiles(
                new FileFilter() {
                    @Override
                    public boolean accept(File pathname) {
                        return pathname.isDirectory();
                    }
                } // end of new FileFilter() {
        ); // end of  File[] subFiles = (new File(rootFolder.getPath())).listFiles(
        // listFiles returns null when the folder cannot be read; both null and empty end this
        // branch.
        if (subFiles == null || subFiles.length == 0) {
            return;
        }

        for (File fileSubFolder : subFiles) {
            String strDefFileFullPath = fileSubFolder.getPath() + MFP4AndroidFileMan.STRING_PATH_DIVISOR + ActivityExploreExamples.EXAMPLE_DEFINITION_FILE;
            File fileDefinition = new File(strDefFileFullPath);

            if (fileDefinition.isFile()) { // find one, ok, record it.
                listOfFolders2ShowExamples.add(fileSubFolder);
            } else { // recurse into it.
                getAll2ShowExampleFolders(listOfFolders2ShowExamples, fileSubFolder);
            }
        }
    }

    /**
     * Builds the HTML help page embedded in the generated APK: a heading, a fixed brief
     * introduction, the config's help info, the working folder shown under the SD-card label, and
     * the developer contact details. Text sits in pre-wrap blocks so line breaks in the help info
     * show as written.
     */
    public String getManualStr(MFPAppConfig mfpAppCfg) {
        // first construct header, written in HTML
        String strManual = "<html><head>" + "<title>" + mfpAppCfg.mstrApplicationName + "</title>" +
                "<meta http-equiv=Content-Type content=\"text/html; charset=UTF-8\"></head>\n";

        //now brief introduction
        strManual += "<body style=\"background-color:white;\">" + "<h2 style=\"color:blue\">" + getString(R.string.help) + "</h2>\n";
        strManual += "<div style=\"color:black;white-space:pre-wrap;\">" + getString(R.string.brief_introduction) + "</div>" + "<p/>\n";
        strManual += "<div style=\"color:black;white-space:pre-wrap;\">" + mfpAppCfg.mstrHelpInfo + "</div>\n";
        strManual += "<p/><div style=\"color:black;white-space:pre-wrap;\">" + getString(R.string.app_working_folder) + " :</div>\n";
        strManual += "<div style=\"color:black;white-space:pre-wrap;\">" + getString(R.string.your_sd_card) + "/" + mfpAppCfg.mstrApplicationWorkingFolder + "</div>\n";

        String strContactDetails = "<p style=\"color:black\">" + getString(R.string.email_address) + " : " +
                "<a href=\"mailto:contact@developer.example\">" + "contact@developer.example</a>" + "</p>\n";
        strContactDetails += "<p style=\"color:black\">" + getString(R.string.web_site) + " : " +
                "<a href=\"https://community.example/forum\">" +
                "https://community.example/forum</a>" + "</p>\n";
        // The contact string built just above is never empty, so the heading and details are
        // always appended.
        if (strContactDetails.length() > 0) {
            strManual += "<p style=\"color:black\">" + getString(R.string.developer_contact_details) + " : </p>\n";
            strManual += strContactDetails;
        }

        strManual += "</body></html>";

        return strManual;
    }

    /**
     * Saves the result dialog flag and APK path so a recreated activity can show the dialog again.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("APP_GENERATED_DLG_SHOWN", mbFinalActionDialogIsShown);
        outState.putString("APK_FILE_PATH", mstrCurrentAPKFilePath);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mstrCurrentAPKFilePath = savedInstanceState.getString("APK_FILE_PATH");
        mbFinalActionDialogIsShown = savedInstanceState.getBoolean("APP_GENERATED_DLG_SHOWN");
        // Re-shows the dialog when it was open at save time; showMsg then sets the flag to true
        // again.
        if (mbFinalActionDialogIsShown) {
            showMsg(getString(R.string.done), (getString(R.string.apk_is_created) + mstrCurrentAPKFilePath), mstrCurrentAPKFilePath);
        }
    }

    /**
     * Shows a non-cancelable message dialog. With strExtraInfo null it has only OK; otherwise
     * strExtraInfo is an APK path, the dialog also gets Install and Share, and
     * mbFinalActionDialogIsShown stays true until OK is pressed.
     */
    protected void showMsg(String title, String message, final String strExtraInfo) {
        if (strExtraInfo != null) {
            // The empty Install and Share listeners are still needed so the builder creates those
            // buttons; their real handlers are attached after show().
            AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setCancelable(false)
                .setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Because the dialog cannot be cancelled, this OK handler is the
                                // only place the flag goes back to false.
                                mbFinalActionDialogIsShown = false;
                                dialog.dismiss();
                            }
                        }
                ).setNeutralButton(R.string.install,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }
                ).setNegativeButton(R.string.share,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }
                ).setTitle(title).setMessage(message)
                .create();

            // Buttons are fetched after show() because getButton only returns them once the dialog
            // is created; a View listener set there replaces the dialog's own click handling, so
            // the dialog stays open.
            alertDialog.show();
            // Override the onClick event for "Install" button here
            // so that the dialog is not closed even if "Install" button is pressed.
            alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Install opens the APK with ACTION_VIEW and the package-archive MIME type,
                    // from Android 7 through a FileProvider content URI with a read grant and
                    // before that through a file URI.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { // Android 7 and above
                        File file = new File(strExtraInfo);
                        Uri uriApkFile = FileProvider.getUriForFile(
                                ActivityExploreExamples.this.getApplicationContext(),
                                ActivityExploreExamples.this.getPackageName() + ".provider", file);
                        Intent intent = new Intent(Intent.ACTION_VIEW).
                                setDataAndType(uriApkFile, "application/vnd.android.package-archive");
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        ActivityExploreExamples.this.startActivity(intent);
                    } else {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        Uri uri = Uri.fromFile(new File(strExtraInfo));
                        intent.setDataAndType(uri, "application/vnd.android.package-archive");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        ActivityExploreExamples.this.startActivity(intent);
                    }
                }
            });

            // Override the onClick event for "Share" button here
            // so that the dialog is not closed even if "Share" button is pressed.
            alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { // Android 7 and above
                        File file = new File(strExtraInfo);
                        Uri uriApkFile = FileProvider.getUriForFile(
                                ActivityExploreExamples.this.getApplicationContext(),
                                ActivityExploreExamples.this.getPackageName() + ".provider", file);
                        Intent intentShare = new Intent(Intent.ACTION_SEND);
                        // Share sends the APK as an attachment typed application/zip through a
                        // chooser.
                        intentShare.setType("application/zip");
                        intentShare.putExtra(Intent.EXTRA_STREAM, uriApkFile);
                        intentShare.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        ActivityExploreExamples.this.startActivity(Intent.createChooser(intentShare, getString(R.string.share)));
                    } else {
                        Intent intentShare = new Intent(Intent.ACTION_SEND);
                        intentShare.setType("application/zip");
                        intentShare.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(strExtraInfo)));
                        ActivityExploreExamples.this.startActivity(Intent.createChooser(intentShare, getString(R.string.share)));
                    }
                }
            });
            mbFinalActionDialogIsShown = true;
        } else {
            // Plain message case: no flag is set, so this dialog is not restored after recreation.
            new AlertDialog.Builder(this)
                .setCancelable(false)
                .setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }
                ).setTitle(title).setMessage(message)
                .create().show();
        }
    }
}
