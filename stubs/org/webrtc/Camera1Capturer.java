// Stand-in for WebRTC's Java API: the native engine cannot run here. A small working replacement
// of the members this app calls; no camera or microphone devices.
package org.webrtc;

/** Never made here: Camera1Enumerator lists no camera, so there is nothing to capture. */
public class Camera1Capturer implements CameraVideoCapturer {
    public Camera1Capturer(String cameraName, CameraEventsHandler eventsHandler, boolean captureToTexture) {
    }

    @Override
    public void startCapture(int width, int height, int framerate) {
    }

    @Override
    public void stopCapture() {
    }
}
