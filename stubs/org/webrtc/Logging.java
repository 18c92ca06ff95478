// Stand-in for WebRTC's Java API: the native engine cannot run here. A small working replacement
// of the members this app calls; no camera or microphone devices.
package org.webrtc;

public class Logging {
    public static void d(String tag, String message) {
        System.out.println(tag + ": " + message);
    }
}
