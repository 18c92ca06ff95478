// Stand-in for WebRTC's Java API: the native engine cannot run here. A small working replacement
// of the members this app calls; no camera or microphone devices.
package org.webrtc;

public class Camera1Capturer implements CameraVideoCapturer {
    public Camera1Capturer(String cameraName, CameraEventsHandler eventsHandler, boolean captureToTexture) {
    }
}
