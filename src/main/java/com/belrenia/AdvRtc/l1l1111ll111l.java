package com.belrenia.AdvRtc;

import org.webrtc.MediaStream;

/**
 * Hears the agents' events: the screen that is shown, or the app while none is.
 */
public interface l1l1111ll111l {
    void onReady2StartMmediaConnection(RtcAgent rtcAgent, String remoteAddress);

    void onLocalStream(MediaStream localMS);

    void onAddRemoteStream(RtcAgent rtcAgent, Peer remotePeer, MediaStream remoteMS);

    void onRemoveRemoteStream(RtcAgent rtcAgent, Peer peer, MediaStream remoteMS);

    void onStatusChanged(RtcAgent rtcAgent, Peer peer, String status);

    void onReceivedData(RtcAgent rtcAgent, Peer peer, String data);

    void onLogInfo(String strLog, int priority);
}
