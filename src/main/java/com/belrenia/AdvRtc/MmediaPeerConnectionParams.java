package com.belrenia.AdvRtc;

/**
 * What the media connections carry; the camera's capture takes its video size and frame rate.
 */
public class MmediaPeerConnectionParams {
    public final int videoWidth;
    public final int videoHeight;
    public final int videoFps;

    public MmediaPeerConnectionParams(boolean videoCallEnabled, boolean loopback, int videoWidth, int videoHeight,
                                      int videoFps, int videoStartBitrate, String videoCodec, boolean videoCodecHwAcceleration,
                                      int audioStartBitrate, String audioCodec, boolean cpuOveruseDetection) {
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
        this.videoFps = videoFps;
    }
}
