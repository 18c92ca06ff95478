/*
 * Holds the app's client and its persisted settings. Static fields keep the settings. A static
 * block loads them from the AdvRtc_settings preferences when the class is first used, keeping the
 * field defaults for absent keys, and saveSettings writes them back. An instance builds data
 * agents 0 and 1, l1ll11lll111l objects 2 and 3, the e-mail signal channel over the data agents,
 * and a DataSignalChannelAgent given all four. It also relays a screen's lifecycle to them: the
 * listener, capture pause and resume, and a leave to every peer on close.
 */
package com.belrenia.AdvRtc;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.belrenia.AnMath.AppAnMath;

import java.util.regex.Pattern;

/**
 * The client: two data agents (dataClient0 answers, dataClient1 calls), two media agents, the
 * e-mail signal channel of the data agents and the data signal channel of the media agents, and
 * the settings: the e-mail account, the service flags and the display flags.
 */
public class l1l111lll1111 {
    public static final String SETTINGS = "AdvRtc_settings";
    /**
     * One or more letters, digits or ._%+- characters, then @, then letters, digits, dots or
     * hyphens; "a@b" passes, while "a b@c" and "a@b_c" fail.
     */
    private static final Pattern EMAIL_ADDRESS = Pattern.compile("[A-Za-z0-9._%+\\-]+@[A-Za-z0-9.\\-]+");
    /**
     * A key's position is its flag's index in msbFlags, and the accessors below use those fixed
     * indexes, so inserting or reordering a key also means moving its default and every accessor
     * index.
     */
    private static final String[] FLAG_KEYS = {"keep_signal_service_running", "service_start_activity", "service_start_dest_addr",
            "show_state_toast", "show_email_send_recv_toast", "show_email_send_error_toast", "show_email_fetch_error_toast",
            "show_email_fetch_stale_toast", "show_dc_send_recv_toast", "show_dc_send_recv_error_toast",
            "show_state_msgbox", "show_email_send_recv_msgbox", "show_email_send_error_msgbox", "show_email_fetch_error_msgbox",
            "show_email_fetch_stale_msgbox", "show_dc_send_recv_msgbox", "show_dc_send_recv_error_msgbox", "use_back_camera"};
    /**
     * Defaults for the 18 flags in FLAG_KEYS order; for example index 1, service_start_activity,
     * defaults to true unless a stored value replaces it.
     */
    private static final boolean[] msbFlags = {false, true, true, false, false, true, true, false, false, true,
            true, true, true, true, true, true, true, false};
    private static String msstrEmailAddress = "";
    private static String msstrEmailPassword = "";
    private static String msstrSmtpHost = "";
    private static int msnSmtpPort = 587;
    private static String msstrImapHost = "";
    private static int msnImapPort = 143;
    /**
     * Set by EmailSignalService on each start command and cleared when the service is destroyed.
     */
    public static volatile boolean msignalServiceStarted = false;

    static {
        // Runs once, when the class is first used; any key absent from the preferences leaves that
        // field's default in place.
        SharedPreferences prefs = AppAnMath.getContext().getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
        for (int i = 0; i < FLAG_KEYS.length; i++) {
            msbFlags[i] = prefs.getBoolean(FLAG_KEYS[i], msbFlags[i]);
        }
        msstrEmailAddress = prefs.getString("email_address", msstrEmailAddress);
        msstrEmailPassword = prefs.getString("email_password", msstrEmailPassword);
        msstrSmtpHost = prefs.getString("smtp_host", msstrSmtpHost);
        msnSmtpPort = prefs.getInt("smtp_port", msnSmtpPort);
        msstrImapHost = prefs.getString("imap_host", msstrImapHost);
        msnImapPort = prefs.getInt("imap_port", msnImapPort);
    }

    /**
     * EmailSignalChannelAgent passes an incoming signal to each data agent whose id differs from
     * the sender's agentId, so these ids must stay 0 and 1 on both ends.
     */
    public final DataRtcAgent dataClient0 = new DataRtcAgent(0);
    public final DataRtcAgent dataClient1 = new DataRtcAgent(1);
    public final l1ll11lll111l mmediaClient0;
    public final l1ll11lll111l mmediaClient1;
    public final EmailSignalChannelAgent emailSignalChannelAgent;
    public final DataSignalChannelAgent dcSignalChannelAgent;
    public l1l111lll1111() {
        // Until a screen calls setl1l1111ll111l, events go to the app context, which must
        // implement l1l1111ll111l or this cast throws ClassCastException.
        RtcAgent.mListener = (l1l1111ll111l) AppAnMath.getContext();
        mmediaClient0 = new l1ll11lll111l(2);
        mmediaClient1 = new l1ll11lll111l(3);
        // EmailSignalChannelAgent's constructor makes itself each data agent's signal channel, and
        // receive walks the agents in this order.
        emailSignalChannelAgent = new EmailSignalChannelAgent(new DataRtcAgent[] {dataClient0, dataClient1});
        dcSignalChannelAgent = new DataSignalChannelAgent(getLocalAddress(), new DataRtcAgent[] {dataClient0, dataClient1},
                new MediaRtcAgent[] {mmediaClient0, mmediaClient1});
    }

