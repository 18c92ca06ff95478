/*
 * Configures a media peer agent and shares one local audio and video stream among all such agents.
 * The constructor sets offer constraints from the microphone and camera permissions. onPeerCreated
 * builds the shared stream on first use under a class lock, from the front camera and the
 * microphone, and adds it to each new peer's connection. The static capture fields are shared by
 * every instance, and startVideoCapture does nothing until mmediaParams has been set.
 */
package com.belrenia.AdvRtc;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.belrenia.AnMath.AppAnMath;

import org.webrtc.AudioSource;
import org.webrtc.Camera1Capturer;
import org.webrtc.Camera1Enumerator;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoSource;

public class MediaRtcAgent extends RtcAgent {

    /**
     * These four are static and volatile, so one stream, its sources and the capturer serve every
     * agent instance; they stay null until the first peer is created.
     */
    public static volatile MediaStream mediaStream = null;
    public static volatile VideoSource videoSource = null;
    public static volatile AudioSource audioSource = null;
    public static volatile VideoCapturer videoCapturer = null;
    /** What ActivityManageEmailConnect.init hands over: the size and frame rate of the capture. */
    static volatile MmediaPeerConnectionParams mmediaParams = null;
    public MediaRtcAgent(int agentId) {
        super(agentId);

        Log.d("New_AdvRtcapp_Debug", "l1ll11lll111l constructor : client will be connecting");

        // Below API 23 permissions are granted at install time, so both flags stay true there.
        boolean bRecordAudio = true;
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)) {
            // check microphone permission
            int permission = ContextCompat.checkSelfPermission(AppAnMath.getContext(), Manifest.permission.RECORD_AUDIO);
            if (permission == PackageManager.PERMISSION_DENIED) {
                bRecordAudio = false;
            }
        }
        String strRecordAudio = bRecordAudio? "true": "false";
        String strRecordVideo = "true";
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)) {
            // check camera permission
            int permission = ContextCompat.checkSelfPermission(AppAnMath.getContext(), Manifest.permission.CAMERA);
            if (permission == PackageManager.PERMISSION_DENIED) {
                strRecordVideo = "false";
            }
        }

        // The constraints are fixed when the agent is built, so a permission granted later doesn't
        // change an existing agent's offers.
        pcConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveAudio", strRecordAudio));
        pcConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveVideo", strRecordVideo));

        pcConstraints.optional.add(new MediaConstraints.KeyValuePair("DtlsSrtpKeyAgreement", "true")); // DTLS
    }

    @Override
    public String getRtcAgentType() {
        return "l1ll11lll111l";
    }

    /**
     * Makes the local stream once, with the front camera's video if there is one and the
     * microphone's audio if it may be recorded, and adds it to the new peer's connection.
     */
    @Override
    protected void onPeerCreated(Peer peer) {
        // The class lock keeps two agents creating peers at once from building two streams; the
        // first caller builds it and later ones reuse it.
        synchronized (MediaRtcAgent.class) {
            if (mediaStream == null) {
                mediaStream = factory.createLocalMediaStream("ARDAMS");
                videoCapturer = getVideoCapturer();
                // Without a front camera the stream gets no video track, though an audio track may
                // still be added.
                if (videoCapturer != null) {
                    videoSource = factory.createVideoSource(videoCapturer);
                    // Capture starts here only if mmediaParams was set beforehand; otherwise the
                    // source gets no frames until startVideoCapture is called again.
                    startVideoCapture();
                    mediaStream.addTrack(factory.createVideoTrack("ARDAMSv0", videoSource));
                }
                // The permission is checked again here rather than taken from the constructor, so
                // its state at stream creation decides whether an audio track is added.
                if (ContextCompat.checkSelfPermission(AppAnMath.getContext(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                    audioSource = factory.createAudioSource(new MediaConstraints());
                    mediaStream.addTrack(factory.createAudioTrack("ARDAMSa0", audioSource));
                }
                // The listener is told once, when the stream is made, not once for each peer.
                mListener.onLocalStream(mediaStream);
            }
        }
        // Runs outside the lock for every peer, the first one included.
        peer.pc.addStream(mediaStream);
    }

    /** Starts the camera's capture in the size and frame rate that init handed over. */
    static void startVideoCapture() {
        if (videoCapturer != null && mmediaParams != null) {
            videoCapturer.startCapture(mmediaParams.videoWidth, mmediaParams.videoHeight, mmediaParams.videoFps);
        }
    }

    static void stopVideoCapture() {
        if (videoCapturer != null) {
            try {
                videoCapturer.stopCapture();
            } catch (InterruptedException e) {
                // Restoring the interrupt flag lets code further up the stack still see the
                // interruption.
                Thread.currentThread().interrupt();
            }
        }
    }

    private static VideoCapturer getVideoCapturer() {
        Camera1Enumerator enumerator = new Camera1Enumerator();
        final String[] deviceNames = enumerator.getDeviceNames();

        String videoDeviceName = null;
        // Only a front facing camera is used
        for (String deviceName : deviceNames) {
            if (enumerator.isFrontFacing(deviceName)) {
                videoDeviceName = deviceName;
                break;
            }
        }
        // Returns null when no device is front-facing, which onPeerCreated treats as a stream
        // without video.
        if (videoDeviceName == null) {
            return null;
        }
        return new Camera1Capturer(videoDeviceName, new AdvRtcCameraEventHandler(), false);
    }

}
