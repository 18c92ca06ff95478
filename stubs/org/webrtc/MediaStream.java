// Stand-in for WebRTC's Java API: the native engine cannot run here. A small working replacement
// of the members this app calls; no camera or microphone devices.
package org.webrtc;

import java.util.ArrayList;
import java.util.List;

public class MediaStream {
    private final String label;
    public final List<VideoTrack> videoTracks = new ArrayList<VideoTrack>();
    public final List<AudioTrack> audioTracks = new ArrayList<AudioTrack>();

    public MediaStream(String label) {
        this.label = label;
    }

    public String label() {
        return label;
    }

    public boolean addTrack(VideoTrack track) {
        return videoTracks.add(track);
    }

    public boolean addTrack(AudioTrack track) {
        return audioTracks.add(track);
    }
}
