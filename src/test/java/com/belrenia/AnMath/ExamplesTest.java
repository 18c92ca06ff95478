/*
 * Robolectric tests drive the app builder's two screens and the examples screen through the TestUi
 * helpers. They check the intent each click starts, the message shown, and the files written under
 * the selected storage. Every test starts from TestUi.reset(Locale.US), and tearDown puts back the
 * default locale captured when the instance was made. fillAppSettings and explore give later steps
 * a screen already filled or already listed. Builds and the first copy of the examples finish in
 * the background, so tests poll with waitFor before reading the apk or zip contents through
 * ZipFile.
 */
package com.belrenia.AnMath;

import static com.belrenia.AnMath.TestUi.click;
import static com.belrenia.AnMath.TestUi.message;
import static com.belrenia.AnMath.TestUi.open;
import static com.belrenia.AnMath.TestUi.waitFor;
import static com.belrenia.AnMath.TestUi.write;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.belrenia.MFPFileManager.MFPFileManagerActivity;
import com.belrenia.MFPFileManager.ScriptEditorActivity;
import com.belrenia.OSAdapter.MFP4AndroidFileMan;
import com.belrenia.adapter.AndroidStorageOptions;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.imageio.ImageIO;

/**
 * The app builder's two screens, and the examples: list, run, read, share, build.
 */
@RunWith(RobolectricTestRunner.class)
public class ExamplesTest {
    /**
     * Captured when JUnit creates the instance, before setUp or a test such as the Spanish one
     * changes the default, so tearDown can restore the locale that was active before.
     */
    private final Locale mlocale = Locale.getDefault();
    /**
     * Used only to compute the paths that the screens write to (app base, manual folder, PDF
     * manual, apk folder), so expected paths come from the same source as the app's.
     */
    private final MFP4AndroidFileMan mfileMan = new MFP4AndroidFileMan(RuntimeEnvironment.getApplication().getAssets());

    @Before
    public void setUp() {
        // The US locale makes the English strings match, such as the "Sum of squares" and "Hello
        // world" descriptions and the "The app package is created: " message.
        TestUi.reset(Locale.US);
    }

    @After
    public void tearDown() {
        Locale.setDefault(mlocale);
    }

