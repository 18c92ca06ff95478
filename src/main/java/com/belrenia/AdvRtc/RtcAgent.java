package com.belrenia.AdvRtc;

import android.util.Log;

import com.belrenia.AnMath.AppAnMath;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SessionDescription;

import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * An agent that links to remote addresses, one Peer each, through the signals of its signal
 * channel. An init makes the receiver open a new session and send an offer; the other side
 * answers; both exchange candidates; a leave ends the link. Signals of another session are dropped.
 */
public abstract class RtcAgent {
    private static final String TAG = "New_AdvRtcapp_Debug";
    public static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    public static volatile l1l1111ll111l mListener;
    static final PeerConnectionFactory factory = new PeerConnectionFactory();
    private static final Random RANDOM = new Random();

    public final int mAgentId;
    public final MediaConstraints pcConstraints = new MediaConstraints();
    public final Map<String, Peer> peers = new ConcurrentHashMap<String, Peer>();
    public volatile SignalChannelAgent msignalChannelAgent;
    public final MessageHandler mmsgHandler = new MessageHandler();

    public RtcAgent(int agentId) {
        mAgentId = agentId;
    }

    public abstract String getRtcAgentType();

    /** Lets the agent add what it carries to a new peer's connection. */
    protected void onPeerCreated(Peer peer) {
    }

    protected void onDataChannel(Peer peer, DataChannel dataChannel) {
    }

    /** Sends a signal to the address; a leave also ends this side's link to it. */
    public void sendControlMessage(String to, String strEvent, int sessionId, String strType, JSONObject payload) {
        msignalChannelAgent.send(mAgentId, to, strEvent, sessionId, strType, payload);
        if (strEvent.equals("leave")) {
            closePeer(to);
        }
    }

    /** Ends the link to the address, if any, and forgets its peer. */
    public void closePeer(String remoteAddress) {
        Peer peer = peers.remove(remoteAddress);
        if (peer != null) {
            peer.pc.close();
            peer.peerStatus = "CLOSED";
            mListener.onStatusChanged(this, peer, peer.peerStatus);
        }
    }

    public class MessageHandler {
        public void onMessageEvent(String from, JSONObject json) {
            try {
                String strType = json.getString("type");
                int sessionId = json.getInt("sessionId");
                Peer peer = peers.get(from);
                if (strType.equals("init")) {
                    closePeer(from);
                    peer = new Peer(RtcAgent.this, from, RANDOM.nextInt(Integer.MAX_VALUE));
                    peers.put(from, peer);
                    peer.pc.createOffer(peer, pcConstraints);
                } else if (strType.equals("offer")) {
                    if (peer == null || peer.currentSessionId != sessionId) {
                        closePeer(from);
                        peer = new Peer(RtcAgent.this, from, sessionId);
                        peers.put(from, peer);
                    }
                    JSONObject payload = json.getJSONObject("payload");
                    peer.pc.setRemoteDescription(peer, new SessionDescription(SessionDescription.Type.OFFER, payload.getString("sdp")));
                    peer.pc.createAnswer(peer, pcConstraints);
                } else if (peer == null || peer.currentSessionId != sessionId) {
                    Log.d(TAG, "Agent " + mAgentId + " drops " + strType + " of session " + sessionId + " from " + from);
                } else if (strType.equals("answer")) {
                    peer.pc.setRemoteDescription(peer, new SessionDescription(SessionDescription.Type.ANSWER,
                            json.getJSONObject("payload").getString("sdp")));
                } else if (strType.equals("candidate")) {
                    JSONObject payload = json.getJSONObject("payload");
                    peer.pc.addIceCandidate(new IceCandidate(payload.getString("id"), payload.getInt("label"), payload.getString("candidate")));
                }
            } catch (JSONException e) {
                mListener.onLogInfo("Agent " + mAgentId + " cannot read a signal from " + from + " : " + e.getMessage(), AppAnMath.RTC_STATE_CHANGE_INFO);
            }
        }

        public void onLeaveEvent(String from, JSONObject json) {
            closePeer(from);
        }
    }
}