    /**
     * Writes every flag and the account settings in one commit, which saves synchronously and
     * returns false if the write fails.
     */
    public static boolean saveSettings() {
        SharedPreferences.Editor editor = AppAnMath.getContext().getSharedPreferences(SETTINGS, Context.MODE_PRIVATE).edit();
        for (int i = 0; i < FLAG_KEYS.length; i++) {
            editor.putBoolean(FLAG_KEYS[i], msbFlags[i]);
        }
        return editor.putString("email_address", msstrEmailAddress).putString("email_password", msstrEmailPassword)
                .putString("smtp_host", msstrSmtpHost).putInt("smtp_port", msnSmtpPort)
                .putString("imap_host", msstrImapHost).putInt("imap_port", msnImapPort).commit();
    }

    public static boolean isValidEmailAddr(String strAddress) {
        // null gives false; matches() needs the whole string to fit the pattern, so leading or
        // trailing spaces also fail.
        return strAddress != null && EMAIL_ADDRESS.matcher(strAddress).matches();
    }

    public static String getLocalAddress() {
        // Trimmed and lower-cased with Locale.US, so " Ab@Cd " becomes "ab@cd" whatever the device
        // language; this form is the mail sender, the login name and the from field of every
        // signal.
        return msstrEmailAddress.trim().toLowerCase(java.util.Locale.US);
    }

    /**
     * Starts the signal service, which runs the e-mail signalling (again, if bRestart, for new
     * settings), or stops it if bStop.
     */
    public void startSignalService(Context context, boolean bRestart, boolean bEnableDebug, boolean bStop) {
        Intent intent = new Intent(context, EmailSignalService.class);
        // Stopping needs only the service class in the intent; the agents are left as they are.
        if (bStop) {
            context.stopService(intent);
            return;
        }
        // The current local address and the agents are handed to the data signal channel again
        // before each start, so it sees the latest account setting.
        dcSignalChannelAgent.setAgents(getLocalAddress(), new DataRtcAgent[] {dataClient0, dataClient1},
                new MediaRtcAgent[] {mmediaClient0, mmediaClient1});
        // RESTART makes the service stop and recreate the poll thread; DEBUG becomes the channel's
        // debug flag.
        intent.putExtra(EmailSignalService.RESTART, bRestart);
        intent.putExtra(EmailSignalService.DEBUG, bEnableDebug);
        context.startService(intent);
    }

    /** Registers the screen that hears the agents' events, and what its media carry. */
    public void setl1l1111ll111l(l1l1111ll111l listener, MmediaPeerConnectionParams params) {
        // Both fields are static, so one listener serves all four agents, and the latest screen to
        // register replaces any earlier one.
        RtcAgent.mListener = listener;
        MediaRtcAgent.mmediaParams = params;
    }

    public void onPause() {
        MediaRtcAgent.stopVideoCapture();
    }

    public void onResume() {
        MediaRtcAgent.startVideoCapture();
    }

    /**
     * The screen closes: every link is left, the app hears the events again, and the signal
     * service stops unless it is to keep running.
     */
    public void onDestroy() {
        // sendControlMessage with a leave also calls closePeer, which removes the peer while this
        // loop walks peers; the ConcurrentHashMap iterator tolerates that removal without
        // throwing.
        for (RtcAgent agent : new RtcAgent[] {mmediaClient0, mmediaClient1, dataClient0, dataClient1}) {
            for (Peer peer : agent.peers.values()) {
                // The leave carries the peer's own session id; the remote's onLeaveEvent reads
                // only the sender, so an empty payload is enough.
                agent.sendControlMessage(peer.remoteAddress, "leave", peer.currentSessionId, "leave", new org.json.JSONObject());
            }
        }
        // The listener switches back only after the leaves, so the CLOSED status changes they
        // cause still reach the closing screen.
        RtcAgent.mListener = (l1l1111ll111l) AppAnMath.getContext();
        emailSignalChannelAgent.unregisterClient();
        // With keep_signal_service_running off, the service stops and polling ends; otherwise
        // incoming inits keep arriving and, with no client registered now, can raise
        // notifications.
        if (!getKeepSignalServiceRunning()) {
            startSignalService(AppAnMath.getContext(), false, false, true);
        }
    }

    /**
     * Each flag accessor reads or writes one msbFlags slot at its FLAG_KEYS index; a change lives
     * only in memory until saveSettings.
     */
    public static boolean getKeepSignalServiceRunning() {
        return msbFlags[0];
    }

