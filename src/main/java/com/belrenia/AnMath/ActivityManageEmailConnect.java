/*
 * Runs a full-screen text chat and connection manager whose messages travel over WebRTC data
 * channels, which are set up through an email signaling channel owned by the app-wide object from
 * AppAnMath.getl1l111lll1111(). onCreate reads the remote addresses from the launching intent,
 * starts the signal service if it is not running, and calls initView. initView wires the draggable
 * buttons and ends by queuing init on RtcAgent.EXECUTOR; init registers this activity as the
 * listener and starts a thread that waits for the signal agent before sending "init" signals.
 * Outgoing text goes through sendData, which uses a CONNECTED peer of dataClient0 or else of
 * dataClient1. Callbacks such as onReceivedData and onLogInfo move to the UI thread to append
 * colored lines to the conversation or log view, and results from the gear and send-to child
 * activities come back through onActivityResult.
 */
package com.belrenia.AnMath;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrenia.AdvRtc.MmediaPeerConnectionParams;
import com.belrenia.AdvRtc.Peer;
import com.belrenia.AdvRtc.RtcAgent;
import com.belrenia.AdvRtc.l1l1111ll111l;
import com.belrenia.AdvRtc.l1l111lll1111;
import com.belrenia.AdvRtc.l1ll11lll111l;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.Logging;
import org.webrtc.MediaStream;
import org.webrtc.RendererCommon;
import org.webrtc.VideoFrame;
import org.webrtc.VideoRenderer;
import org.webrtc.VideoSink;

/**
 * Implements the l1l1111ll111l listener interface, which init registers with the app-wide client;
 * every callback here that touches views does so through runOnUiThread, so they can be invoked
 * from any thread.
 */
public class ActivityManageEmailConnect extends Activity implements l1l1111ll111l {
    static public final String TAG = "New_AdvRtcapp_Debug";
    /**
     * Static and shared: onCreate sets it to true and onDestroy sets it back to false, so it reads
     * true while this screen is alive.
     */
    static public AtomicBoolean disableRestartServiceBroadcasting = new AtomicBoolean();
    private static final int VIDEO_CALL_SENT = 666;
    private static final String VIDEO_CODEC_VP9 = "VP9";
    private static final String AUDIO_CODEC_OPUS = "opus";
    //Local preview screen position before call is connected.
    private static final int LOCAL_X_CONNECTING = 0;
    private static final int LOCAL_Y_CONNECTING = 0;
    private static final int LOCAL_WIDTH_CONNECTING = 100;
    private static final int LOCAL_HEIGHT_CONNECTING = 100;
    // Local preview screen position after call is connected.
    private static final int LOCAL_X_CONNECTED = 72;
    private static final int LOCAL_Y_CONNECTED = 72;
    private static final int LOCAL_WIDTH_CONNECTED = 25;
    private static final int LOCAL_HEIGHT_CONNECTED = 25;
    // Remote video screen position
    private static final int REMOTE_X = 0;
    private static final int REMOTE_Y = 0;
    private static final int REMOTE_WIDTH = 100;
    private static final int REMOTE_HEIGHT = 100;
    private static final int PIP_RENDER_MARGIN = 10;

    private GLSurfaceView vsv;
    private String callerId;
    private RendererCommon.ScalingType scalingType = RendererCommon.ScalingType.SCALE_ASPECT_FILL;
    private ImageView ivGearButton;
    private ImageView ivTextButton;
    private ImageView ivLogButton;
    TextView tvAddressesSendTo;
    /**
     * After onCreate, screenWidth holds the shorter display side and screenHeight the longer,
     * whatever the current orientation; initView spaces the top buttons by fractions of
     * screenWidth.
     */
    private int screenWidth = 0;
    private int screenHeight = 0;
    public static final int GEAR_CONFIG_CODE = 1;
    public static final int SENDTO_CONFIG_CODE = 2;
    /**
     * Upper bound on lines in the log view; onLogInfo trims characters from the top whenever an
     * append pushes the line count past it.
     */
    private static final int MAX_NUMBER_LOG_LINES = 1000;
    public static final int MAX_NUMBER_PEER_CONNECTION = 16;

