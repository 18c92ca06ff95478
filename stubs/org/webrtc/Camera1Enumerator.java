// Stand-in for WebRTC's Java API: the native engine cannot run here. A small working replacement
// of the members this app calls; no camera or microphone devices.
package org.webrtc;

/** Enumerates no camera: this host has none. */
public class Camera1Enumerator {
    public String[] getDeviceNames() {
        return new String[0];
    }

    public boolean isFrontFacing(String deviceName) {
        return false;
    }
}