    public static void setKeepSignalServiceRunning(boolean bValue) {
        msbFlags[0] = bValue;
    }

    public static boolean getServiceStartActivity() {
        return msbFlags[1];
    }

    public static void setServiceStartActivity(boolean bValue) {
        msbFlags[1] = bValue;
    }

    public static boolean getServiceStartDestAddr() {
        return msbFlags[2];
    }

    public static void setServiceStartDestAddr(boolean bValue) {
        msbFlags[2] = bValue;
    }

    public static boolean getShowStateInfoInToast() {
        return msbFlags[3];
    }

    public static void setShowStateInfoInToast(boolean bValue) {
        msbFlags[3] = bValue;
    }

    public static boolean getShowEmailSendRecvInToast() {
        return msbFlags[4];
    }

    public static void setShowEmailSendRecvInToast(boolean bValue) {
        msbFlags[4] = bValue;
    }

    public static boolean getShowEmailSendErrorInToast() {
        return msbFlags[5];
    }

    public static void setShowEmailSendErrorInToast(boolean bValue) {
        msbFlags[5] = bValue;
    }

    public static boolean getShowEmailFetchErrorInToast() {
        return msbFlags[6];
    }

    public static void setShowEmailFetchErrorInToast(boolean bValue) {
        msbFlags[6] = bValue;
    }

    public static boolean getShowEmailFetchStaleInToast() {
        return msbFlags[7];
    }

    public static void setShowEmailFetchStaleInToast(boolean bValue) {
        msbFlags[7] = bValue;
    }

    public static boolean getShowDCSendRecvInToast() {
        return msbFlags[8];
    }

    public static void setShowDCSendRecvInToast(boolean bValue) {
        msbFlags[8] = bValue;
    }

    public static boolean getShowDCSendRecvErrorInToast() {
        return msbFlags[9];
    }

    public static void setShowDCSendRecvErrorInToast(boolean bValue) {
        msbFlags[9] = bValue;
    }

    public static boolean getShowStateInfoInMsgBox() {
        return msbFlags[10];
    }

    public static void setShowStateInfoInMsgBox(boolean bValue) {
        msbFlags[10] = bValue;
    }

    public static boolean getShowEmailSendRecvInMsgBox() {
        return msbFlags[11];
    }

    public static void setShowEmailSendRecvInMsgBox(boolean bValue) {
        msbFlags[11] = bValue;
    }

    public static boolean getShowEmailSendErrorInMsgBox() {
        return msbFlags[12];
    }

    public static void setShowEmailSendErrorInMsgBox(boolean bValue) {
        msbFlags[12] = bValue;
    }

    public static boolean getShowEmailFetchErrorInMsgBox() {
        return msbFlags[13];
    }

    public static void setShowEmailFetchErrorInMsgBox(boolean bValue) {
        msbFlags[13] = bValue;
    }

    public static boolean getShowEmailFetchStaleInMsgBox() {
        return msbFlags[14];
    }

    public static void setShowEmailFetchStaleInMsgBox(boolean bValue) {
        msbFlags[14] = bValue;
    }

    public static boolean getShowDCSendRecvInMsgBox() {
        return msbFlags[15];
    }

    public static void setShowDCSendRecvInMsgBox(boolean bValue) {
        msbFlags[15] = bValue;
    }

    public static boolean getShowDCSendRecvErrorInMsgBox() {
        return msbFlags[16];
    }

    public static void setShowDCSendRecvErrorInMsgBox(boolean bValue) {
        msbFlags[16] = bValue;
    }

    public static boolean getUseBackCameraIfAny() {
        return msbFlags[17];
    }

    public static void setUseBackCameraIfAny(boolean bValue) {
        msbFlags[17] = bValue;
    }

    /**
     * Returns the address as typed; getLocalAddress gives the trimmed, lower-cased form used for
     * mail.
     */
    public static String getEmailAddress() {
        return msstrEmailAddress;
    }

    /**
     * Account setters apply from the next send or fetch, since each mail session reads them again;
     * they persist only through saveSettings.
     */
    public static void setEmailAddress(String value) {
        msstrEmailAddress = value;
    }

    public static String getEmailPassword() {
        return msstrEmailPassword;
    }

    public static void setEmailPassword(String value) {
        msstrEmailPassword = value;
    }

    public static String getSmtpHost() {
        return msstrSmtpHost;
    }

    public static void setSmtpHost(String value) {
        msstrSmtpHost = value;
    }

    public static int getSmtpPort() {
        return msnSmtpPort;
    }

    public static void setSmtpPort(int value) {
        msnSmtpPort = value;
    }

    public static String getImapHost() {
        return msstrImapHost;
    }

    public static void setImapHost(String value) {
        msstrImapHost = value;
    }

    public static int getImapPort() {
        return msnImapPort;
    }

    public static void setImapPort(int value) {
        msnImapPort = value;
    }
}