    /**
     * Semicolon-separated remote addresses from the REMOTE_ADDRESS extra, kept whole for logging
     * and split into destAddresses.
     */
    private String activityCounterPartyAddressCombined = "";
    /**
     * Addresses that rInit signals when the screen was not opened from a notification; stays an
     * empty list when the intent carries no extras at all.
     */
    private List<String> destAddresses = new LinkedList<String>();
    /**
     * True when the intent carried a nonzero NOTIFICATION_ID; rInit then only registers with the
     * signal agent and sends no init signals of its own.
     */
    private boolean startedByService = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "ActivityManageEmailConnect.onCreate");
        // Raised before the superclass call and lowered only in onDestroy, so the flag covers the
        // whole life of this screen.
        ActivityManageEmailConnect.disableRestartServiceBroadcasting.set(true);
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.manage_email_connectivity);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Height is read into width and width into height, and the swap below restores order only
        // when needed, so the net result is screenWidth = shorter side and screenHeight = longer
        // side; a 1920x1080 landscape display gives screenWidth 1080 and screenHeight 1920.
        screenWidth = dm.heightPixels;
        screenHeight = dm.widthPixels;
        if (screenWidth > screenHeight) {
            int tmp = screenWidth;
            screenWidth = screenHeight;
            screenHeight = tmp;
        }
        // One detector is shared by all three floating buttons; through SingleTapConfirm its
        // onTouchEvent reports true only on the up event of a single tap, which is how each
        // button's touch listener tells a tap from a drag.
        gestureDetector = new GestureDetector(this, new SingleTapConfirm());

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            activityCounterPartyAddressCombined = extras.getString("REMOTE_ADDRESS", "");
            // Arrays.asList gives a fixed-size list backed by the split array; it is only iterated
            // afterwards, in rInit.
            destAddresses = Arrays.asList(activityCounterPartyAddressCombined.split(";"));
            int notificationId = extras.getInt("NOTIFICATION_ID", 0);
            // A nonzero id means the screen was opened from a notification: the notification is
            // cancelled here and the flag set below keeps rInit from sending init signals.
            if (notificationId != 0) {
                NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                if (notificationManager != null) {
                    notificationManager.cancel(notificationId);
                }
                startedByService = true;
            }
        }
        // If the email signal agent is not running yet, the service is started from here; rInit
        // does not rely on this finishing first, because it polls until the agent reports started.
        if (!AppAnMath.getl1l111lll1111().emailSignalChannelAgent.isStarted()) {
            Log.d(TAG, "ActivityManageEmailConnect.onCreate: I have to startSignalService by myself.");
            AppAnMath.getl1l111lll1111().startSignalService(getApplicationContext(), false, false, false);
        }
        // initView must run before the button wiring below uses the views, and it also starts the
        // RTC initialization chain at its end, so registration happens only after the layout
        // exists.
        initView();
        Button sendBtn = (Button)findViewById(R.id.send_txt_button);
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // send text message to the selected remote peers.
                EditText txt2send = (EditText)findViewById(R.id.send_txt_text);
                String txtMsg = txt2send.getText().toString().trim();

                TextView sendingAddresses = (TextView)findViewById(R.id.addresses_sent_to);
                // Blank input is dropped before anything is sent or echoed, and the input box
                // keeps its text.
                if (txtMsg.trim().length() == 0) {
                    return;
                }
                // The recipient field doubles as a mode switch: text wrapped in "!" sends and
                // echoes nothing, text wrapped in "@" broadcasts to connected peers, and anything
                // else is read as a semicolon-separated address list.
                String strSendingAddresses = sendingAddresses.getText().toString().trim();
                if (strSendingAddresses.startsWith("!") && strSendingAddresses.endsWith("!")) { // localhost
                    return;
                }
                if (strSendingAddresses.startsWith("@") && strSendingAddresses.endsWith("@")) { // all peers
                    // Broadcast covers every CONNECTED peer of dataClient1 first; null map values
                    // are entries without a peer object and are skipped.
                    for (Map.Entry<String, Peer> destEntry : AppAnMath.getl1l111lll1111().dataClient1.peers.entrySet()) {
                        // send messages to all peers
                        if (destEntry.getValue() == null) {
                            continue;
                        }
                        if (destEntry.getValue().peerStatus.equals("CONNECTED")) {
                            sendData(txtMsg, destEntry.getKey());
                        }
                    }
                    for (Map.Entry<String, Peer> destEntry : AppAnMath.getl1l111lll1111().dataClient0.peers.entrySet()) {
                        if (destEntry.getValue() == null || destEntry.getKey().equals(l1l111lll1111.getLocalAddress())) {
                            continue;
                        } // send messages to all peers except for itself.
                        if (destEntry.getValue().peerStatus.equals("CONNECTED")) {
                            sendData(txtMsg, destEntry.getKey());
                        }
                    }
                }
                else {
                    // Each entry must pass isValidEmailAddr; an entry that fails is skipped
                    // without notice while the others are still sent, and the echo below is shown
                    // either way.
                    String[] destAddresses = strSendingAddresses.split(";");
                    for (String destAddress : destAddresses) {
                        if (l1l111lll1111.isValidEmailAddr(destAddress)) {
                            sendData(txtMsg, destAddress);
                        }
                    }
                }
                // show message on the text view
                Calendar mCalendar = Calendar.getInstance();
                int hour = mCalendar.get(Calendar.HOUR_OF_DAY);
                // Zero-pads to two digits: hour 9 becomes "09" and hour 14 stays "14"; the minute
                // is handled the same way, giving a stamp like "09:05".
                String strHour = hour >= 10 ? ("" + hour) : ("0" + hour);
                int minute = mCalendar.get(Calendar.MINUTE);
                String strMinute = minute >= 10 ? ("" + minute) : ("0" + minute);
                // The echo header uses the recipient field text as typed, e.g. "[09:05 => <field
                // text>]", with the message on the following line.
                txtMsg = "[" + strHour + ":" + strMinute + " => " + strSendingAddresses + "]\n" + txtMsg;
                TextView txtMessage = (TextView)findViewById(R.id.conversation_text);
                Spannable txtMsgSpan = new SpannableString(txtMsg + "\n\n");
                // Outgoing lines are colored blue over the whole span, trailing blank line
                // included; incoming lines are colored magenta in onReceivedData.
                txtMsgSpan.setSpan(new ForegroundColorSpan(Color.BLUE), 0, txtMsgSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                txtMessage.append(txtMsgSpan); // spannable string can be appended into text view.
                // The box is cleared once the sends are queued; sendData does the actual sending
                // later on RtcAgent.EXECUTOR, so a cleared box does not mean the message was
                // delivered.
                txt2send.setText("");
            }
        });
    }
    /**
     * Reached on RtcAgent.EXECUTOR through initView's runnable. It first registers this activity
     * and the media parameters with the app-wide client, so callbacks can reach the screen before
     * any init signal goes out, then hands the waiting loop to a fresh thread so the executor is
     * not held while polling.
     */
    public void init(MmediaPeerConnectionParams overrideParams) {
        Log.d(TAG, "In Rtc Thread : ActivityManageEmailConnect.init");
        AppAnMath.getl1l111lll1111().setl1l1111ll111l(this, overrideParams);
        Thread t = new Thread(rInit);
        t.start();
    }
    /**
     * Body of the init thread: loops until emailSignalChannelAgent exists and reports started,
     * then calls registerClient and, unless startedByService, sends one "init" control message
     * with an empty JSON body through dataClient1 to each destination address.
     */
    private Runnable rInit = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG, "In Rtc Thread : ActivityManageEmailConnect.init : rtcAppClient's l1l111lll111l " + AppAnMath.getl1l111lll1111().dataClient1.mAgentId + " connect : connecting " + activityCounterPartyAddressCombined);

            while (AppAnMath.getl1l111lll1111().emailSignalChannelAgent == null || !AppAnMath.getl1l111lll1111().emailSignalChannelAgent.isStarted()) {
                // wait to make sure AppAnMath.getl1l111lll1111().emailSignalChannelAgent is set and started.
                try {
                    // wait needs the activity's monitor, otherwise it throws
                    // IllegalMonitorStateException; each pass sleeps up to 400 ms, and an
                    // interrupt is printed and the loop simply checks again.
                    synchronized (ActivityManageEmailConnect.this) {
                        ActivityManageEmailConnect.this.wait(400);
                    }
                }
                catch (InterruptedException ie) {
                    ie.printStackTrace();
                }
            }
            Log.d(TAG, "In Rtc Thread : ActivityManageEmailConnect.init starts to register client in service");
            AppAnMath.getl1l111lll1111().emailSignalChannelAgent.registerClient();
            if (!startedByService) {
                for (String str : destAddresses) {
                    Log.d(TAG, "In Rtc Thread : ActivityManageEmailConnect.init starts to send init signal");
                    JSONObject msgObj = new JSONObject();
                    AppAnMath.getl1l111lll1111().dataClient1.sendControlMessage(str, "signal", -1, "init", msgObj);
                }
            }
        }
    };

    @Override
    public void onPause() {
        Log.d(TAG, "ActivityManageEmailConnect.onPause");
        super.onPause();
        // The pause is forwarded on RtcAgent.EXECUTOR instead of the UI thread, so it may run
        // after onPause has already returned.
        RtcAgent.EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                if (AppAnMath.getl1l111lll1111() != null) {
                    AppAnMath.getl1l111lll1111().onPause();
                }
            }
        });
    }
    @Override
    public void onResume() {
        Log.d(TAG, "ActivityManageEmailConnect.onResume");
        super.onResume();
        // Resume is forwarded the same way as pause, on the executor and after the UI thread has
        // moved on.
        RtcAgent.EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                if (AppAnMath.getl1l111lll1111() != null) {
                    AppAnMath.getl1l111lll1111().onResume();
                }
            }
        });
    }
    @Override
    public void onDestroy() {
        Log.d(TAG, "ActivityManageEmailConnect.onDestroy");
        // Unlike pause and resume, destroy is forwarded synchronously on the UI thread, and it
        // happens before the restart flag is lowered.
        if (AppAnMath.getl1l111lll1111() != null) {
            Log.d(TAG, "Before rtcAppClient.onDestroy");
            AppAnMath.getl1l111lll1111().onDestroy();
            Log.d(TAG, "After rtcAppClient.onDestroy");
        }
        Log.d(TAG, "ActivityManageEmailConnect.onDestroy UI thread finishes. But there will be other events to handle.");
        ActivityManageEmailConnect.disableRestartServiceBroadcasting.set(false);
        finish();
        super.onDestroy();
    }

    /**
     * Forwards video frames from either WebRTC callback style to a target that can be swapped at
     * any time; every method is synchronized, so a setTarget from one thread cannot interleave
     * with a frame being delivered on another.
     */
    private class ProxyRenderer<T extends VideoRenderer.Callbacks & VideoSink> implements VideoRenderer.Callbacks, VideoSink {
        private T target;

        @Override
        synchronized public void renderFrame(VideoRenderer.I420Frame frame) {
            // Without a target, an I420 frame is still released through renderFrameDone so its
            // buffer is returned even though nothing draws it; the VideoFrame path below just
            // returns.
            if (target == null) {
                Logging.d(TAG, "ProxyRenderer.renderFrame : Dropping frame in proxy because target is null.");
                VideoRenderer.renderFrameDone(frame);
                return;
            }

            target.renderFrame(frame);
        }

        @Override
        synchronized public void onFrame(VideoFrame videoFrame) {
            if (target == null) {
                Logging.d(TAG, "ProxyRenderer.onFrame : Dropping frame in proxy because target is null.");
                return;
            }
            target.onFrame(videoFrame);
        }

        synchronized public void setTarget(T target) {
            this.target = target;
        }

        /**
         * Returns 0 when no target is set, so callers can compare targets without a null check.
         */
        synchronized public int getTargetHashCode() {
            if (target == null) {
                return 0;
            }
            return target.hashCode();
        }

        synchronized public T getTarget() {
            return target;
        }
    }
    /**
     * Wraps the text in a JSON envelope with "event" set to "message" plus "from", "to" and
     * "data", then picks a data channel on RtcAgent.EXECUTOR. If neither data client has a
     * CONNECTED peer for the address, the message is dropped and only logged, together with the
     * ICE state of whichever peer exists. A JSONException while building the envelope is printed
     * and nothing is sent.
     */
    public void sendData(final String data, final String destinationEmail) {
        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("event", "message");
            jsonData.put("from", AppAnMath.getl1l111lll1111().getLocalAddress());
            jsonData.put("to", destinationEmail);
            jsonData.put("data", data);
            //we prefer client0 to client1
            final String str2Send = jsonData.toString();
            RtcAgent.EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    Peer client0Peer = AppAnMath.getl1l111lll1111().dataClient0.peers.get(destinationEmail);
                    // dataClient0 is tried first; dataClient1 is used only when dataClient0 has no
                    // CONNECTED peer for this address.
                    if (client0Peer != null && client0Peer.peerStatus.equals("CONNECTED")) {

                        AppAnMath.getl1l111lll1111().dataClient0.sendData(client0Peer.remoteAddress, str2Send);
                    }
                    else {
                        Peer client1Peer = AppAnMath.getl1l111lll1111().dataClient1.peers.get(destinationEmail);
                        if (client1Peer != null && client1Peer.peerStatus.equals("CONNECTED")) {
                            AppAnMath.getl1l111lll1111().dataClient1.sendData(client1Peer.remoteAddress, str2Send);
                        } else {
                            Log.d(TAG, "ActivityManageEmailConnect.sendData : No data channel is ready for " + destinationEmail);
                            if (client0Peer == null) {
                                Log.d(TAG, "ActivityManageEmailConnect.sendData : No data channel is ready because client0Peer is null");
                            } else {
                                Log.d(TAG, "ActivityManageEmailConnect.sendData : No data channel is ready because client0Peer state is " + client0Peer.pc.iceConnectionState());
                            }
                            if (client1Peer == null) {
                                Log.d(TAG, "ActivityManageEmailConnect.sendData : No data channel is ready because client1Peer is null");
                            } else {
                                Log.d(TAG, "ActivityManageEmailConnect.sendData : No data channel is ready because client1Peer state is " + client1Peer.pc.iceConnectionState());
                            }
                        }
                    }
                }
            });
        }
        catch (JSONException jexp) {
            jexp.printStackTrace();
        }
    }

    /**
     * The media stream callbacks are left empty; this screen handles text and status only.
     */
    @Override
    public void onAddRemoteStream(RtcAgent agent, Peer peer, MediaStream remoteStream) {
    }
    @Override
    public void onLocalStream(MediaStream localStream) {
    }
    @Override
    public void onRemoveRemoteStream(RtcAgent agent, Peer peer, MediaStream remoteStream) {
    }

    @Override
    public void onReady2StartMmediaConnection(RtcAgent agent, String remoteAddress) {
        Log.d(TAG, "ActivityManageEmailConnect.onReady2StartMmediaConnection : Agent " + agent.mAgentId + " remoteAddress is " + remoteAddress);
        Peer mmediaClient0Peer = AppAnMath.getl1l111lll1111().mmediaClient0.peers.get(remoteAddress);
        Peer mmediaClient1Peer = AppAnMath.getl1l111lll1111().mmediaClient1.peers.get(remoteAddress);
        l1ll11lll111l mAgent;
        Peer remotePeer;
        if (mmediaClient1Peer != null && mmediaClient1Peer.peerStatus.equals("CONNECTED")) {
            mAgent = AppAnMath.getl1l111lll1111().mmediaClient1;
            remotePeer = mmediaClient1Peer;
            Log.d(TAG, "ActivityManageEmailConnect.onReady2StartMmediaConnection : l1ll11lll111l with AgentId "
                    + mAgent.mAgentId + " has been connected to " + remoteAddress);
        }
        else if (mmediaClient0Peer != null && mmediaClient0Peer.peerStatus.equals("CONNECTED")) {
            mAgent = AppAnMath.getl1l111lll1111().mmediaClient0;
            remotePeer = mmediaClient0Peer;
            Log.d(TAG, "ActivityManageEmailConnect.onReady2StartMmediaConnection : l1ll11lll111l with AgentId "
                    + mAgent.mAgentId + " has been connected to " + remoteAddress);
        }
        else {
            mAgent = null;
            remotePeer = null;
        }
        if (mmediaClient0Peer == null && mmediaClient1Peer != null) {
            mAgent = AppAnMath.getl1l111lll1111().mmediaClient1;
        }
        else if (mmediaClient0Peer != null && mmediaClient1Peer == null) {
            mAgent = AppAnMath.getl1l111lll1111().mmediaClient0;
        }

        if (remotePeer != null) {
            // already connected
            return;
        }
        // client1 initiates the multimedia connection.
        Log.d(TAG, "ActivityManageEmailConnect.onReady2StartMmediaConnection : rtcAppClient's l1ll11lll111l "
           + AppAnMath.getl1l111lll1111().mmediaClient1.mAgentId + " connect : connecting " + remoteAddress);
        JSONObject msgObj = new JSONObject();
        AppAnMath.getl1l111lll1111().mmediaClient1.sendControlMessage(remoteAddress, "signal", -1, "init", msgObj);
    }

    @Override
    public void onStatusChanged(RtcAgent agent, Peer remotePeer, String status) {
        Log.d(TAG, "ActivityManageEmailConnect.onStatusChanged : Agent " + agent.mAgentId + " remote address "
                + remotePeer.remoteAddress + " session id " + remotePeer.currentSessionId + " new status " + status);
        onLogInfo("Agent " + agent.mAgentId + " remote address " + remotePeer.remoteAddress + " session id " + remotePeer.currentSessionId + " new status " + status, AppAnMath.RTC_STATE_CHANGE_INFO);
    }

    @Override
    public void onReceivedData(final RtcAgent agent, final Peer remotePeer, final String data) {
        Log.d(TAG, "ActivityManageEmailConnect.onReceivedData : Agent " + agent.mAgentId + " remote address "
                + remotePeer.remoteAddress + " session id " + remotePeer.currentSessionId + " command is " + data);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JSONObject dataJ;
                try {
                    dataJ = new JSONObject(data);
                    String eventType = dataJ.get("event").toString();
                    if (eventType.equals("message")) {
                        // show message on the text view
                        TextView txtMessage = (TextView) findViewById(R.id.conversation_text);
                        Calendar mCalendar = Calendar.getInstance();
                        int hour = mCalendar.get(Calendar.HOUR_OF_DAY);
                        String strHour = hour >= 10 ? ("" + hour) : ("0" + hour);
                        int minute = mCalendar.get(Calendar.MINUTE);
                        String strMinute = minute >= 10 ? ("" + minute) : ("0" + minute);
                        // The sender shown comes from remotePeer.remoteAddress, not from the
                        // payload's "from" field, e.g. "[14:30 <= <peer address>]" followed by the
                        // text.
                        String txtMsg = "[" + strHour + ":" + strMinute + " <= " + remotePeer.remoteAddress + "]\n" + dataJ.get("data").toString();
                        Spannable txtMsgSpan = new SpannableString(txtMsg + "\n\n");
                        txtMsgSpan.setSpan(new ForegroundColorSpan(Color.MAGENTA), 0, txtMsgSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        txtMessage.append(txtMsgSpan); // spannable string can be appended into text view.
                    } else {
                        AppAnMath.getl1l111lll1111().dcSignalChannelAgent.receive(dataJ);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onLogInfo(final String info, final int logInfoType) {
        Log.d(TAG, "onLogInfo " + logInfoType + " : " + info);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // show toast if conditions are met
                if ((logInfoType == AppAnMath.RTC_STATE_CHANGE_INFO && l1l111lll1111.getShowStateInfoInToast())
                        || (logInfoType == AppAnMath.EMAIL_SEND_RECV_STATE_INFO && l1l111lll1111.getShowEmailSendRecvInToast())
                        || (logInfoType == AppAnMath.EMAIL_SEND_ERROR_INFO && l1l111lll1111.getShowEmailSendErrorInToast())
                        || (logInfoType == AppAnMath.EMAIL_FETCH_ERROR_INFO && l1l111lll1111.getShowEmailFetchErrorInToast())
                        || (logInfoType == AppAnMath.EMAIL_FETCH_STALE_INFO && l1l111lll1111.getShowEmailFetchStaleInToast())
                        || (logInfoType == AppAnMath.DATACHANNEL_SEND_RECV_STATE_INFO && l1l111lll1111.getShowDCSendRecvInToast())
                        || (logInfoType == AppAnMath.DATACHANNEL_SEND_RECV_ERROR_INFO && l1l111lll1111.getShowDCSendRecvErrorInToast())) {
                    Toast.makeText(getApplicationContext(), info, Toast.LENGTH_SHORT).show();
                }

                // show in msgbox if conditions are met.
                if ((logInfoType == AppAnMath.RTC_STATE_CHANGE_INFO && l1l111lll1111.getShowStateInfoInMsgBox())
                        || (logInfoType == AppAnMath.EMAIL_SEND_RECV_STATE_INFO && l1l111lll1111.getShowEmailSendRecvInMsgBox())
                        || (logInfoType == AppAnMath.EMAIL_SEND_ERROR_INFO && l1l111lll1111.getShowEmailSendErrorInMsgBox())
                        || (logInfoType == AppAnMath.EMAIL_FETCH_STALE_INFO && l1l111lll1111.getShowEmailFetchStaleInMsgBox())
                        || (logInfoType == AppAnMath.EMAIL_FETCH_ERROR_INFO && l1l111lll1111.getShowEmailFetchErrorInMsgBox())
                        || (logInfoType == AppAnMath.DATACHANNEL_SEND_RECV_STATE_INFO && l1l111lll1111.getShowDCSendRecvInMsgBox())
                        || (logInfoType == AppAnMath.DATACHANNEL_SEND_RECV_ERROR_INFO && l1l111lll1111.getShowDCSendRecvErrorInMsgBox())) {
                    // show message on the log text view
                    TextView txtMessage = (TextView)findViewById(R.id.log_text);
                    Calendar mCalendar = Calendar.getInstance();
                    int hour = mCalendar.get(Calendar.HOUR_OF_DAY);
                    String strHour = hour >= 10 ? ("" + hour) : ("0" + hour);
                    int minute = mCalendar.get(Calendar.MINUTE);
                    String strMinute = minute >= 10 ? ("" + minute) : ("0" + minute);
                    String txtMsg = "[" + strHour + ":" + strMinute + "] " + info;
                    Spannable txtMsgSpan = new SpannableString(txtMsg + "\n\n");
                    // Green is the default, used for the send/receive state types; state changes
                    // become cyan, stale fetches yellow, and the three error types red. The types
                    // are distinct, so at most one of the overriding checks matches.
                    int toSetColor = Color.GREEN;
                    if (logInfoType == AppAnMath.RTC_STATE_CHANGE_INFO) {
                        toSetColor = Color.CYAN;
                    }
                    if (logInfoType == AppAnMath.EMAIL_FETCH_STALE_INFO) {
                        toSetColor = Color.YELLOW;
                    }
                    if (logInfoType == AppAnMath.EMAIL_SEND_ERROR_INFO
                            || logInfoType == AppAnMath.EMAIL_FETCH_ERROR_INFO
                            || logInfoType == AppAnMath.DATACHANNEL_SEND_RECV_ERROR_INFO) {
                        toSetColor = Color.RED;
                    }
                    txtMsgSpan.setSpan(new ForegroundColorSpan(toSetColor), 0, txtMsgSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    txtMessage.append(txtMsgSpan); // spannable string can be appended into text view.

                    //then remove extra lines.
                    while (txtMessage.getLineCount() - MAX_NUMBER_LOG_LINES > 0) {
                        txtMessage.getEditableText().delete(0, 1);
                    }
                }
            }
        });
    }

    /**
     * Sets up the two hidden panels, three floating buttons that can be dragged or tapped, and the
     * recipient field, then builds the media parameters and queues init on RtcAgent.EXECUTOR,
     * which must come last so every view exists before callbacks arrive.
     */
    public void initView() {
        final RelativeLayout messageViewParent = (RelativeLayout) findViewById(R.id.message_view_parent);
        // Both panels start hidden; the text and log buttons are what reveal one panel and hide
        // the other.
        messageViewParent.setVisibility(View.GONE);
        final LinearLayout logViewParent = (LinearLayout) findViewById(R.id.log_view_parent);
        logViewParent.setVisibility(View.GONE);

        ivGearButton = (ImageView) findViewById(R.id.gear_button_img);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams.leftMargin = 10;
        layoutParams.topMargin = 10;
        layoutParams.bottomMargin = 10;
        layoutParams.rightMargin = 10;
        ivGearButton.setLayoutParams(layoutParams);
        // A confirmed single tap opens ActivityGearConfig with the current connection lists; any
        // other touch drags the button. Returning true consumes every event, so the listener keeps
        // receiving the whole touch sequence it needs for both tap detection and dragging.
        ivGearButton.setOnTouchListener(new View.OnTouchListener() {
            private int _xDelta;
            private int _yDelta;
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                final int X = (int) event.getRawX();
                final int Y = (int) event.getRawY();
                if (gestureDetector.onTouchEvent(event)) {
                    // open the connection configuration
                    Intent intent0 = new Intent(ActivityManageEmailConnect.this, ActivityGearConfig.class);
                    String activeConnections = "";
                    String passiveConnections = "";
                    // EmailAddressesTo lists dataClient1 peers as "address|flag" entries joined by
                    // ";", with flag 1 when CONNECTED and 0 otherwise; two peers, one connected,
                    // give "a|1;b|0".
                    for (Map.Entry<String, Peer> destEntry : AppAnMath.getl1l111lll1111().dataClient1.peers.entrySet()) {
                        if (destEntry.getValue() != null) {
                            if (activeConnections.length() > 0) {
                                activeConnections += ";";
                            }
                            activeConnections += destEntry.getKey();
                            if (destEntry.getValue().peerStatus.equals("CONNECTED")) {
                                activeConnections += "|1";
                            } else {
                                activeConnections += "|0";
                            }
                        }
                    }
                    // EmailAddressesFrom uses the same format for dataClient0 peers, leaving out
                    // the local address, whose entry can appear in this map.
                    for (Map.Entry<String, Peer> destEntry : AppAnMath.getl1l111lll1111().dataClient0.peers.entrySet()) {
                        if (destEntry.getValue() != null && !destEntry.getKey().equals(l1l111lll1111.getLocalAddress())) {
                            // the entry has been created and is not ourself.
                            if (passiveConnections.length() > 0) {
                                passiveConnections += ";";
                            }
                            passiveConnections += destEntry.getKey();
                            if (destEntry.getValue().peerStatus.equals("CONNECTED")) {
                                passiveConnections += "|1";
                            } else {
                                passiveConnections += "|0";
                            }
                        }
                    }
                    intent0.putExtra("EmailAddressesTo", activeConnections);
                    intent0.putExtra("EmailAddressesFrom", passiveConnections);

                    // The chosen changes come back through onActivityResult under
                    // GEAR_CONFIG_CODE.
                    startActivityForResult(intent0, GEAR_CONFIG_CODE);
                } else {
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_DOWN:
                            RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
                            // Remembers the finger's offset from the button's left and top margins
                            // so a drag keeps the same grab point: margin 10 and raw x 50 give
                            // delta 40, and moving the finger to raw x 120 then puts the margin at
                            // 80.
                            _xDelta = X - lParams.leftMargin;
                            _yDelta = Y - lParams.topMargin;
                            break;
                        case MotionEvent.ACTION_UP:
                            break;
                        case MotionEvent.ACTION_POINTER_DOWN:
                            break;
                        case MotionEvent.ACTION_POINTER_UP:
                            break;
                        case MotionEvent.ACTION_MOVE:
                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
                            layoutParams.leftMargin = X - _xDelta;
                            layoutParams.topMargin = Y - _yDelta;
                            // Only the left and top margins follow the finger; the right and
                            // bottom margins are reset to 10 on every move.
                            layoutParams.rightMargin = 10;
                            layoutParams.bottomMargin = 10;
                            view.setLayoutParams(layoutParams);
                            break;
                    }
                }
                return true;
            }
        });

        ivTextButton = (ImageView) findViewById(R.id.text_button_img);
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        // The three buttons sit along the top, spaced by eighths of the shorter screen side: with
        // screenWidth 1080 the gear is at 10, the text button at 145 and the log button at 280.
        layoutParams.leftMargin = screenWidth / 8 + 10;
        layoutParams.topMargin = 10;
        layoutParams.bottomMargin = 10;
        layoutParams.rightMargin = 10;
        ivTextButton.setLayoutParams(layoutParams);

        ivLogButton = (ImageView) findViewById(R.id.log_button_img);
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams.leftMargin = screenWidth * 2 / 8 + 10;
        layoutParams.topMargin = 10;
        layoutParams.bottomMargin = 10;
        layoutParams.rightMargin = 10;
        ivLogButton.setLayoutParams(layoutParams);

        ivTextButton.setOnTouchListener(new View.OnTouchListener() {
            private int _xDelta;
            private int _yDelta;
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                final int X = (int) event.getRawX();
                final int Y = (int) event.getRawY();
                // A tap shows the message panel and swaps this button for the log button, so
                // exactly one of the two switch buttons is visible afterwards; other touches drag
                // the button as with the gear.
                if (gestureDetector.onTouchEvent(event)) {
                    // show the message view
                    messageViewParent.setVisibility(View.VISIBLE);
                    logViewParent.setVisibility(View.GONE);
                    ivTextButton.setVisibility(View.GONE);
                    ivLogButton.setVisibility(View.VISIBLE);
                } else {
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_DOWN:
                            RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
                            _xDelta = X - lParams.leftMargin;
                            _yDelta = Y - lParams.topMargin;
                            break;
                        case MotionEvent.ACTION_UP:
                            break;
                        case MotionEvent.ACTION_POINTER_DOWN:
                            break;
                        case MotionEvent.ACTION_POINTER_UP:
                            break;
                        case MotionEvent.ACTION_MOVE:
                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
                            layoutParams.leftMargin = X - _xDelta;
                            layoutParams.topMargin = Y - _yDelta;
                            layoutParams.rightMargin = 10;
                            layoutParams.bottomMargin = 10;
                            view.setLayoutParams(layoutParams);
                            break;
                    }
                }
                return true;
            }
        });

        ivLogButton.setOnTouchListener(new View.OnTouchListener() {
            private int _xDelta;
            private int _yDelta;
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                final int X = (int) event.getRawX();
                final int Y = (int) event.getRawY();
                // Mirror of the text button: a tap shows the log panel and brings the text button
                // back in place of this one.
                if (gestureDetector.onTouchEvent(event)) {
                    // show the log view
                    messageViewParent.setVisibility(View.GONE);
                    logViewParent.setVisibility(View.VISIBLE);
                    ivTextButton.setVisibility(View.VISIBLE);
                    ivLogButton.setVisibility(View.GONE);
                } else {
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_DOWN:
                            RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
                            _xDelta = X - lParams.leftMargin;
                            _yDelta = Y - lParams.topMargin;
                            break;
                        case MotionEvent.ACTION_UP:
                            break;
                        case MotionEvent.ACTION_POINTER_DOWN:
                            break;
                        case MotionEvent.ACTION_POINTER_UP:
                            break;
                        case MotionEvent.ACTION_MOVE:
                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
                            layoutParams.leftMargin = X - _xDelta;
                            layoutParams.topMargin = Y - _yDelta;
                            layoutParams.rightMargin = 10;
                            layoutParams.bottomMargin = 10;
                            view.setLayoutParams(layoutParams);
                            break;
                    }
                }
                return true;
            }
        });

        tvAddressesSendTo = (TextView) findViewById(R.id.addresses_sent_to);
        // Tapping the recipient field opens ActivitySendToConfig with the connected addresses and
        // the current choice; the selection returns through onActivityResult under
        // SENDTO_CONFIG_CODE.
        tvAddressesSendTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent0 = new Intent(ActivityManageEmailConnect.this, ActivitySendToConfig.class);
                // The set merges an address that is connected on both data clients into one entry;
                // the joined string follows the set's iteration order, not any sorted order.
                Set<String> connectedAddressesSet = new HashSet<String>();
                for (Map.Entry<String, Peer> destEntry : AppAnMath.getl1l111lll1111().dataClient1.peers.entrySet()) {
                    if (destEntry.getValue() != null) {
                        if (destEntry.getValue().peerStatus.equals("CONNECTED")) {
                            connectedAddressesSet.add(destEntry.getKey());
                        }
                    }
                }
                for (Map.Entry<String, Peer> destEntry : AppAnMath.getl1l111lll1111().dataClient0.peers.entrySet()) {
                    if (destEntry.getValue() != null) {
                        if (destEntry.getValue().peerStatus.equals("CONNECTED")) {
                            connectedAddressesSet.add(destEntry.getKey());
                        }
                    }
                }
                String connectedAddresses = "";
                for (String connectedAddr : connectedAddressesSet) {
                    if (connectedAddresses.length() > 0) {
                        connectedAddresses += ";";
                    }
                    connectedAddresses += connectedAddr;
                }
                intent0.putExtra("ConnectedAddresses", connectedAddresses);
                String addrSend2;
                String addrsendTo = tvAddressesSendTo.getText().toString();
                // Translates the display markers for the child activity: text wrapped in "@"
                // becomes "everyone", text wrapped in "!" becomes an empty string, and anything
                // else is passed through unchanged.
                if (addrsendTo.startsWith("@") && addrsendTo.endsWith("@")) {
                    addrSend2 = "everyone";// all peers.
                }
                else if (addrsendTo.startsWith("!") && addrsendTo.endsWith("!")) {
                    addrSend2 = "";// localhost.
                }
                else {
                    addrSend2 = addrsendTo;
                }
                intent0.putExtra("SendToAddresses", addrSend2);
                startActivityForResult(intent0, SENDTO_CONFIG_CODE);
            }
        });

        Point displaySize = new Point();
        getWindowManager().getDefaultDisplay().getSize(displaySize);
        // Media parameters are built from the display size in pixels with the VP9 video and opus
        // audio codec names, and reach the app-wide client through init as its override
        // parameters.
        final MmediaPeerConnectionParams globalParams = new MmediaPeerConnectionParams(
                true, false, displaySize.x, displaySize.y, 30, 1,
                VIDEO_CODEC_VP9, true, 1, AUDIO_CODEC_OPUS, true);
        Runnable mInitRunnable = new Runnable() {
            @Override
            public void run() {
                init(globalParams);
            }
        };

        // Initialization is queued on the executor, so onCreate returns on the UI thread before
        // registration and signaling begin.
        RtcAgent.EXECUTOR.execute(mInitRunnable);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Send-to result: a missing or blank value restores the prompt text, "everyone" shows the
        // every_remote string resource, and any other value is shown as the literal semicolon list
        // that the send button later splits.
        if (requestCode == SENDTO_CONFIG_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                String sendToAddresses = data.getStringExtra("ToSendAddresses");
                TextView addresses2sendto = (TextView) findViewById(R.id.addresses_sent_to);
                if (sendToAddresses == null || sendToAddresses.trim().length() == 0) {
                    addresses2sendto.setText(getString(R.string.tap_me_to_select_address));
                }
                else {
                    if (sendToAddresses.equals("everyone")) {
                        addresses2sendto.setText(getString(R.string.every_remote));
                    }
                    else {
                        addresses2sendto.setText(sendToAddresses);
                    }
                }
            }
        } else if (requestCode == GEAR_CONFIG_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // Gear result carries three semicolon-separated lists: addresses to start new
                // outgoing connections to, outgoing connections to keep, and incoming connections
                // to keep.
                String[] connect2Add = data.getStringExtra("ConnectTo2Add").split(";");
                String[] connectTo2Keep = data.getStringExtra("ConnectTo2Keep").split(";");
                String[] connectedFrom2Keep = data.getStringExtra("ConnectedFrom2Keep").split(";");

                // Only addresses that pass isValidEmailAddr get an "init" signal through
                // dataClient1.
                for (String str : connect2Add) {
                    if (l1l111lll1111.isValidEmailAddr(str)) {
                        AppAnMath.getl1l111lll1111().dataClient1.sendControlMessage(str, "signal", -1, "init", new JSONObject());
                    }
                }

                // Outgoing side: a dataClient1 peer named in connectTo2Keep is kept and, if not
                // CONNECTED, signaled "init" again; a CONNECTED peer missing from the list gets
                // "leave" on mmediaClient0 at once and on dataClient1 5000 ms later.
                for (final Map.Entry<String, Peer> destEntry : AppAnMath.getl1l111lll1111().dataClient1.peers.entrySet()) {
                    if (destEntry.getValue() == null) {
                        continue;
                    }
                    boolean needDisconnect = true;
                    for (String str : connectTo2Keep) {
                        if (str.equals(destEntry.getKey())) {
                            needDisconnect = false;
                            if (!destEntry.getValue().peerStatus.equals("CONNECTED")) {
                                AppAnMath.getl1l111lll1111().dataClient1.sendControlMessage(str, "signal", -1, "init", new JSONObject());
                            }
                            break;
                        }
                    }
                    // A peer missing from the keep list that is not CONNECTED is left as it is.
                    if (needDisconnect && destEntry.getValue().peerStatus.equals("CONNECTED")) {
                        // need to disconnect, since it is not in connectTo2Keep.
                        AppAnMath.getl1l111lll1111().mmediaClient0.sendControlMessage(destEntry.getKey(), "leave", -1, "leave", new JSONObject());
                        // leave the data channel 5 seconds later.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                AppAnMath.getl1l111lll1111().dataClient1.sendControlMessage(destEntry.getKey(), "leave", -1, "leave", new JSONObject());
                            }
                        }, 5000L);
                    }
                }

                // Incoming side: a CONNECTED dataClient0 peer missing from connectedFrom2Keep,
                // other than the local address, gets "leave" on mmediaClient1 at once and on
                // dataClient0 6000 ms later; incoming peers are never re-initiated from here.
                for (final Map.Entry<String, Peer> destEntry : AppAnMath.getl1l111lll1111().dataClient0.peers.entrySet()) {
                    if (destEntry.getValue() == null) {
                        continue;
                    }
                    boolean needHangup = true;
                    for (String str : connectedFrom2Keep) {
                        if (str.equals(destEntry.getKey())) {
                            needHangup = false;
                            break;
                        }
                    }
                    if (needHangup && destEntry.getValue().peerStatus.equals("CONNECTED") && !destEntry.getKey().equals(l1l111lll1111.getLocalAddress())) {
                        AppAnMath.getl1l111lll1111().mmediaClient1.sendControlMessage(destEntry.getKey(), "leave", -1, "leave", new JSONObject());
                        // leave the data channel 6 seconds later.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                // hang up
                                AppAnMath.getl1l111lll1111().dataClient0.sendControlMessage(destEntry.getKey(), "leave", -1, "leave", new JSONObject());
                            }
                        }, 6000L);
                    }
                }
            }
        }
    }

    /**
     * Created in onCreate before initView attaches the touch listeners that use it.
     */
    private GestureDetector gestureDetector;
    /**
     * Only onSingleTapUp answers true; the other inherited callbacks, onDown included, return
     * false, so down and move events fall through to the drag code in each touch listener.
     */
    private class SingleTapConfirm extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            return true;
        }
    }
}
