package com.belrenia.AdvRtc;

import com.belrenia.AnMath.AppAnMath;

import org.webrtc.DataChannel;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * The agent of the data channels that carry text and the media agents' signals: dataClient1
 * links to the addresses the user calls, dataClient0 answers those that call in.
 */
public class DataRtcAgent extends RtcAgent {
    public DataRtcAgent(int agentId) {
        super(agentId);
    }

    @Override
    public String getRtcAgentType() {
        return "DataRtcAgent";
    }

    @Override
    protected void onPeerCreated(Peer peer) {
        listen(peer, peer.pc.createDataChannel("data", new DataChannel.Init()));
    }

    @Override
    protected void onDataChannel(Peer peer, DataChannel dataChannel) {
        listen(peer, dataChannel);
    }

    private void listen(final Peer peer, final DataChannel dataChannel) {
        peer.dc = dataChannel;
        dataChannel.registerObserver(new DataChannel.Observer() {
            @Override
            public void onStateChange() {
            }

            @Override
            public void onMessage(DataChannel.Buffer buffer) {
                byte[] bytes = new byte[buffer.data.remaining()];
                buffer.data.get(bytes);
                mListener.onReceivedData(DataRtcAgent.this, peer, new String(bytes, StandardCharsets.UTF_8));
            }
        });
    }

    /** Sends the text over the data channel to the address; false when none is open. */
    public boolean sendData(String to, String data) {
        Peer peer = peers.get(to);
        boolean bSent = peer != null && peer.dc != null
                && peer.dc.send(new DataChannel.Buffer(ByteBuffer.wrap(data.getBytes(StandardCharsets.UTF_8)), false));
        if (!bSent) {
            mListener.onLogInfo("Agent " + mAgentId + " cannot send data to " + to + " because no data channel is open", AppAnMath.DATACHANNEL_SEND_RECV_ERROR_INFO);
        }
        return bSent;
    }
}
