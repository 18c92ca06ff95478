package com.belrenia.AnMath;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.belrenia.AdvRtc.EmailSignalService;
import com.belrenia.AdvRtc.Peer;
import com.belrenia.AdvRtc.l1l111lll1111;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ConnectionsTest {
    static final String ME = "me@x";
    GreenMail greenMail;
    ServiceController<EmailSignalService> service;

    @Before
    public void startMailServer() {
        greenMail = new GreenMail(ServerSetupTest.SMTP_IMAP);
        greenMail.start();
        greenMail.setUser(ME, ME, "pw");
        l1l111lll1111.setEmailAddress(ME);
        l1l111lll1111.setEmailPassword("pw");
        l1l111lll1111.setSmtpHost("localhost");
        l1l111lll1111.setSmtpPort(ServerSetupTest.SMTP.getPort());
        l1l111lll1111.setImapHost("localhost");
        l1l111lll1111.setImapPort(ServerSetupTest.IMAP.getPort());
    }

    @After
    public void stopMailServer() {
        if (service != null) {
            service.destroy();
        }
        greenMail.stop();
    }

    /** Runs the service that the app asked for, as Android would. */
    void runRequestedService() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        service = Robolectric.buildService(EmailSignalService.class, intent).create().startCommand(0, 1);
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.getAsBoolean());
    }

    static boolean connected(java.util.Map<String, Peer> peers, String address) {
        Peer peer = peers.get(address);
        return peer != null && peer.peerStatus.equals("CONNECTED");
    }

    @Test
    public void textSentToOwnAddressArrivesOverTheSignalledDataChannel() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityManageEmailConnect.class).putExtra("REMOTE_ADDRESS", ME);
        ActivityController<ActivityManageEmailConnect> controller = Robolectric.buildActivity(ActivityManageEmailConnect.class, intent).setup();
        ActivityManageEmailConnect activity = controller.get();
        runRequestedService();
        l1l111lll1111 client = AppAnMath.getl1l111lll1111();
        waitFor(() -> connected(client.dataClient1.peers, ME) && connected(client.dataClient0.peers, ME));

        activity.onActivityResult(ActivityManageEmailConnect.SENDTO_CONFIG_CODE, Activity.RESULT_OK, new Intent().putExtra("ToSendAddresses", "everyone"));
        ((EditText) activity.findViewById(R.id.send_txt_text)).setText("hello there");
        ((Button) activity.findViewById(R.id.send_txt_button)).performClick();
        TextView conversation = activity.findViewById(R.id.conversation_text);
        waitFor(() -> conversation.getText().toString().split("hello there").length == 3);
        Spanned text = (Spanned) conversation.getText();
        ForegroundColorSpan[] spans = text.getSpans(0, text.length(), ForegroundColorSpan.class);
        assertEquals(Color.BLUE, spans[0].getForegroundColor());
        assertEquals(Color.MAGENTA, spans[1].getForegroundColor());
        assertTrue(text.toString().contains("<= " + ME));

        controller.pause().stop().destroy();
        waitFor(() -> client.dataClient0.peers.isEmpty() && client.dataClient1.peers.isEmpty());
    }
}