    /**
     * Writes a blank square PNG of nSize by nSize pixels at the selected storage root. The size is
     * the point of the helper: the 128-pixel icon is accepted and the 64-pixel one raises
     * selected_icon_invalid.
     */
    private File icon(String strName, int nSize) throws Exception {
        File file = new File(AndroidStorageOptions.getSelectedStoragePath(), strName);
        ImageIO.write(new BufferedImage(nSize, nSize, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    /**
     * Stands in for the file browser. It takes the request intent the icon button started and
     * answers it with RESULT_OK and the same two extras the browser returns: the folder with a
     * trailing "/" and the bare file name.
     */
    private static void pick(ActivitySetMFPApp setApp, File file) {
        Intent request = click(setApp, setApp.findViewById(R.id.btnSelectAppIcon));
        Intent result = new Intent().putExtra("SelectedFilePath", file.getParent() + "/").putExtra("SelectedFileName", file.getName());
        shadowOf(setApp).receiveResult(request, Activity.RESULT_OK, result);
    }

    /**
     * The cast fails at once if the id names a view that is not an EditText.
     */
    private static void set(Activity activity, int nId, String strText) {
        ((EditText) activity.findViewById(nId)).setText(strText);
    }

    /** App settings filled as a person would, the empty fields left to their hints. */
    private ActivitySetMFPApp fillAppSettings() throws Exception {
        // A null intent opens the screen with no extras, so the version string, version code and
        // working folder stay empty and the next screen gets their hint values.
        ActivitySetMFPApp setApp = open(ActivitySetMFPApp.class, null);
        set(setApp, R.id.application_name_edit, "Squares");
        set(setApp, R.id.application_pkg_id_edit, "com.anmath.sum.squar");
        set(setApp, R.id.application_description_edit, "Adds squares");
        // 128 pixels passes the icon size check. A smaller icon would make every Next in the tests
        // that use this helper fail.
        pick(setApp, icon("icon.png", 128));
        return setApp;
    }

    @Test
    public void appSettingsGoOnToTheFunctionScreen() throws Exception {
        ActivitySetMFPApp setApp = fillAppSettings();
        // click returns the intent the Next button started. Its extras are what the function
        // screen receives in functionScreenBuildsTheApp.
        Intent intent = click(setApp, setApp.findViewById(R.id.btnNext));
        assertEquals(ActivitySetAppFunc.class.getName(), intent.getComponent().getClassName());
        assertEquals("com.anmath.sum.squar", intent.getStringExtra("APP_PKG_ID"));
        assertEquals("1.00.00.00", intent.getStringExtra("APP_VER_STR"));
        assertEquals(1, intent.getIntExtra("APP_VER_CODE", 0));
        assertEquals("squar", intent.getStringExtra("APP_WORKING_FOLDER"));
        assertEquals(new File(AndroidStorageOptions.getSelectedStoragePath(), "icon.png").getPath(), intent.getStringExtra("APP_ICON_FILE"));
    }

    @Test
    public void eachBadAppSettingHasItsOwnError() throws Exception {
        ActivitySetMFPApp setApp = fillAppSettings();
        // Each row holds the field id, a refused value, the expected error string id, and a
        // passing value to put back, or null. A null leaves the bad value only until the next row
        // writes the same field. The rows show, for example, that version code 65535 is accepted
        // while 65536 and -1 are not.
        Object[][] cases = {
            {R.id.application_name_edit, "a name that is longer than 32 bytes", R.string.app_name_invalid, "Squares"},
            {R.id.application_pkg_id_edit, "com.anmath.sum.square", R.string.app_pkg_id_invalid, null},
            {R.id.application_pkg_id_edit, "com.anmath.sum.2quar", R.string.app_pkg_id_invalid, null},
            {R.id.application_pkg_id_edit, "com.anmath..sumsquar", R.string.app_pkg_id_invalid, null},
            {R.id.application_pkg_id_edit, "com.anmathsumsq.uare", R.string.app_pkg_id_invalid, null},
            {R.id.application_pkg_id_edit, "com.anmath_sum.squar", R.string.app_pkg_id_invalid, "com.anmath.squares"},
            {R.id.application_ver_str_edit, "1.00.00.000", R.string.app_ver_str_invalid, "1.0"},
            {R.id.application_ver_code_edit, "65536", R.string.app_ver_code_invalid, null},
            {R.id.application_ver_code_edit, "-1", R.string.app_ver_code_invalid, "65535"},
            {R.id.application_working_folder_edit, " .. ", R.string.app_working_folder_invalid, null},
            {R.id.application_working_folder_edit, "a/b", R.string.app_working_folder_invalid, "a"},
        };
        // The order keeps one field bad at a time. Each field is either restored or overwritten by
        // a later row of the same field before another field is tested. That way each error can
        // only come from the row under test, and every field passes by the final Next.
        for (Object[] c : cases) {
            set(setApp, (Integer) c[0], (String) c[1]);
            // A refused Next starts no activity, so click returns null. The bad value is the
            // assertion message, so a failure names its row.
            assertNull((String) c[1], click(setApp, setApp.findViewById(R.id.btnNext)));
            assertEquals((String) c[1], setApp.getString((Integer) c[2]), message());
            if (c[3] != null) {
                set(setApp, (Integer) c[0], (String) c[3]);
            }
        }
        // The 64-pixel icon is refused as soon as it is picked, before any Next, and the earlier
        // 128-pixel selection is what the final Next uses.
        pick(setApp, icon("small.png", 64));
        assertEquals(setApp.getString(R.string.selected_icon_invalid), message());
        // With every field restored, Next goes through, and its version code is 65535, the value
        // put back after "-1".
        assertEquals(65535, click(setApp, setApp.findViewById(R.id.btnNext)).getIntExtra("APP_VER_CODE", 0));
    }

    /**
     * Sorted so comparisons do not depend on the order the entries were written. The
     * try-with-resources closes the zip before the list is returned.
     */
    private static List<String> entries(File file) throws Exception {
        List<String> list = new ArrayList<String>();
        try (ZipFile zip = new ZipFile(file)) {
            for (ZipEntry entry : Collections.list(zip.entries())) {
                list.add(entry.getName());
            }
        }
        Collections.sort(list);
        return list;
    }

    @Test
    public void functionScreenBuildsTheApp() throws Exception {
        ActivitySetMFPApp setApp = fillAppSettings();
        // The function screen is opened with the exact intent the first screen produced, so it
        // sees the package id, version and icon extras.
        Activity func = open(ActivitySetAppFunc.class, click(setApp, setApp.findViewById(R.id.btnNext)));
        // Building with no function name stops at invalid_function before anything is written.
        func.findViewById(R.id.btn_build).performClick();
        assertEquals(func.getString(R.string.invalid_function), message());
        set(func, R.id.function_name_edit, "sum_squares");
        set(func, R.id.number_of_params_edit, "1");
        func.findViewById(R.id.btn_build).performClick();
        // The build runs in the background, so the test polls until the message starts with
        // apk_is_created.
        waitFor(() -> message().startsWith(func.getString(R.string.apk_is_created)));
        // The apk is named after the package id and placed in ApkBuilder's apk folder.
        File apk = new File(ApkBuilder.getApkFolderFullPath(mfileMan), "com.anmath.sum.squar.apk");
        assertEquals("The app package is created: " + apk.getPath(), message());
        try (ZipFile zip = new ZipFile(apk)) {
            String strConfig = new String(zip.getInputStream(zip.getEntry("assets/app_config.xml")).readAllBytes(), "UTF-8");
            // One parameter yields a single parameter named x1 right after the function name in
            // the packaged config.
            assertTrue(strConfig, strConfig.contains("<functionName>sum_squares</functionName><parameter>x1</parameter>"));
            // The manual page holds exactly the description text, with nothing wrapped around it.
            assertEquals("Adds squares", new String(zip.getInputStream(zip.getEntry("assets/manual.html")).readAllBytes(), "UTF-8"));
            // The chosen icon is packed byte for byte as res/drawable/icon.png.
            assertArrayEquals(Files.readAllBytes(new File(AndroidStorageOptions.getSelectedStoragePath(), "icon.png").toPath()),
                    zip.getInputStream(zip.getEntry("res/drawable/icon.png")).readAllBytes());
        }
    }

    /** The examples screen once its first run has copied the examples and listed them. */
    private ActivityExploreExamples explore() throws Exception {
        // Opened with no extras, the screen copies the examples on its first run and then fills
        // examples_container.
        ActivityExploreExamples explorer = open(ActivityExploreExamples.class, null);
        LinearLayout container = (LinearLayout) explorer.findViewById(R.id.examples_container);
        // Two rows are the two examples the tests use, hello world and sum of squares. Waiting for
        // them means the copy has finished.
        waitFor(() -> container.getChildCount() == 2);
        return explorer;
    }

    /**
     * Matches a row by its exact shown description. fail throws, so the trailing return null is
     * never reached.
     */
    private static View row(Activity explorer, String strDescription) {
        ViewGroup container = (ViewGroup) explorer.findViewById(R.id.examples_container);
        for (int i = 0; i < container.getChildCount(); i++) {
            View row = container.getChildAt(i);
            if (((TextView) row.findViewById(R.id.example_description)).getText().toString().equals(strDescription)) {
                return row;
            }
        }
        fail(strDescription);
        return null;
    }

    @Test
    public void firstRunCopiesTheAssetsAndListsTheExamplesInTheLocalesLanguage() throws Exception {
        // Set before the screen opens, so the descriptions are read in Spanish, as the two rows
        // below show.
        Locale.setDefault(new Locale("es", "ES"));
        Activity explorer = explore();
        row(explorer, "Hola mundo");
        row(explorer, "Suma de cuadrados");
        String strBase = mfileMan.getAppBaseFullPath();
        // Scripts, a manual example's data subfolder and charts are all copied out of the assets
        // under the app base.
        for (String strFile : new String[] {"scripts/examples/basic.mfps", "scripts/manual/sum_squares/data/numbers.txt",
                "scripts/manual/hello_world/hello_world.mfps", "charts/examples/square.mfpc"}) {
            assertTrue(strFile, new File(strBase, strFile).isFile());
        }
        // The PDF manual is copied byte for byte from its asset path to the example manual path.
        try (InputStream in = explorer.getAssets().open(ActivityMainPanel.getPDFManualPath())) {
            assertArrayEquals(in.readAllBytes(), Files.readAllBytes(new File(mfileMan.getExamplePdfManualFullPath()).toPath()));
        }
    }

    @Test
    public void aFolderFailingADefinitionCheckIsSkipped() throws Exception {
        // With the manual version stored as Integer.MAX_VALUE, the screen lists only the folders
        // written here, as the count of one below shows, not the shipped examples.
        RuntimeEnvironment.getApplication().getSharedPreferences("AnMath_settings", 0).edit()
                .putInt(ActivityExploreExamples.MANUAL_VERSION_NUMBER, Integer.MAX_VALUE).commit();
        MFPAppConfig cfg = new MFPAppConfig();
        // "&" and "<" check that the name survives convertToXMLString and the screen's parsing
        // unchanged.
        cfg.mstrApplicationName = "A & <B>";
        cfg.mnApplicationVerCode = 7;
        cfg.mfunctionInfo.mstrName = "f";
        cfg.mfunctionInfo.mlistParams.add("x");
        cfg.mfunctionInfo.mlistParams.add("y");
        cfg.mfunctionInfo.mbIncludesOptionalParam = true;
        String strDesc = "<description><english>Good</english></description>";
        String strSrc = "<sourceFiles><sourceFile>g.mfps</sourceFile></sourceFiles>";
        // Only deep/good, nested two levels down, is valid. The others have no English
        // description, two application configs, no source file, two info elements, or an unclosed
        // application element.
        String[][] folders = {
            {"deep/good", strDesc + cfg.convertToXMLString() + strSrc},
            {"no_english", "<description><spanish>Bueno</spanish></description>" + cfg.convertToXMLString() + strSrc},
            {"two_apps", strDesc + cfg.convertToXMLString() + cfg.convertToXMLString() + strSrc},
            {"no_source", strDesc + cfg.convertToXMLString() + "<sourceFiles></sourceFiles>"},
            {"two_infos", strDesc + "<info/><info/>" + cfg.convertToXMLString() + strSrc},
            {"broken", strDesc + "<application>"},
        };
        for (String[] folder : folders) {
            write(new File(mfileMan.getScriptManualFolderFullPath(), folder[0] + "/example_definition.xml"),
                    "<example>" + folder[1] + "</example>");
        }
        Activity explorer = open(ActivityExploreExamples.class, null);
        // Each bad folder is skipped without stopping the listing, leaving the single good row.
        assertEquals(1, ((ViewGroup) explorer.findViewById(R.id.examples_container)).getChildCount());
        // The build button's tag carries the parsed ExampleDef, so its config can be checked field
        // by field.
        ActivityExploreExamples.ExampleDef def = (ActivityExploreExamples.ExampleDef) row(explorer, "Good").findViewById(R.id.build_example_btn).getTag();
        assertEquals("A & <B>", def.mmfpAppConfig.mstrApplicationName);
        assertEquals(7, def.mmfpAppConfig.mnApplicationVerCode);
        assertEquals("f", def.mmfpAppConfig.mfunctionInfo.mstrName);
        assertEquals("[x, y]", def.mmfpAppConfig.mfunctionInfo.mlistParams.toString());
        assertTrue(def.mmfpAppConfig.mfunctionInfo.mbIncludesOptionalParam);
    }

    @Test
    public void runHandsTheFirstSourceFileToTheCommandLine() throws Exception {
        Activity explorer = explore();
        // Run starts the command line with the path of the example's first source file,
        // sum_squares.mfps, rather than square_lib.mfps.
        Intent intent = click(explorer, row(explorer, "Sum of squares").findViewById(R.id.run_example_btn));
        String strFile = mfileMan.getScriptManualFolderFullPath() + "/sum_squares/sum_squares.mfps";
        assertEquals(strFile, intent.getStringExtra(MFPFileManagerActivity.CMDLINE_FILE));
        Activity cmdLine = open(MFPFileManagerActivity.class, intent);
        // The command line screen's first text view ends with that path.
        assertTrue(((TextView) ((ViewGroup) cmdLine.findViewById(android.R.id.content)).getChildAt(0)).getText().toString().endsWith(strFile));
    }

    /**
     * Opens the editor with the given intent and reads the text of the first child of the scroll
     * view, which is the first child of the content view.
     */
    private static String shownCode(Intent intent) {
        Activity editor = open(ScriptEditorActivity.class, intent);
        ViewGroup scroll = (ViewGroup) ((ViewGroup) editor.findViewById(android.R.id.content)).getChildAt(0);
        return ((TextView) scroll.getChildAt(0)).getText().toString();
    }

    @Test
    public void readCodeShowsTheFileAfterTheChooserWhenThereAreSeveral() throws Exception {
        Activity explorer = explore();
        // Hello world has one source file, so the button opens the editor directly.
        Intent intent = click(explorer, row(explorer, "Hello world").findViewById(R.id.read_example_code_btn));
        assertTrue(shownCode(intent).contains("function hello_world()"));
        // Sum of squares has several source files, so the click starts nothing and a chooser
        // dialog appears instead.
        assertNull(click(explorer, row(explorer, "Sum of squares").findViewById(R.id.read_example_code_btn)));
        AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
        ((RadioGroup) dlg.findViewById(R.id.radioGrp_source_files)).check(1);
        intent = click(explorer, dlg.getButton(AlertDialog.BUTTON_POSITIVE));
        assertTrue(intent.getStringExtra("FILE_PATH").endsWith("/sum_squares/square_lib.mfps"));
        assertTrue(shownCode(intent).startsWith("function square(x)"));
    }

    /** The file that the FileProvider's content URI stands for: its name in the folder of the URI's path. */
    private static File file(Uri uri, File folder) {
        // A FileProvider URI is expected to have this authority and two path segments. Only the
        // last segment, the file name, is joined to the given folder.
        assertEquals("com.belrenia.AnMath.provider", uri.getAuthority());
        assertEquals(2, uri.getPathSegments().size());
        return new File(folder, uri.getLastPathSegment());
    }

    @Test
    public void shareZipsSourcesAndAssetsForTheFileProvider() throws Exception {
        Activity explorer = explore();
        // Share starts a chooser that wraps the real ACTION_SEND intent in EXTRA_INTENT.
        Intent chooser = click(explorer, row(explorer, "Sum of squares").findViewById(R.id.share_example_source_btn));
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The zip sits in the external cache folder and holds the example's sources and its data
        // subfolder, with paths relative to the example folder.
        assertEquals("[data/numbers.txt, square_lib.mfps, sum_squares.mfps]",
                entries(file((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM), explorer.getExternalCacheDir())).toString());
    }

    @Test
    public void buildWritesTheAppThatInstallAndShareOffer() throws Exception {
        Activity explorer = explore();
        // Built from the examples screen, the apk is named after the example folder, hello_world,
        // not after a package id.
        row(explorer, "Hello world").findViewById(R.id.build_example_btn).performClick();
        waitFor(() -> message().startsWith(explorer.getString(R.string.apk_is_created)));
        File apks = new File(ApkBuilder.getApkFolderFullPath(mfileMan));
        File apk = new File(apks, "hello_world.apk");
        assertEquals(explorer.getString(R.string.apk_is_created) + apk.getPath(), message());
        // The dialog shown after the build offers install on the neutral button and share on the
        // negative one.
        AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
        Intent install = click(explorer, dlg.getButton(AlertDialog.BUTTON_NEUTRAL));
        assertEquals("application/vnd.android.package-archive", install.getType());
        // Install points at the built apk through a provider URI rooted at the apk folder.
        assertEquals(apk, file(install.getData(), apks));
        List<String> listEntries = entries(apk);
        // The apk carries the example's script under assets/scripts/manual along with the config,
        // manual and icon.
        assertTrue(listEntries.containsAll(Arrays.asList("assets/app_config.xml", "assets/manual.html",
                "assets/scripts/manual/hello_world/hello_world.mfps", "res/drawable/icon.png")));
        Intent share = click(explorer, dlg.getButton(AlertDialog.BUTTON_NEGATIVE)).getParcelableExtra(Intent.EXTRA_INTENT);
        // Share sends the same URI that install opens.
        assertEquals(install.getData(), share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void eachBuildErrorHasItsMessage() throws Exception {
        Activity explorer = explore();
        File apks = new File(ApkBuilder.getApkFolderFullPath(mfileMan));
        // A plain file where the apk folder belongs makes the first build stop with
        // cannot_delete_and_recreate_apk_tmp_folder.
        write(apks, "a file where the apk folder must go");
        View build = row(explorer, "Hello world").findViewById(R.id.build_example_btn);
        build.performClick();
        waitFor(() -> message().equals(explorer.getString(R.string.cannot_delete_and_recreate_apk_tmp_folder)));
        // Removing the blocking file lets the second build get past the folder step, so it fails
        // at the next step instead.
        apks.delete();
        // A folder named hello_world.apk, kept non-empty by a file inside it, makes the build stop
        // with cannot_create_apk_file.
        write(new File(apks, "hello_world.apk/in_the_way.txt"), "a folder where the apk file must go");
        build.performClick();
        waitFor(() -> message().equals(explorer.getString(R.string.cannot_create_apk_file)));
    }
}
