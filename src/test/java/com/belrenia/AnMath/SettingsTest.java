/*
 * Robolectric tests open each settings screen from the chooser and check what it saves to the
 * SharedPreferences named ActivitySettings.SETTINGS and to static fields that the main panel
 * reloads. ShadowTwoStorages gives the device a second storage folder, held in the static
 * msfileSecondStorage that setUp recreates, so storage moves can be tested both ways. The help
 * pages and the file browser are also driven through TestUi, and asynchronous copies are awaited
 * with waitFor.
 */
package com.belrenia.AnMath;

import static com.belrenia.AnMath.TestUi.click;
import static com.belrenia.AnMath.TestUi.message;
import static com.belrenia.AnMath.TestUi.open;
import static com.belrenia.AnMath.TestUi.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.belrenia.OSAdapter.MFP4AndroidFileMan;
import com.belrenia.adapter.AndroidStorageOptions;
import com.belrenia.adapter.MFPAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContextImpl;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The settings screens, help pages and the file browser, from the settings chooser.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Static so that the shadow, which Robolectric creates itself, can reach the card folder set
     * in setUp.
     */
    static File msfileSecondStorage;

    /** A device with a second storage (a card) beside the default one. */
    @Implements(className = ShadowContextImpl.CLASS_NAME)
    public static class ShadowTwoStorages extends ShadowContextImpl {
        @Implementation
        protected File[] getExternalFilesDirs(String type) {
            // Returns the default external files folder and then the card folder. With this the
            // storage spinner shows three items, "card" at position 2.
            return new File[] {getExternalFilesDir(type), msfileSecondStorage};
        }
    }

    private final Locale mlocale = Locale.getDefault();

    @Before
    public void setUp() {
        TestUi.reset(Locale.US);
        // The path ends in card/Android/data/app, and the spinner shows the card as "card". mkdirs
        // makes it exist before any screen opens.
        msfileSecondStorage = new File(RuntimeEnvironment.getApplication().getCacheDir(), "card/Android/data/app");
        msfileSecondStorage.mkdirs();
    }

    @After
    public void tearDown() {
        Locale.setDefault(mlocale);
    }

    private SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(ActivitySettings.SETTINGS, 0);
    }

    @Test
    public void settingsRowsOpenTheirScreensAndThePadDialog() {
        ActivitySettings settings = open(ActivitySettings.class, null);
        // Parallel arrays: clicking row i must start screens[i].
        int[] rows = {R.id.calculator_configs, R.id.storage_configs, R.id.remote_connection_configs};
        Class<?>[] screens = {ActivityCalculatorSettings.class, ActivityStorageSettings.class, ActivityConnectSettings.class};
        for (int i = 0; i < rows.length; i++) {
            assertEquals(screens[i].getName(), click(settings, settings.findViewById(rows[i])).getComponent().getClassName());
        }
        // The keypad row opens a dialog in place of a screen, so it is checked through
        // ShadowAlertDialog.
        settings.findViewById(R.id.keyboard_configs).performClick();
        AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dlg.isShowing());
        assertTrue(dlg.findViewById(R.id.radioGrp_inputpad_selection) != null);
    }

    @Test
    public void calculatorSettingsAreSavedAndReadBackAfterARestart() {
        ActivitySettings settings = open(ActivitySettings.class, null);
        Activity calc = open(ActivityCalculatorSettings.class, click(settings, settings.findViewById(R.id.calculator_configs)));
        int[] edits = {R.id.bits_of_precision_edit, R.id.big_small_thresh_edit, R.id.number_of_records_edit,
                R.id.plot_var_from_edit, R.id.plot_var_to_edit, R.id.auto_start_program_edit};
        String[] values = {"128", "5", "50", "-2.5", "7.5", "hello_world()"};
        for (int i = 0; i < edits.length; i++) {
            ((EditText) calc.findViewById(edits[i])).setText(values[i]);
        }
        ((CheckBox) calc.findViewById(R.id.chkbox_enable_btn_press_vibration)).setChecked(false);
        ((CheckBox) calc.findViewById(R.id.chkbox_keep_inputpad_when_run_cmd_cl)).setChecked(true);
        // OK saves every field and finishes the screen, as the isFinishing and bits_of_precision
        // checks show.
        calc.findViewById(R.id.btn_ok).performClick();
        assertTrue(calc.isFinishing());
        assertEquals(128, prefs().getInt("bits_of_precision", 0));

        // a restart: the statics are lost, the start reads the settings.
        MFPAdapter.msnBigSmallThresh = 1;
        MFPAdapter.msdPlotChartVariableTo = 0;
        ActivityCalculatorSettings.msbKeepInputPadWhenRunCL = false;
        ActivityMainPanel.msstrAutoStartFunctionality = "";
        open(ActivityMainPanel.class, null);
        assertEquals(5, MFPAdapter.msnBigSmallThresh);
        // A threshold of 5 gives a big threshold of 10^5 = 100000 and a small one of 10^-5 =
        // 0.00001. compareTo ignores scale, so "1E+5" would also match.
        assertEquals(0, new BigDecimal("100000").compareTo(MFPAdapter.mmfpNumBigThresh.mValue));
        assertEquals(0, new BigDecimal("0.00001").compareTo(MFPAdapter.mmfpNumSmallThresh.mValue));
        assertEquals(7.5, MFPAdapter.msdPlotChartVariableTo, 0);
        assertTrue(ActivityCalculatorSettings.msbKeepInputPadWhenRunCL);
        assertEquals("hello_world()", ActivityMainPanel.msstrAutoStartFunctionality);
        calc = open(ActivityCalculatorSettings.class, null);
        assertEquals("50", ((EditText) calc.findViewById(R.id.number_of_records_edit)).getText().toString());
        assertFalse(((CheckBox) calc.findViewById(R.id.chkbox_enable_btn_press_vibration)).isChecked());

        // a value that is not a number is refused, nothing is saved.
        ((EditText) calc.findViewById(R.id.bits_of_precision_edit)).setText("many");
        calc.findViewById(R.id.btn_ok).performClick();
        assertFalse(calc.isFinishing());
        assertEquals(calc.getString(R.string.invalid_number), message());
        assertEquals(128, prefs().getInt("bits_of_precision", 0));
    }

    @Test
    @Config(shadows = ShadowTwoStorages.class)
    public void storageChangeCopiesTheAppFolderToTheNewStorage() throws Exception {
        MFP4AndroidFileMan fileMan = new MFP4AndroidFileMan(RuntimeEnvironment.getApplication().getAssets());
        // A user script written before the move shows that user files travel with the app folder,
        // not just the assets.
        TestUi.write(new File(fileMan.getScriptFolderFullPath(), "mine/a.mfps"), "function a()\nendf\n");
        ActivitySettings settings = open(ActivitySettings.class, null);
        Activity storage = open(ActivityStorageSettings.class, click(settings, settings.findViewById(R.id.storage_configs)));
        Spinner spinner = (Spinner) storage.findViewById(R.id.setting_appdata_storage_mount_point);
        assertEquals(3, spinner.getCount());
        assertEquals("card", spinner.getItemAtPosition(2));
        // Idling the main looper runs the selection listener, so the system folder field shows the
        // card path. The selected storage still stays on the default until OK.
        spinner.setSelection(2);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        String strCard = msfileSecondStorage.getPath();
        assertEquals(strCard + "/AnMath", ((EditText) storage.findViewById(R.id.system_folder_edit)).getText().toString());
        assertEquals(AndroidStorageOptions.getDefaultStoragePath(), AndroidStorageOptions.getSelectedStoragePath());

        storage.findViewById(R.id.btn_ok).performClick();
        // The copy runs in the background, and the screen finishes only once it is done.
        waitFor(storage::isFinishing);
        assertEquals(strCard, AndroidStorageOptions.getSelectedStoragePath());
        assertEquals(strCard, prefs().getString("selected_storage_path", ""));
        assertTrue(new File(strCard, "AnMath/scripts/mine/a.mfps").isFile());
        // The PDF manual and the examples are copied into the new storage as well.
        assertTrue(new File(strCard, "AnMath/" + ActivityMainPanel.getPDFManualPath()).isFile());
        assertTrue(new File(strCard, "AnMath/scripts/examples/basic.mfps").isFile());
        // the maker's runtime files are not in the assets: their copies fail and the move goes on.
        assertFalse(new File(strCard, "AnMath/assets.7z").exists());

        // and back to the primary storage, with what was written on the card.
        TestUi.write(new File(strCard, "AnMath/scripts/mine/b.mfps"), "function b()\nendf\n");
        Activity back = open(ActivityStorageSettings.class, null);
        Spinner spinnerBack = (Spinner) back.findViewById(R.id.setting_appdata_storage_mount_point);
        // The reopened screen preselects the card saved earlier. Position 1 is the default
        // storage, as the saved path below shows.
        assertEquals(2, spinnerBack.getSelectedItemPosition());
        spinnerBack.setSelection(1);
        back.findViewById(R.id.btn_ok).performClick();
        waitFor(back::isFinishing);
        String strDefault = AndroidStorageOptions.getDefaultStoragePath();
        assertEquals(strDefault, prefs().getString("selected_storage_path", ""));
        assertTrue(new File(strDefault, "AnMath/scripts/mine/b.mfps").isFile());
    }

    @Test
    @Config(shadows = ShadowTwoStorages.class)
    public void failedCopyKeepsTheOldStorageAndTheSameStorageJustSaves() throws Exception {
        String strDefault = AndroidStorageOptions.getDefaultStoragePath();
        // A file named AnMath on the card blocks the app folder there, so the copy fails with
        // error_in_copying_scpp4Java_files.
        TestUi.write(new File(msfileSecondStorage, "AnMath"), "a file where the folder must go");
        Activity storage = open(ActivityStorageSettings.class, null);
        ((Spinner) storage.findViewById(R.id.setting_appdata_storage_mount_point)).setSelection(2);
        storage.findViewById(R.id.btn_ok).performClick();
        waitFor(() -> message().equals(storage.getString(R.string.error_in_copying_scpp4Java_files)));
        assertEquals(strDefault, AndroidStorageOptions.getSelectedStoragePath());
        // After a failed move, OK on the error dialog closes the screen and keeps the default path
        // saved.
        click(storage, ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        assertTrue(storage.isFinishing());
        assertEquals(strDefault, prefs().getString("selected_storage_path", ""));

        // a selected storage that is gone falls back to the default one.
        AndroidStorageOptions.setSelectedStoragePath(new File(msfileSecondStorage, "gone").getPath());
        assertEquals(strDefault, AndroidStorageOptions.getSelectedStoragePath());

        // With the settings cleared and the current storage kept, OK saves the default path and
        // finishes without a copy, so no waitFor is needed.
        prefs().edit().clear().commit();
        Activity same = open(ActivityStorageSettings.class, null);
        same.findViewById(R.id.btn_ok).performClick();
        assertTrue(same.isFinishing());
        assertEquals(strDefault, prefs().getString("selected_storage_path", ""));
    }

    @Test
    public void padDialogOpensThePadScreenThatNamesThePadAndCloses() {
        ActivitySettings settings = open(ActivitySettings.class, null);
        settings.findViewById(R.id.keyboard_configs).performClick();
        AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
        ((RadioButton) dlg.findViewById(R.id.radioBtn_scriptedt_inputpad)).setChecked(true);
        Intent intent = click(settings, dlg.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals(2, intent.getIntExtra("File_2_Config", -1));
        Activity pad = open(ActivityCfgKeyPad.class, intent);
        ViewGroup layout = (ViewGroup) ((ViewGroup) pad.findViewById(android.R.id.content)).getChildAt(0);
        // The pad screen's first view is a title ending with the pad's name, and its second view
        // closes the screen when clicked.
        assertTrue(((TextView) layout.getChildAt(0)).getText().toString().endsWith(pad.getString(R.string.scriptedt_inputpad)));
        layout.getChildAt(1).performClick();
        assertTrue(pad.isFinishing());
    }

    @Test
    public void tutorialAndHelpPagesOpenFromTheirScreens() throws Exception {
        // In the Taiwan locale the help button's page comes from the zh-TW asset folder.
        Locale.setDefault(Locale.TAIWAN);
        Activity other = open(ActivityOtherSettings.class, null);
        Intent intent = click(other, other.findViewById(R.id.btn_help));
        assertEquals("file:///android_asset/zh-TW/HowtoInfo/log_debug_info.html", intent.getStringExtra("Tutorial_File_Name"));
        List<Intent> pages = new ArrayList<Intent>();
        pages.add(intent);
        for (Class<? extends Activity> screen : new Class[] {ActivityStorageSettings.class, ActivitySetMFPApp.class}) {
            Activity activity = open(screen, null);
            // Menu item 1 on each of these screens starts its help page.
            shadowOf(activity).clickMenuItem(1);
            pages.add(shadowOf(activity).getNextStartedActivity());
        }
        for (Intent page : pages) {
            Activity box = open(Class.forName(page.getComponent().getClassName()).asSubclass(Activity.class), page);
            String strUrl = shadowOf((WebView) box.findViewById(R.id.webviewTutorial)).getLastLoadedUrl();
            box.getAssets().open(strUrl.substring("file:///android_asset/".length())).close();
            box.findViewById(R.id.btnOK).performClick();
            assertTrue(box.isFinishing());
        }
        // The app builder's help page (pages.get(2)) loads the help/build_apk.html page even in
        // the Taiwan locale.
        assertEquals("file:///android_asset/help/build_apk.html",
                shadowOf((WebView) open(ActivityShowHelp.class, pages.get(2)).findViewById(R.id.webviewTutorial)).getLastLoadedUrl());
    }

    private static List<String> names(GridView grid) {
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            list.add(((ActivityFileManager.FileInfo) grid.getAdapter().getItem(i)).mstrFileName);
        }
        return list;
    }

    /**
     * Calls the listener directly with a null view, passing the position as the id. A name that is
     * not listed gives position -1.
     */
    private static void longClick(GridView grid, String strName) {
        int nPos = names(grid).indexOf(strName);
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, nPos, nPos);
    }

    @Test
    public void fileBrowserFiltersGoesUpAndPicks() throws Exception {
        String strStorage = AndroidStorageOptions.getSelectedStoragePath();
        // b.txt is written only to show that the icon picker's listing leaves it out while it
        // keeps a.png.
        TestUi.write(new File(strStorage, "AnMath/icons/a.png"), "png");
        TestUi.write(new File(strStorage, "AnMath/icons/b.txt"), "text");
        ActivitySetMFPApp setApp = open(ActivitySetMFPApp.class, null);
        Activity files = open(ActivityFileManager.class, click(setApp, setApp.findViewById(R.id.btnSelectAppIcon)));
        GridView grid = (GridView) files.findViewById(R.id.file_grid_view);
        // The browser starts at the storage root with ".." first. A long click on a folder enters
        // it, and a long click on ".." goes back up.
        assertEquals("[.., AnMath]", names(grid).toString());
        longClick(grid, "AnMath");
        longClick(grid, "icons");
        assertEquals("[.., a.png]", names(grid).toString());
        longClick(grid, "..");
        assertEquals("[.., icons]", names(grid).toString());
        longClick(grid, "icons");
        // A long click on a file ends the pick. It returns the folder with a trailing "/" and the
        // bare name, the extras that pick in ExamplesTest imitates.
        longClick(grid, "a.png");
        assertTrue(files.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(files).getResultCode());
        assertEquals(strStorage + "/AnMath/icons/", shadowOf(files).getResultIntent().getStringExtra("SelectedFilePath"));
        assertEquals("a.png", shadowOf(files).getResultIntent().getStringExtra("SelectedFileName"));
        BitmapFactory.Options photo = new BitmapFactory.Options();
        photo.outWidth = 4000;
        photo.outHeight = 3000;
        // A 4000 by 3000 image shrunk for 64 by 64 is expected to give 32, a power of two. At that
        // size, 4000/32 = 125 and 3000/32 ≈ 94 both stay at least 64.
        assertEquals(32, ActivityFileManager.calculateInSampleSize(photo, 64, 64));

        // A folder that does not exist shows file_manager_invalid_path, and the grid has no ".."
        // entry.
        Intent bad = new Intent().putExtra("FILE_FOLDER", strStorage + "/none");
        grid = (GridView) open(ActivityFileManager.class, bad).findViewById(R.id.file_grid_view);
        assertTrue(message().startsWith(files.getString(R.string.file_manager_invalid_path)));
        assertFalse(names(grid).contains(".."));
    }
}
