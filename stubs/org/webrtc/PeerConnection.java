// Stand-in for WebRTC's Java API: the native engine cannot run here. A small working replacement
// of the members this app calls; no camera or microphone devices.
package org.webrtc;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Peer connections of one process. Each description and each connection's one candidate name
 * the connection ("pc:" line). Two
 * connections link once each holds the other's description and candidate: the answerer's
 * channels are made and paired with the offerer's, streams are added, and both turn CONNECTED.
 * Callbacks run on one thread, as the engine's network thread would.
 */
public class PeerConnection {
    public enum IceConnectionState { NEW, CHECKING, CONNECTED, COMPLETED, FAILED, DISCONNECTED, CLOSED }

    public static class IceServer {
    }

    /**
     * This stub declares fewer callbacks than WebRTC's Observer, which also reports signaling and
     * ICE gathering changes.
     */
    public interface Observer {
        void onIceCandidate(IceCandidate candidate);

        void onIceConnectionChange(IceConnectionState newState);

        void onDataChannel(DataChannel dataChannel);

        void onAddStream(MediaStream stream);

        void onRemoveStream(MediaStream stream);
    }

    static final ExecutorService NETWORK = Executors.newSingleThreadExecutor();
    private static final Map<String, PeerConnection> CONNECTIONS = new ConcurrentHashMap<String, PeerConnection>();
    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    private final String id = "" + NEXT_ID.incrementAndGet();
    private final Observer observer;
    private final List<DataChannel> channels = new ArrayList<DataChannel>();
    private final List<MediaStream> streams = new ArrayList<MediaStream>();
    private SessionDescription localDescription;
    private SessionDescription remoteDescription;
    private String remoteId;
    private String remoteCandidateId;
    private PeerConnection remote;
    private volatile IceConnectionState state = IceConnectionState.NEW;

    PeerConnection(Observer observer) {
        this.observer = observer;
        CONNECTIONS.put(id, this);
    }

    public IceConnectionState iceConnectionState() {
        return state;
    }

    /**
     * The init argument is ignored; a new channel stays CONNECTING until the two connections link.
     */
    public synchronized DataChannel createDataChannel(String label, DataChannel.Init init) {
        DataChannel channel = new DataChannel(label);
        channels.add(channel);
        return channel;
    }

    public synchronized boolean addStream(MediaStream stream) {
        return streams.add(stream);
    }

    /**
     * WebRTC produces full SDP here, but offers and answers in this stub hold only this one line
     * naming the connection, and the constraints are ignored.
     */
    private String describe() {
        return "pc:" + id + "\n";
    }

    private static String idIn(String text) {
        for (String line : text.split("\n")) {
            if (line.startsWith("pc:")) {
                return line.substring(3);
            }
        }
        return null;
    }

    public void createOffer(final SdpObserver sdpObserver, MediaConstraints constraints) {
        final SessionDescription offer = new SessionDescription(SessionDescription.Type.OFFER, describe());
        NETWORK.execute(() -> sdpObserver.onCreateSuccess(offer));
    }

    public void createAnswer(final SdpObserver sdpObserver, MediaConstraints constraints) {
        synchronized (this) {
            if (remoteDescription == null || remoteDescription.type != SessionDescription.Type.OFFER) {
                NETWORK.execute(() -> sdpObserver.onCreateFailure("no remote offer"));
                return;
            }
        }
        final SessionDescription answer = new SessionDescription(SessionDescription.Type.ANSWER, describe());
        NETWORK.execute(() -> sdpObserver.onCreateSuccess(answer));
    }

    public void setLocalDescription(final SdpObserver sdpObserver, SessionDescription sdp) {
        synchronized (this) {
            localDescription = sdp;
        }
        // WebRTC gathers candidates from the network, while this stub makes exactly one candidate
        // carrying the connection's id, reported after every setLocalDescription.
        final IceCandidate candidate = new IceCandidate("data", 0, "pc:" + id);
        NETWORK.execute(() -> {
            sdpObserver.onSetSuccess();
            observer.onIceCandidate(candidate);
            tryToLink();
        });
    }

    public void setRemoteDescription(final SdpObserver sdpObserver, SessionDescription sdp) {
        final String strRemoteId = idIn(sdp.description);
        if (strRemoteId == null) {
            // This stub accepts a description only if it has a line starting with pc:, unlike
            // WebRTC, which parses the whole SDP.
            NETWORK.execute(() -> sdpObserver.onSetFailure("no connection in the description"));
            return;
        }
        synchronized (this) {
            remoteDescription = sdp;
            remoteId = strRemoteId;
        }
        NETWORK.execute(() -> {
            sdpObserver.onSetSuccess();
            tryToLink();
        });
    }

    public boolean addIceCandidate(IceCandidate candidate) {
        String strCandidateId = idIn(candidate.sdp);
        if (strCandidateId == null) {
            return false;
        }
        synchronized (this) {
            remoteCandidateId = strCandidateId;
        }
        NETWORK.execute(this::tryToLink);
        return true;
    }

    private synchronized boolean readyFor(PeerConnection other) {
        return state == IceConnectionState.NEW && localDescription != null && remoteDescription != null
                && other.id.equals(remoteId) && other.id.equals(remoteCandidateId);
    }

    /** Runs on NETWORK: links this connection and its remote once both are ready. */
    private void tryToLink() {
        PeerConnection other;
        synchronized (this) {
            other = (remoteId == null) ? null : CONNECTIONS.get(remoteId);
        }
        if (other == null || !readyFor(other) || !other.readyFor(this)) {
            return;
        }
        PeerConnection offerer = (localDescription.type == SessionDescription.Type.OFFER) ? this : other;
        PeerConnection answerer = (offerer == this) ? other : this;
        List<DataChannel> offeredChannels;
        synchronized (offerer) {
            offeredChannels = new ArrayList<DataChannel>(offerer.channels);
        }
        for (DataChannel offered : offeredChannels) {
            DataChannel answered = answerer.createDataChannel(offered.label(), null);
            answered.remote = offered;
            offered.remote = answered;
            answered.state = DataChannel.State.OPEN;
            answerer.observer.onDataChannel(answered);
            offered.setState(DataChannel.State.OPEN);
        }
        this.remote = other;
        other.remote = this;
        for (PeerConnection pc : new PeerConnection[] {offerer, answerer}) {
            for (MediaStream stream : pc.remote.streams) {
                pc.observer.onAddStream(stream);
            }
            pc.state = IceConnectionState.CONNECTED;
            pc.observer.onIceConnectionChange(IceConnectionState.CONNECTED);
        }
    }

    /** Closes this connection; its remote sees its channels close and turns DISCONNECTED. */
    public void close() {
        CONNECTIONS.remove(id);
        state = IceConnectionState.CLOSED;
        final PeerConnection other = remote;
        NETWORK.execute(() -> {
            for (DataChannel channel : channels) {
                channel.setState(DataChannel.State.CLOSED);
                if (channel.remote != null) {
                    channel.remote.setState(DataChannel.State.CLOSED);
                }
            }
            if (other != null && other.state == IceConnectionState.CONNECTED) {
                for (MediaStream stream : streams) {
                    other.observer.onRemoveStream(stream);
                }
                other.state = IceConnectionState.DISCONNECTED;
                other.observer.onIceConnectionChange(IceConnectionState.DISCONNECTED);
            }
        });
    }
}
