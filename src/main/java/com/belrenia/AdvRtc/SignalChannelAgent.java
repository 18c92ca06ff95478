package com.belrenia.AdvRtc;

import android.content.Context;

import org.json.JSONObject;

/**
 * Carries the signals (init, offer, answer, candidate, leave) between the agents of two addresses.
 */
public interface SignalChannelAgent {
    void start(Context context, Boolean enableDebug);

    void stop();

    Boolean isStarted();

    void send(int agentId, String to, String strEvent, int sessionId, String strType, JSONObject dataObj);

    Boolean isDebugEnabled();

    void enableDebug(Boolean enableDebug);
}
