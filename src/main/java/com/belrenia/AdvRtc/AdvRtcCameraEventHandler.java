package com.belrenia.AdvRtc;

import org.webrtc.CameraVideoCapturer;

/**
 * Hears the camera's events.
 */
public class AdvRtcCameraEventHandler implements CameraVideoCapturer.CameraEventsHandler {
}
