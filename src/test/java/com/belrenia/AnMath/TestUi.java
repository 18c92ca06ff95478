package com.belrenia.AnMath;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.core.content.FileProvider;

import com.belrenia.Oomfp.lll111l1l1l111;
import com.belrenia.adapter.AndroidStorageOptions;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * What the tests of the screens share: the statics reset, clicks, waits for the screens' threads.
 */
class TestUi {
    /** Resets the statics that the screens keep, and the FileProvider's roots of the last test's folders. */
    static void reset(Locale locale) {
        Locale.setDefault(locale);
        AndroidStorageOptions.setSelectedStoragePath("");
        lll111l1l1l111.mssetUsrLibFiles.clear();
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    /** Runs the main looper until done holds, while a screen's thread works. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    /** The message of the latest dialog, "" when there is none. */
    static String message() {
        AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
        return (dlg == null || shadowOf(dlg).getMessage() == null) ? "" : shadowOf(dlg).getMessage().toString();
    }

    /** Clicks the view (a dialog's button too) and returns the screen that the click starts. */
    static Intent click(Activity activity, View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static void write(File file, String strText) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), strText.getBytes(StandardCharsets.UTF_8));
    }
}
