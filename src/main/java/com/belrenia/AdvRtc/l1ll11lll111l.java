/*
 * Subclass of MediaRtcAgent whose constructor passes its agent id to the superclass unchanged.
 */
package com.belrenia.AdvRtc;

/**
 * The media agent.
 */
public class l1ll11lll111l extends MediaRtcAgent {
    public l1ll11lll111l(int agentId) {
        super(agentId);
    }
}
