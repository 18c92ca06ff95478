/*
 * Exercises the connection and settings screens under Robolectric against a GreenMail SMTP and
 * IMAP server on localhost, with the app set to use that server's single account, so signal mails
 * the app sends land back in its own inbox. Setup starts the server and fills in the account.
 * Teardown destroys any started signal service, closes every peer of the four agents of the
 * l1l111lll1111 that AppAnMath returns, and stops the server. Tests reach that client through
 * AppAnMath, so flags or peers left by one test may carry into the next. The helpers open
 * Connections, start the service the app requested as Android would, and poll while idling the
 * main looper.
 */
package com.belrenia.AnMath;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.EditText;
import android.widget.TextView;

import com.belrenia.AdvRtc.EmailSignalService;
import com.belrenia.AdvRtc.MediaRtcAgent;
import com.belrenia.AdvRtc.Peer;
import com.belrenia.AdvRtc.RtcAgent;
import com.belrenia.AdvRtc.l1l111lll1111;
import com.belrenia.AdvRtc.EmailSignalChannelAgent;
import com.google.android.gms.ads.AdView;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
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

import org.json.JSONObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import org.webrtc.MediaStream;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.HashSet;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ConnectionsTest {
    /**
     * The one mail account, used both as the app's own address and as the remote address, so each
     * connection here loops back to the app itself.
     */
    static final String ME = "me@x";
    GreenMail greenMail;
    /**
     * Set by runRequestedService; it stays null in tests that never start a service, which is why
     * teardown checks it.
     */
    ServiceController<EmailSignalService> service;

    @Before
    public void startMailServer() {
        // SMTP_IMAP opens both protocols on the library's fixed test ports, the same ports handed
        // to the app below.
        greenMail = new GreenMail(ServerSetupTest.SMTP_IMAP);
        greenMail.start();
        // Login and mailbox use one name, with the same password the app is given next.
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
        l1l111lll1111 client = AppAnMath.getl1l111lll1111();
        // Closes the peers of both data agents and both media agents so no link made in one test
        // stays up into the next.
        for (RtcAgent agent : new RtcAgent[] {client.dataClient0, client.dataClient1, client.mmediaClient0, client.mmediaClient1}) {
            for (String address : agent.peers.keySet()) {
                agent.closePeer(address);
            }
        }
        // Stopped last, after the service and peers that use it are gone.
        greenMail.stop();
    }

    /** Opens Connections to the addresses, runs the signal service it asks for, waits for the data link. */
    ActivityController<ActivityManageEmailConnect> openConnections(String addresses) throws InterruptedException {
        // REMOTE_ADDRESS names whom to connect to; setup() takes the screen through create, start
        // and resume.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityManageEmailConnect.class).putExtra("REMOTE_ADDRESS", addresses);
        ActivityController<ActivityManageEmailConnect> controller = Robolectric.buildActivity(ActivityManageEmailConnect.class, intent).setup();
        // The screen only asks for the signal service, and Robolectric records that request
        // without running it, so it is run here before the wait.
        runRequestedService();
        l1l111lll1111 client = AppAnMath.getl1l111lll1111();
        // Waits until both data agents, 0 and 1, hold a CONNECTED peer for the own address.
        waitFor(() -> connected(client.dataClient1.peers, ME) && connected(client.dataClient0.peers, ME));
        return controller;
    }

    /** Runs the service that the app asked for, as Android would. */
    void runRequestedService() {
        // Takes the next start-service intent the application recorded, creates the service from
        // it and calls onStartCommand with flags 0 and start id 1.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        service = Robolectric.buildService(EmailSignalService.class, intent).create().startCommand(0, 1);
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 300 rounds of idling the main looper and sleeping 100 ms, so a condition has about
        // 30 seconds to come true.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        // One more idle runs main-thread work posted during the last sleep; the assert then fails
        // the test on a timeout instead of letting it pass.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.getAsBoolean());
    }

    static boolean connected(java.util.Map<String, Peer> peers, String address) {
        Peer peer = peers.get(address);
        // A missing peer counts as not connected, and the status must equal the exact string
        // CONNECTED.
        return peer != null && peer.peerStatus.equals("CONNECTED");
    }

    @Test
    public void textSentToOwnAddressArrivesOverTheSignalledDataChannel() throws Exception {
        ActivityController<ActivityManageEmailConnect> controller = openConnections(ME);
        ActivityManageEmailConnect activity = controller.get();
        l1l111lll1111 client = AppAnMath.getl1l111lll1111();

        // Delivers the send-to picker's result by hand, with the same everyone value the picker
        // returns when its Everyone box is checked.
        activity.onActivityResult(ActivityManageEmailConnect.SENDTO_CONFIG_CODE, Activity.RESULT_OK, new Intent().putExtra("ToSendAddresses", "everyone"));
        ((EditText) activity.findViewById(R.id.send_txt_text)).setText("hello there");
        ((Button) activity.findViewById(R.id.send_txt_button)).performClick();
        TextView conversation = activity.findViewById(R.id.conversation_text);
        // Three parts from the split mean the text shows twice, the line sent and the line
        // received back; trailing empty parts are dropped, so some text must follow the second
        // one.
        waitFor(() -> conversation.getText().toString().split("hello there").length == 3);
        Spanned text = (Spanned) conversation.getText();
        ForegroundColorSpan[] spans = text.getSpans(0, text.length(), ForegroundColorSpan.class);
        // The first two colored spans must be blue then magenta, and the conversation must name
        // the own address after the received marker.
        assertEquals(Color.BLUE, spans[0].getForegroundColor());
        assertEquals(Color.MAGENTA, spans[1].getForegroundColor());
        assertTrue(text.toString().contains("<= " + ME));

        // Destroying the screen must close both data links; the wait fails the test if any peer
        // remains.
        controller.pause().stop().destroy();
        waitFor(() -> client.dataClient0.peers.isEmpty() && client.dataClient1.peers.isEmpty());
        // with no screen left, the app hears and logs the events
        assertEquals(RuntimeEnvironment.getApplication(), RtcAgent.mListener);
        // Sending to an address with no peer must not throw; the failure must reach the log under
        // AppAnMath.TAG with the prefix checked next.
        client.dataClient1.sendData("nobody@y", "lost");
        assertTrue(ShadowLog.getLogsForTag(AppAnMath.TAG).stream().anyMatch(l -> l.msg.startsWith("onLogInfo 7 : Agent 1 cannot send data to nobody@y")));
    }

    /** Connections, with the remote streams that it is handed. */
    public static class ScreenSeeingStreams extends ActivityManageEmailConnect {
        /**
         * Copy-on-write, so the polling test reads a consistent list even if the callback adds
         * from another thread.
         */
        final List<MediaStream> remoteStreams = new CopyOnWriteArrayList<MediaStream>();

        @Override
        public void onAddRemoteStream(RtcAgent agent, Peer peer, MediaStream remoteStream) {
            remoteStreams.add(remoteStream);
        }
    }

    @Test
    public void mediaAgentsLinkOverTheDataChannelWithTheMicrophoneAndASignalWithoutChannelIsLoggedAsADataChannelError() throws Exception {
        // Set before the screen opens, so the data-channel error raised at the end is reported on
        // the screen.
        l1l111lll1111.setShowDCSendRecvErrorInMsgBox(true);
        // RECORD_AUDIO is granted so the media agents can use the microphone; the remote stream is
        // later expected to carry exactly one audio track.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Resets the static media stream so none left by an earlier test is reused.
        MediaRtcAgent.mediaStream = null;
        // The subclass is launched so the test can read the remote streams the screen is handed.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScreenSeeingStreams.class).putExtra("REMOTE_ADDRESS", ME);
        ActivityController<ScreenSeeingStreams> controller = Robolectric.buildActivity(ScreenSeeingStreams.class, intent).setup();
        runRequestedService();
        l1l111lll1111 client = AppAnMath.getl1l111lll1111();
        // Waits for both media agents to connect to the own address, then for the first remote
        // stream to reach the screen.
        waitFor(() -> connected(client.mmediaClient1.peers, ME) && connected(client.mmediaClient0.peers, ME));
        waitFor(() -> !controller.get().remoteStreams.isEmpty());
        assertEquals(1, controller.get().remoteStreams.get(0).audioTracks.size());

        // Agent 1 sends a signal to an address it has no peer for, so no data channel can carry
        // it; the screen's log view must then report this.
        client.mmediaClient1.sendControlMessage("nobody@y", "signal", -1, "init", new JSONObject());
        TextView log = controller.get().findViewById(R.id.log_text);
        waitFor(() -> log.getText().toString().contains("to nobody@y because no data channel available"));
        controller.pause().stop().destroy();
    }

    @Test
    public void connectSettingsSaveTheAccountAndLeadToTheOtherSettings() {
        ActivityConnectSettings activity = Robolectric.buildActivity(ActivityConnectSettings.class).setup().get();
        ((EditText) activity.findViewById(R.id.email_address_edit)).setText("not an address");
        // An address that is not valid is refused: the screen stays open with an alert dialog.
        activity.findViewById(R.id.btn_ok).performClick();
        assertTrue(!activity.isFinishing() && ShadowAlertDialog.getLatestAlertDialog().isShowing());

        ((EditText) activity.findViewById(R.id.email_address_edit)).setText("You@Host");
        ((EditText) activity.findViewById(R.id.imap_port_edit)).setText("1143");
        // A mixed-case address and a port typed as text are accepted, and the screen finishes.
        activity.findViewById(R.id.btn_ok).performClick();
        assertTrue(activity.isFinishing());
        SharedPreferences prefs = activity.getSharedPreferences(l1l111lll1111.SETTINGS, 0);
        // The address is stored as typed and the port as an int, while the local address reported
        // by l1l111lll1111 comes back lower-cased.
        assertEquals("You@Host", prefs.getString("email_address", ""));
        assertEquals(1143, prefs.getInt("imap_port", 0));
        assertEquals("you@host", l1l111lll1111.getLocalAddress());
        // A new instance reads the saved address back into its field.
        ActivityConnectSettings reopened = Robolectric.buildActivity(ActivityConnectSettings.class).setup().get();
        assertEquals("You@Host", ((EditText) reopened.findViewById(R.id.email_address_edit)).getText().toString());
        // Saving also requested the signal service.
        assertEquals(EmailSignalService.class.getName(), shadowOf(activity.getApplication()).getNextStartedService().getComponent().getClassName());

        activity.findViewById(R.id.btn_email_service_settings).performClick();
        // Each button opens its settings screen, checked through the next started activity intent.
        assertEquals(ActivityEmailServiceSettings.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.btn_other_settings).performClick();
        assertEquals(ActivityOtherSettings.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void serviceFlagsAreSavedAndDecideWhetherAnIncomingCallOpensConnections() throws Exception {
        ActivityEmailServiceSettings settings = Robolectric.buildActivity(ActivityEmailServiceSettings.class).setup().get();
        ((CheckBox) settings.findViewById(R.id.chkbox_keep_signal_service_running)).setChecked(true);
        ((CheckBox) settings.findViewById(R.id.chkbox_service_start_activity)).setChecked(true);
        ((CheckBox) settings.findViewById(R.id.chkbox_service_start_dest_addr)).setChecked(true);
        // OK saves the three flags; the steps below test how each one acts.
        settings.findViewById(R.id.btn_ok).performClick();
        assertTrue(settings.getSharedPreferences(l1l111lll1111.SETTINGS, 0).getBoolean("service_start_dest_addr", false));
        // Runs the service that saving requested, as Android would.
        runRequestedService();
        Thread.sleep(1000); // lets screens of earlier tests, waiting for the service, register first
        l1l111lll1111 client = AppAnMath.getl1l111lll1111();
        // With the client unregistered and the start-activity flag on, an init signal from agent 1
        // is expected to post exactly one notification.
        client.emailSignalChannelAgent.unregisterClient();
        NotificationManager notifications = (NotificationManager) settings.getSystemService(Context.NOTIFICATION_SERVICE);
        client.dataClient1.sendControlMessage(ME, "signal", -1, "init", new JSONObject());
        waitFor(() -> shadowOf(notifications).size() == 1);
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Incoming connection from " + ME, notification.extras.getString(Notification.EXTRA_TITLE));
        // The notification's content intent must open Connections with the caller's address and a
        // nonzero notification id.
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(ActivityManageEmailConnect.class.getName(), opened.getComponent().getClassName());
        assertEquals(ME, opened.getStringExtra("REMOTE_ADDRESS"));
        assertTrue(opened.getIntExtra("NOTIFICATION_ID", 0) != 0);

        // With the start-activity flag off, a second init still connects but must post no further
        // notification; the 1.5 s sleep gives one time to appear.
        l1l111lll1111.setServiceStartActivity(false);
        client.dataClient1.sendControlMessage(ME, "signal", -1, "init", new JSONObject());
        waitFor(() -> connected(client.dataClient1.peers, ME));
        Thread.sleep(1500);
        assertEquals(1, shadowOf(notifications).size());

        // Closing Connections opened from that intent must not stop the service while keep-running
        // is on; once it is off, closing another must stop it.
        ActivityController<ActivityManageEmailConnect> controller = Robolectric.buildActivity(ActivityManageEmailConnect.class, opened).setup();
        controller.pause().stop().destroy();
        // null here means no stopService call was recorded.
        assertEquals(null, shadowOf(settings.getApplication()).getNextStoppedService());
        l1l111lll1111.setKeepSignalServiceRunning(false);
        Robolectric.buildActivity(ActivityManageEmailConnect.class, opened).setup().pause().stop().destroy();
        assertEquals(EmailSignalService.class.getName(), shadowOf(settings.getApplication()).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void otherSettingsDecideWhereEachLogTypeShows() {
        ActivityOtherSettings settings = Robolectric.buildActivity(ActivityOtherSettings.class).setup().get();
        ((CheckBox) settings.findViewById(R.id.chkbox_show_email_fetching_error_as_toast)).setChecked(true);
        ((CheckBox) settings.findViewById(R.id.chkbox_show_email_fetch_error_in_message_box)).setChecked(false);
        ((CheckBox) settings.findViewById(R.id.chkbox_show_email_fetch_stale_in_message_box)).setChecked(true);
        settings.findViewById(R.id.btn_ok).performClick();
        assertTrue(settings.getSharedPreferences(l1l111lll1111.SETTINGS, 0).getBoolean("show_email_fetch_error_toast", false));

        // A screen opened with no extras receives the two log types directly.
        ActivityManageEmailConnect screen = Robolectric.buildActivity(ActivityManageEmailConnect.class).setup().get();
        screen.onLogInfo("fetch failed", AppAnMath.EMAIL_FETCH_ERROR_INFO);
        screen.onLogInfo("stale mail", AppAnMath.EMAIL_FETCH_STALE_INFO);
        shadowOf(Looper.getMainLooper()).idle();
        // The fetch error appears only as a toast, since its message-box flag was cleared, while
        // the stale notice goes into the log view.
        assertEquals("fetch failed", ShadowToast.getTextOfLatestToast());
        String log = ((TextView) screen.findViewById(R.id.log_text)).getText().toString();
        assertTrue(log.contains("stale mail") && !log.contains("fetch failed"));
    }

    @Test
    public void gearConfigKeepsAddsAndDropsAddressesAndTheScreenSignalsThem() throws Exception {
        // Entries are address|digit pairs joined by semicolons: two outgoing and one incoming
        // here.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityGearConfig.class)
                .putExtra("EmailAddressesTo", "a@x|1;b@y|0").putExtra("EmailAddressesFrom", "c@z|1");
        ActivityGearConfig gear = Robolectric.buildActivity(ActivityGearConfig.class, intent).setup().get();
        // Rows are reached by position: a new mixed-case address goes into the first, a copy of an
        // existing address into the second, and the sixth row's keep box is cleared.
        LinearLayout rows = gear.findViewById(R.id.list_remote_emails);
        ((EditText) rows.getChildAt(0).findViewById(R.id.input_new_email)).setText("New@W");
        ((EditText) rows.getChildAt(1).findViewById(R.id.input_new_email)).setText("b@y");
        ((CheckBox) rows.getChildAt(5).findViewById(R.id.email_keep)).setChecked(false);
        gear.findViewById(R.id.btn_ok).performClick();
        Intent result = shadowOf(gear).getResultIntent();
        // The new address comes back lower-cased and the copy is not added again; with the sixth
        // row's keep box cleared the incoming list is empty.
        assertEquals("new@w", result.getStringExtra("ConnectTo2Add"));
        assertEquals(new HashSet<>(Arrays.asList("a@x", "b@y")), new HashSet<>(Arrays.asList(result.getStringExtra("ConnectTo2Keep").split(";"))));
        assertEquals("", result.getStringExtra("ConnectedFrom2Keep"));
        ActivityController<ActivityGearConfig> turning = Robolectric.buildActivity(ActivityGearConfig.class, new Intent(intent)).setup();
        // recreate() rebuilds the screen as on a configuration change; with no edits, nothing is
        // added, only the outgoing entry marked 1 is kept, and the incoming one is kept.
        turning.recreate().get().findViewById(R.id.btn_ok).performClick();
        Intent kept = shadowOf(turning.get()).getResultIntent();
        assertEquals("|a@x|c@z", kept.getStringExtra("ConnectTo2Add") + "|" + kept.getStringExtra("ConnectTo2Keep") + "|" + kept.getStringExtra("ConnectedFrom2Keep"));

        StringBuilder many = new StringBuilder();
        // Builds seventeen outgoing entries, each marked 1.
        for (int i = 0; i < 17; i++) {
            many.append(i == 0 ? "" : ";").append("u").append(i).append("@x|1");
        }
        ActivityGearConfig crowded = Robolectric.buildActivity(ActivityGearConfig.class,
                new Intent(intent).putExtra("EmailAddressesTo", many.toString())).setup().get();
        crowded.findViewById(R.id.btn_ok).performClick();
        // With that many entries OK is refused: an alert shows and the screen stays open.
        assertTrue(!crowded.isFinishing() && ShadowAlertDialog.getLatestAlertDialog().isShowing());

        ActivityManageEmailConnect screen = Robolectric.buildActivity(ActivityManageEmailConnect.class).setup().get();
        // Handing the first result to Connections makes it signal the added address, which must
        // arrive as a mail whose body contains an init message.
        screen.onActivityResult(ActivityManageEmailConnect.GEAR_CONFIG_CODE, Activity.RESULT_OK, result);
        waitFor(() -> greenMail.getReceivedMessagesForDomain("w").length == 1);
        assertTrue(GreenMailUtil.getBody(greenMail.getReceivedMessagesForDomain("w")[0]).contains("\"init\""));
    }

    @Test
    public void sendToPickerReturnsEveryoneOrTheChosenAddresses() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivitySendToConfig.class)
                .putExtra("ConnectedAddresses", "a@x;b@y").putExtra("SendToAddresses", "b@y");
        ActivitySendToConfig picker = Robolectric.buildActivity(ActivitySendToConfig.class, intent).setup().get();
        LinearLayout list = picker.findViewById(R.id.list_connected_addresses);
        // The address already listed in SendToAddresses starts checked.
        assertTrue(((CheckBox) list.getChildAt(1)).isChecked());
        ((CheckBox) list.getChildAt(0)).setChecked(true);
        picker.findViewById(R.id.btn_ok).performClick();
        // Checked addresses come back joined by semicolons in list order.
        assertEquals("a@x;b@y", shadowOf(picker).getResultIntent().getStringExtra("ToSendAddresses"));

        ActivitySendToConfig everyone = Robolectric.buildActivity(ActivitySendToConfig.class, intent).setup().get();
        ((CheckBox) everyone.findViewById(R.id.chkbox_everyone)).setChecked(true);
        everyone.findViewById(R.id.btn_ok).performClick();
        // The Everyone box returns the single value everyone instead of the list.
        assertEquals("everyone", shadowOf(everyone).getResultIntent().getStringExtra("ToSendAddresses"));
        String all = picker.getString(R.string.every_remote), tap = picker.getString(R.string.tap_me_to_select_address);
        // The every-remote text must be wrapped in @ signs and the tap hint in ! signs.
        assertTrue(all.startsWith("@") && all.endsWith("@") && tap.startsWith("!") && tap.endsWith("!"));
    }

    @Test
    public void staleAndMalformedSignalMailsAreReportedAndDropped() throws Exception {
        // Asks for the signal service without opening a screen, then runs it.
        AppAnMath.getl1l111lll1111().startSignalService(RuntimeEnvironment.getApplication(), true, false, false);
        runRequestedService();
        // A well-formed signal stamped one hour (3600000 ms) in the past and a body that is not
        // JSON are both mailed to the own inbox.
        JSONObject stale = new JSONObject().put("sessionId", 5).put("type", "init").put("payload", new JSONObject()).put("from", "old@y")
                .put("to", ME).put("agentId", 1).put("event", "signal").put("time", System.currentTimeMillis() - 3600000L);
        GreenMailUtil.sendTextEmail(ME, "old@y", EmailSignalChannelAgent.SUBJECT, stale.toString(), ServerSetupTest.SMTP);
        GreenMailUtil.sendTextEmail(ME, "bad@y", EmailSignalChannelAgent.SUBJECT, "{not json", ServerSetupTest.SMTP);
        // Both mails must be dropped with a log line starting "onLogInfo 3 : Drops", neither may
        // create a peer, and the inbox must end up empty.
        waitFor(() -> ShadowLog.getLogsForTag(AppAnMath.TAG).stream().filter(l -> l.msg.startsWith("onLogInfo 3 : Drops")).count() == 2);
        assertTrue(AppAnMath.getl1l111lll1111().dataClient0.peers.isEmpty());
        waitFor(() -> greenMail.getReceivedMessages().length == 0);
    }

    @Test
    public void emailAddressRules() {
        // A plain address and a dotted, plus-tagged one pass; null, empty, a missing side, a
        // double @, a space, and the ; and | used in address lists all fail.
        assertTrue(l1l111lll1111.isValidEmailAddr("a@x") && l1l111lll1111.isValidEmailAddr("first.last+tag@mail.example"));
        for (String bad : new String[] {null, "", "a@", "@x", "a@@x", "a b@x", "a@x;b@y", "a@x|1"}) {
            assertTrue(bad, !l1l111lll1111.isValidEmailAddr(bad));
        }
    }

    @Test
    public void adViewStaysHiddenUntilAnAdLoads() {
        ActivityMainPanel panel = Robolectric.buildActivity(ActivityMainPanel.class).setup().get();
        AdView adView = panel.findViewById(R.id.ad_view);
        // The ad view starts GONE and stays so after a failed load, with the listener driven by
        // hand using error code 0; only onAdLoaded makes it VISIBLE.
        assertEquals(View.GONE, adView.getVisibility());
        GoogleAdListener listener = new GoogleAdListener(panel, adView, panel.findViewById(R.id.main_panel));
        listener.onAdFailedToLoad(0);
        assertEquals(View.GONE, adView.getVisibility());
        listener.onAdLoaded();
        assertEquals(View.VISIBLE, adView.getVisibility());
    }
}
