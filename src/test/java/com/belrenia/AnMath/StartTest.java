/*
 * Robolectric tests that build the app's screens in the JVM. The first test checks two statics,
 * then builds the main panel. It clicks four of the panel's buttons in turn and matches each
 * started screen's class name against a parallel array. The second test builds each of seventeen
 * screens from an explicit intent and passes if each gets a window with a decor view.
 */
package com.belrenia.AnMath;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;


import com.belrenia.Jfcalc.FuncEvaluator;
import com.belrenia.MFPFileManager.MFPFileManagerActivity;
import com.belrenia.MFPFileManager.ScriptEditorActivity;
import com.belrenia.Oomfp.lll111l1l1l111;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void startShowsFourButtonsThatOpenTheTopScreens() {
        // Both statics are checked before any activity is built in this method, so they must
        // already be set when the test starts; an empty predefined library set fails the second
        // assertion.
        assertNotNull(FuncEvaluator.msPlatformHWMgr);
        assertEquals(true, lll111l1l1l111.mssetPredefLibFiles.size() > 0);
        ActivityMainPanel panel = Robolectric.buildActivity(ActivityMainPanel.class).setup().get();
        // ids and screens are parallel arrays: the button at index i must start the screen at
        // index i, e.g. btn_build_app at index 2 must start ActivitySetMFPApp, so reordering one
        // array without the other breaks the test.
        int[] ids = {R.id.btn_settings, R.id.btn_explore_examples, R.id.btn_build_app, R.id.btn_connections};
        Class<?>[] screens = {ActivitySettings.class, ActivityExploreExamples.class, ActivitySetMFPApp.class, ActivityManageEmailConnect.class};
        for (int i = 0; i < ids.length; i++) {
            ((Button) panel.findViewById(ids[i])).performClick();
            // getNextStartedActivity removes the intent it returns from the shadow's queue, so
            // each click's intent is consumed before the next click; a click that starts nothing
            // gives null and a NullPointerException rather than an assertion failure.
            assertEquals(screens[i].getName(), shadowOf(panel).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void everyScreenOpensWithItsViews() {
        Class<?>[] screens = {ActivitySettings.class, ActivityCalculatorSettings.class, ActivityStorageSettings.class,
                ActivityConnectSettings.class, ActivityCfgKeyPad.class, ActivityShowHelp.class, ActivityTutorialBoxOKOnly.class,
                ActivityFileManager.class, ActivitySetMFPApp.class, ActivitySetAppFunc.class, ActivityExploreExamples.class,
                ActivityGearConfig.class, ActivitySendToConfig.class, ActivityEmailServiceSettings.class, ActivityOtherSettings.class,
                ActivityManageEmailConnect.class, MFPFileManagerActivity.class};
        for (Class<?> screen : screens) {
            // Each screen gets an explicit intent naming its own class, so a screen that reads its
            // intent while being created receives a non-null one.
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
            Activity activity = Robolectric.buildActivity(screen.asSubclass(Activity.class), intent).setup().get();
            // The class name is the assertion message, so a failure names the screen; a screen
            // that throws during setup fails the test before this check.
            assertNotNull(screen.getName(), activity.getWindow().getDecorView());
        }
    }
}
