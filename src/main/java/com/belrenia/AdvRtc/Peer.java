/*
 * One WebRTC peer connection to a remote address, tied to a session id fixed at construction. It
 * observes both the connection and the SDP operations for its offers and answers. Descriptions and
 * ICE candidates it creates are sent to the remote as signal events through the owning agent's
 * sendControlMessage. Connection states, data channels and streams go on to the agent or to
 * RtcAgent.mListener. The constructor calls onPeerCreated so the agent can add its channels before
 * any offer is made.
 */
package com.belrenia.AdvRtc;

import com.belrenia.AnMath.AppAnMath;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;

/**
 * An agent's link to one remote address in one session. peerStatus is the name of the link's
 * state, "CONNECTED" once it is up.
 */
public class Peer implements PeerConnection.Observer, SdpObserver {
    public final String remoteAddress;
    public final int currentSessionId;
    /**
     * Starts as NEW and then takes each ICE connection state's name; closePeer sets it to CLOSED.
     */
    public volatile String peerStatus = PeerConnection.IceConnectionState.NEW.name();
    public final PeerConnection pc;
    public volatile DataChannel dc = null;
    private final RtcAgent agent;

    public Peer(RtcAgent agent, String remoteAddress, int sessionId) {
        this.agent = agent;
        this.remoteAddress = remoteAddress;
        this.currentSessionId = sessionId;
        // The ICE server list is empty, so only candidates from the device's own interfaces are
        // gathered.
        pc = RtcAgent.factory.createPeerConnection(new java.util.ArrayList<PeerConnection.IceServer>(), agent.pcConstraints, this);
        // Runs inside the constructor, before the caller stores the peer or calls createOffer, so
        // a data agent's channel already exists and appears in the offer.
        agent.onPeerCreated(this);
    }

    private void sendSignal(String strType, JSONObject payload) {
        agent.sendControlMessage(remoteAddress, "signal", currentSessionId, strType, payload);
    }

    @Override
    public void onCreateSuccess(SessionDescription sdp) {
        // The description is applied locally and also sent; its canonical type, "offer" or
        // "answer", becomes the signal type that MessageHandler branches on.
        pc.setLocalDescription(this, sdp);
        JSONObject payload = new JSONObject();
        try {
            payload.put("type", sdp.type.canonicalForm());
            payload.put("sdp", sdp.description);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendSignal(sdp.type.canonicalForm(), payload);
    }

    @Override
    public void onSetSuccess() {
    }

    @Override
    public void onCreateFailure(String error) {
        RtcAgent.mListener.onLogInfo("Agent " + agent.mAgentId + " cannot create a description for " + remoteAddress + " : " + error, AppAnMath.RTC_STATE_CHANGE_INFO);
    }

    @Override
    public void onSetFailure(String error) {
        RtcAgent.mListener.onLogInfo("Agent " + agent.mAgentId + " cannot set a description for " + remoteAddress + " : " + error, AppAnMath.RTC_STATE_CHANGE_INFO);
    }

    @Override
    public void onIceCandidate(IceCandidate candidate) {
        JSONObject payload = new JSONObject();
        try {
            // label is the m-line index and id the mid; MessageHandler reads these same names back
            // to rebuild the IceCandidate.
            payload.put("label", candidate.sdpMLineIndex);
            payload.put("id", candidate.sdpMid);
            payload.put("candidate", candidate.sdp);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendSignal("candidate", payload);
    }

    @Override
    public void onIceConnectionChange(PeerConnection.IceConnectionState newState) {
        peerStatus = newState.name();
        RtcAgent.mListener.onStatusChanged(agent, this, peerStatus);
        // Only data agents report readiness for media, each time their ICE state reaches
        // CONNECTED.
        if (newState == PeerConnection.IceConnectionState.CONNECTED && agent instanceof DataRtcAgent) {
            RtcAgent.mListener.onReady2StartMmediaConnection(agent, remoteAddress);
        }
    }

    @Override
    public void onDataChannel(DataChannel dataChannel) {
        agent.onDataChannel(this, dataChannel);
    }

    @Override
    public void onAddStream(MediaStream stream) {
        RtcAgent.mListener.onAddRemoteStream(agent, this, stream);
    }

    @Override
    public void onRemoveStream(MediaStream stream) {
        RtcAgent.mListener.onRemoveRemoteStream(agent, this, stream);
    }
}
