/*
 * Drives one screen of the app headless with native graphics, chosen by the screen system property
 * and main by default. For connections it reuses ConnectionsTest's mail server setup and opening
 * helper, then types a text, sends it to the app's own address and waits for the received line.
 * Either way it then prints every visible text and renders the window to a PNG file under target.
 */
package com.belrenia.AnMath;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app under Robolectric (not part of the test suite): mvn test -Dtest=AppStartRun
 * shows the main panel; -Dscreen=connections opens Connections to the app's own address over a
 * local mail server and sends a text. Prints the texts on the screen and writes target/<screen>.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartRun {
    @Test
    public void run() throws Exception {
        String screen = System.getProperty("screen", "main");
        Activity activity;
        // Created for the main screen too, but its mail server is only started and stopped for
        // connections.
        ConnectionsTest connections = new ConnectionsTest();
        if (screen.equals("connections")) {
            connections.startMailServer();
            activity = connections.openConnections(ConnectionsTest.ME).get();
            activity.findViewById(R.id.message_view_parent).setVisibility(View.VISIBLE);
            ((TextView) activity.findViewById(R.id.addresses_sent_to)).setText(ConnectionsTest.ME);
            ((EditText) activity.findViewById(R.id.send_txt_text)).setText("Hello from AnMath");
            ((Button) activity.findViewById(R.id.send_txt_button)).performClick();
            TextView conversation = activity.findViewById(R.id.conversation_text);
            // Polls until the conversation shows the "<= " marker, the same one ConnectionsTest
            // expects before the sender's address.
            ConnectionsTest.waitFor(() -> conversation.getText().toString().contains("<= "));
        } else {
            activity = Robolectric.buildActivity(ActivityMainPanel.class).setup().get();
        }
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        // Lays the decor view out as a 720 by 1280 pixel screen with exact specs, matching the
        // bitmap so the drawing fills it.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The PNG name follows the screen property, e.g. target/main.png by default;
        // try-with-resources closes the stream even if compressing fails.
        try (FileOutputStream out = new FileOutputStream("target/" + screen + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to target/" + screen + ".png");
        // Only the connections run started the mail server, so only it stops it.
        if (screen.equals("connections")) {
            connections.stopMailServer();
        }
    }

    static void printTexts(View view) {
        // Invisible and gone views are skipped together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only nonempty texts are printed, tagged with the view's simple class name, e.g.
        // [EditText] Hello from AnMath.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("[" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
