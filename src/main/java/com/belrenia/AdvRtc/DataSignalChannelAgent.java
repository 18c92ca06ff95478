/*
 * Routes signaling messages between local media agents over data channels. send wraps an event,
 * session id, type and payload into a JSON object and hands it to whichever of two data agents has
 * a CONNECTED peer for the target address, preferring the first. receive takes an incoming JSON
 * object and, for each registered media agent whose id differs from the sender's agentId, queues a
 * task on RtcAgent.EXECUTOR that passes signal or leave events to that agent's message handler.
 * The constructor or setAgents must run before send or receive, since they fill the agent list,
 * set both data agents and point each media agent's msignalChannelAgent back here.
 */
package com.belrenia.AdvRtc;

import android.content.Context;
import android.util.Log;

import com.belrenia.AnMath.AppAnMath;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class DataSignalChannelAgent implements SignalChannelAgent {
    private static final String TAG = "New_AdvRtcapp_Debug";
    /**
     * Media agents that get incoming messages; setAgents replaces the whole list.
     */
    List<MediaRtcAgent> listRtcAgents = new ArrayList<MediaRtcAgent>();
    /**
     * send tries dataRtcAgent0 first and uses dataRtcAgent1 only when the first has no connected
     * peer for the target.
     */
    DataRtcAgent dataRtcAgent0, dataRtcAgent1;
    Boolean enableDbg = false;
    private String localAddress = null;

    public DataSignalChannelAgent(String _localAddress, DataRtcAgent[] _dataRtcAgents, MediaRtcAgent[] _RtcAgents) {
        localAddress = _localAddress;
        listRtcAgents.addAll(Arrays.asList(_RtcAgents));
        // Only indexes 0 and 1 are read, so _dataRtcAgents needs at least two entries or an
        // ArrayIndexOutOfBoundsException is thrown.
        dataRtcAgent0 = _dataRtcAgents[0];
        dataRtcAgent1 = _dataRtcAgents[1];
        // The back-link lets each media agent send its signaling through this channel.
        for (MediaRtcAgent rtcAgent : _RtcAgents) {
            rtcAgent.msignalChannelAgent = this;
        }
    }

    public void setAgents(String _localAddress, DataRtcAgent[] _dataRtcAgents, MediaRtcAgent[] _RtcAgents) {
        localAddress = _localAddress;
        // Clearing first means agents passed in an earlier call no longer get messages from
        // receive.
        listRtcAgents.clear();
        listRtcAgents.addAll(Arrays.asList(_RtcAgents));
        dataRtcAgent0 = _dataRtcAgents[0];
        dataRtcAgent1 = _dataRtcAgents[1];
        for (MediaRtcAgent rtcAgent : _RtcAgents) {
            rtcAgent.msignalChannelAgent = this;
        }
    }

    @Override
    public void start(Context context, Boolean _enableDebug) {
        // Only the debug flag is stored and nothing is opened, which is why isStarted reports true
        // and stop has no work to do.
        enableDbg = _enableDebug;
    }

    @Override
    public void stop() {
    }

    @Override
    public Boolean isStarted() {
        return true;	// Data signal channel is always online.
    }

    public void receive(JSONObject jsonObj) {
        // With no registered agents the message is dropped before any parsing.
        if (listRtcAgents.size() == 0) {
            return;
        }
        Log.d(TAG, "l1l111ll1111l.receive: get control message from " + localAddress);
        // If the object has no agentId this stays empty, and every agent whose id text is
        // non-empty then processes the message.
        String agentId = "";
        try {
            agentId = jsonObj.get("agentId").toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        for (MediaRtcAgent rtcAgent : listRtcAgents) {
            // Compared as text, so a sender agentId of 3 skips the agent with mAgentId 3 and
            // queues one task for each other agent.
            if (!agentId.equals("" + rtcAgent.mAgentId)) {
                // process only the peer not the sender
                final JSONObject json = jsonObj;
                String senderAgentId = agentId;
                // Runs on the shared executor, so handler calls happen off the caller's thread
                // and, with several agents, in whatever order the executor picks.
                Runnable task = new Runnable() {
                    public void run() {
                        try {
                            Log.d(TAG, "l1l111ll1111l.receive rUI : l1ll11lll111l " + rtcAgent.mAgentId
                                    + " starts to process received msg : body is " + json.toString());
                            // A missing event, sessionId, type or from key throws JSONException,
                            // which ends this task before any handler call or log line.
                            String strEvent = json.get("event").toString();
                            String strSessId = json.get("sessionId").toString();
                            String strDesc = json.get("type").toString();
                            String finalDesc = strDesc;
                            // The short code is used only in the log text; an unknown type is
                            // logged unchanged, so pranswer logs as pa while a type of ice stays
                            // ice.
                            String strTypeFuncName = finalDesc.toLowerCase(Locale.US);
                            if (strTypeFuncName.equals("init")) {
                                finalDesc = "i";
                            } else if (strTypeFuncName.equals("restart")) {
                                finalDesc = "r";
                            } else if (strTypeFuncName.equals("leave")) {
                                finalDesc = "l";
                            } else if (strTypeFuncName.equals("candidate")) {
                                finalDesc = "d";
                            } else if (strTypeFuncName.equals("offer")) {
                                finalDesc = "o";
                            } else if (strTypeFuncName.equals("answer")) {
                                finalDesc = "a";
                            } else if (strTypeFuncName.equals("pranswer")) {
                                finalDesc = "pa";
                            }
                            String strFrom = json.get("from").toString();
                            // Events other than signal and leave reach no handler but are still
                            // logged.
                            if (strEvent.equals("signal")) {
                                rtcAgent.mmsgHandler.onMessageEvent(strFrom, json);
                            } else if (strEvent.equals("leave")) {
                                rtcAgent.mmsgHandler.onLeaveEvent(strFrom, json);
                            }
                            String strMsg = "Agent " + rtcAgent.mAgentId + " recv [" + strEvent + ", " + strSessId + ", " + finalDesc + "] from " + strFrom + " with agent " + senderAgentId;
                            RtcAgent.mListener.onLogInfo(strMsg, AppAnMath.DATACHANNEL_SEND_RECV_STATE_INFO);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                };
                RtcAgent.EXECUTOR.execute(task);
            }
        }
    }

    @Override
    public void send(int agentId, final String to, final String strEvent, final int sessionId, String strType, final JSONObject dataObj) {
        // Fields that don't depend on routing are set first; from, to, agentId and event are added
        // only once a data agent is chosen.
        JSONObject r = new JSONObject();
        try {
            r.put("sessionId", sessionId);
            r.put("type", strType);
            r.put("payload", dataObj);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        // A peer in any status other than CONNECTED counts as absent; if the peer is CONNECTED in
        // both data agents, agent 0 carries the message.
        Peer peer = dataRtcAgent0.peers.get(to);
        Peer peer1 = dataRtcAgent1.peers.get(to);
        DataRtcAgent dataRtcAgent = null;
        if (peer != null && peer.peerStatus.equals("CONNECTED")) {
            dataRtcAgent = dataRtcAgent0;
        } else if (peer1 != null && peer1.peerStatus.equals("CONNECTED")) {
            dataRtcAgent = dataRtcAgent1;
        }
        // r already holds the full type name, so the short code below changes only the two log
        // messages.
        String strTypeFuncName = strType.toLowerCase(Locale.US);
        if (strTypeFuncName.equals("init")) {
            strType = "i";
        } else if (strTypeFuncName.equals("restart")) {
            strType = "r";
        } else if (strTypeFuncName.equals("leave")) {
            strType = "l";
        } else if (strTypeFuncName.equals("candidate")) {
            strType = "d";
        } else if (strTypeFuncName.equals("offer")) {
            strType = "o";
        } else if (strTypeFuncName.equals("answer")) {
            strType = "a";
        } else if (strTypeFuncName.equals("pranswer")) {
            strType = "pa";
        }
            final String strMsg = "Agent " + agentId + " fails to send [" + strEvent + ", " + sessionId + ", " + strType + "] to " + to + " because no data channel available";
        final String strMsgSucc = "Agent " + agentId + " sends [" + strEvent + ", " + sessionId + ", " + strType + "] to " + to;
        // With no connected peer in either data agent the message is dropped and only an error log
        // is emitted; the caller gets no return value or exception.
        if (dataRtcAgent == null) {
            Log.d(TAG, "l1l111ll1111l.send : Data Signal Channel at " + localAddress + " has been stopped, no message can be sent.");
            RtcAgent.mListener.onLogInfo(strMsg, AppAnMath.DATACHANNEL_SEND_RECV_ERROR_INFO);
        } else {
            try {
                r.put("from", localAddress);
                r.put("to", to);
                r.put("agentId", agentId);
                r.put("event", strEvent);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The whole object travels as one JSON string to the address in to.
            dataRtcAgent.sendData(to, r.toString());
            RtcAgent.mListener.onLogInfo(strMsgSucc, AppAnMath.DATACHANNEL_SEND_RECV_STATE_INFO);
        }
    }

    @Override
    public Boolean isDebugEnabled() {
        return enableDbg;
    }

    @Override
    public void enableDebug(Boolean _enableDebug) {
        enableDbg = _enableDebug;
    }
}
