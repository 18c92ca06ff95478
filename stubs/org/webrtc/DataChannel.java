// Stand-in for WebRTC's Java API: the native engine cannot run here. A small working replacement
// of the members this app calls; no camera or microphone devices.
package org.webrtc;

import java.nio.ByteBuffer;

/**
 * A channel that PeerConnection pairs with the remote's channel of the same label; what one sends
 * reaches the other's observer.
 */
public class DataChannel {
    public static class Init {
    }

    public static class Buffer {
        public final ByteBuffer data;
        public final boolean binary;

        public Buffer(ByteBuffer data, boolean binary) {
            this.data = data;
            this.binary = binary;
        }
    }

    public interface Observer {
        void onStateChange();

        void onMessage(Buffer buffer);
    }

    public enum State { CONNECTING, OPEN, CLOSING, CLOSED }

    private final String label;
    volatile State state = State.CONNECTING;
    volatile DataChannel remote;
    volatile Observer observer;

    DataChannel(String label) {
        this.label = label;
    }

    public String label() {
        return label;
    }

    public State state() {
        return state;
    }

    public void registerObserver(Observer observer) {
        this.observer = observer;
    }

    public boolean send(Buffer buffer) {
        final DataChannel target = remote;
        if (state != State.OPEN || target == null) {
            return false;
        }
        ByteBuffer copy = ByteBuffer.allocate(buffer.data.remaining());
        copy.put(buffer.data.duplicate()).flip();
        final Buffer delivered = new Buffer(copy, buffer.binary);
        PeerConnection.NETWORK.execute(new Runnable() {
            @Override
            public void run() {
                if (target.state == State.OPEN && target.observer != null) {
                    target.observer.onMessage(delivered);
                }
            }
        });
        return true;
    }

    void setState(State newState) {
        state = newState;
        if (observer != null) {
            observer.onStateChange();
        }
    }

    public void close() {
        setState(State.CLOSED);
    }
}
