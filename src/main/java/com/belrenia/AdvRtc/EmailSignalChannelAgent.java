/*
 * Carries the data agents' signals by e-mail. send builds a JSON body and hands it to a one-thread
 * sender that mails it over SMTP. A background thread started by start polls the IMAP inbox every
 * FETCH_INTERVAL_MILLIS. Each mail whose subject equals SUBJECT is read, flagged deleted and
 * passed to receive, which parses it, drops it if malformed or older than STALE_MILLIS, and queues
 * it on RtcAgent.EXECUTOR for each agent whose id differs from the sender's. The constructor makes
 * this object each agent's signal channel, so the agents' sendControlMessage lands in send.
 */
package com.belrenia.AdvRtc;

import android.content.Context;

import com.belrenia.AnMath.AppAnMath;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jakarta.mail.Authenticator;
import jakarta.mail.Flags;
import jakarta.mail.Folder;
import jakarta.mail.Message;
import jakarta.mail.MessagingException;
import jakarta.mail.PasswordAuthentication;
import jakarta.mail.Session;
import jakarta.mail.Store;
import jakarta.mail.Transport;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeMessage;

/**
 * The data agents' signal channel: each signal goes as a mail to the remote address over SMTP,
 * and the account's signal mails are fetched over IMAP, handed to the agents and deleted. A mail
 * older than STALE_MILLIS, or one that cannot be read, is reported and dropped.
 */
public class EmailSignalChannelAgent implements SignalChannelAgent {
    public static final String SUBJECT = "AdvRtc signal";
    /**
     * A signal whose time field lags the local clock by more than 60000 ms is dropped in receive;
     * the time comes from the sending device's clock, so the age also includes any difference
     * between the two clocks.
     */
    public static final long STALE_MILLIS = 60000L;
    /**
     * Pause between the end of one fetch and the start of the next; a fetch taking 3 s plus this 1
     * s pause gives one poll about every 4 s.
     */
    public static final long FETCH_INTERVAL_MILLIS = 1000L;
    private final DataRtcAgent[] dataRtcAgents;
    /**
     * One thread sends every mail, so signals leave in the order send was called, and the caller
     * only queues the work instead of waiting on the SMTP server.
     */
    private final ExecutorService sender = Executors.newSingleThreadExecutor();
    /**
     * The running poll thread; the loop continues only while it is still this field's value, so
     * clearing the field in stop ends the loop at its next check.
     */
    private volatile Thread fetchThread = null;
    /**
     * Set while a screen hears the signals; while it is false, an incoming init also asks
     * EmailSignalService for a notification.
     */
    private volatile boolean clientRegistered = false;
    private Boolean enableDbg = false;

    /**
     * Keeps the given array as it is and makes this object each agent's msignalChannelAgent;
     * receive walks this same array for every incoming signal.
     */
    public EmailSignalChannelAgent(DataRtcAgent[] agents) {
        dataRtcAgents = agents;
        for (DataRtcAgent agent : agents) {
            agent.msignalChannelAgent = this;
        }
    }

    /**
     * Builds a new mail session from the current settings on each call, so a changed host, port,
     * address or password applies to the next send or fetch without a restart. SMTP and IMAP both
     * ask for STARTTLS and give up connecting after 10000 ms.
     */
    private static Session session() {
        Properties props = new Properties();
        props.put("mail.smtp.host", l1l111lll1111.getSmtpHost());
        // Properties values are strings, so the int port is concatenated into one; 587 becomes
        // "587".
        props.put("mail.smtp.port", "" + l1l111lll1111.getSmtpPort());
        props.put("mail.smtp.auth", "true");
        props.put("mail.smtp.starttls.enable", "true");
        props.put("mail.imap.starttls.enable", "true");
        props.put("mail.smtp.connectiontimeout", "10000");
        props.put("mail.imap.connectiontimeout", "10000");
        return Session.getInstance(props, new Authenticator() {
            @Override
            protected PasswordAuthentication getPasswordAuthentication() {
                return new PasswordAuthentication(l1l111lll1111.getLocalAddress(), l1l111lll1111.getEmailPassword());
            }
        });
    }

    @Override
    public synchronized void start(Context context, Boolean enableDebug) {
        enableDbg = enableDebug;
        // A second call while polling only updates the debug flag above; the existing thread keeps
        // running.
        if (fetchThread != null) {
            return;
        }
        fetchThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Comparing against the field means that after a stop, or a stop followed by a new
                // start, the old thread sees null or a different thread and leaves the loop.
                while (Thread.currentThread() == fetchThread) {
                    fetch();
                    try {
                        Thread.sleep(FETCH_INTERVAL_MILLIS);
                    } catch (InterruptedException e) {
                        // stop interrupts the thread, so returning here ends it without waiting
                        // for the next check.
                        return;
                    }
                }
            }
        });
        fetchThread.start();
    }

    @Override
    public synchronized void stop() {
        // The field is cleared before the interrupt, so the thread exits either at the sleep or at
        // the loop check, whichever it reaches first.
        Thread thread = fetchThread;
        fetchThread = null;
        if (thread != null) {
            thread.interrupt();
        }
    }

    @Override
    public Boolean isStarted() {
        return fetchThread != null;
    }

    /** A screen now hears the incoming signals, so the service need not open one. */
    public void registerClient() {
        clientRegistered = true;
    }

    public void unregisterClient() {
        clientRegistered = false;
    }

    @Override
    public void send(final int agentId, final String to, final String strEvent, final int sessionId, final String strType, JSONObject dataObj) {
        final JSONObject json = new JSONObject();
        try {
            json.put("sessionId", sessionId).put("type", strType).put("payload", dataObj).put("from", l1l111lll1111.getLocalAddress())
                    .put("to", to).put("agentId", agentId).put("event", strEvent).put("time", System.currentTimeMillis());
        } catch (JSONException e) {
            // If a put fails, the chain stops and the mail goes out with only the earlier fields;
            // receive then drops it as malformed if a field it needs is absent.
            e.printStackTrace();
        }
        sender.execute(new Runnable() {
            @Override
            public void run() {
                String strSignal = "[" + strEvent + ", " + sessionId + ", " + strType + "] to " + to;
                try {
                    // Transport.send connects, authenticates, sends and closes in one call.
                    MimeMessage message = new MimeMessage(session());
                    message.setFrom(new InternetAddress(l1l111lll1111.getLocalAddress()));
                    // parse accepts a comma-separated list, so a to holding several addresses
                    // mails each of them; a malformed address throws AddressException, a
                    // MessagingException, which is logged below.
                    message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to));
                    message.setSubject(SUBJECT);
                    message.setText(json.toString());
                    Transport.send(message);
                    RtcAgent.mListener.onLogInfo("Agent " + agentId + " sends " + strSignal + " by email", AppAnMath.EMAIL_SEND_RECV_STATE_INFO);
                } catch (MessagingException e) {
                    // A failed mail is only logged and never retried, so the remote never receives
                    // that signal.
                    RtcAgent.mListener.onLogInfo("Agent " + agentId + " fails to send " + strSignal + " by email : " + e, AppAnMath.EMAIL_SEND_ERROR_INFO);
                }
            }
        });
    }

    /**
     * Opens a new IMAP connection on every poll and reads the whole INBOX. close(true) expunges
     * the mails flagged deleted in the loop, removing them from the server.
     */
    private void fetch() {
        try {
            Store store = session().getStore("imap");
            store.connect(l1l111lll1111.getImapHost(), l1l111lll1111.getImapPort(), l1l111lll1111.getLocalAddress(), l1l111lll1111.getEmailPassword());
            try {
                Folder inbox = store.getFolder("INBOX");
                inbox.open(Folder.READ_WRITE);
                for (Message message : inbox.getMessages()) {
                    // Only mails whose subject is exactly SUBJECT are taken; all other mail in the
                    // inbox is left untouched.
                    if (SUBJECT.equals(message.getSubject())) {
                        // For a plain-text mail, such as send writes, getContent returns a String,
                        // which receive trims and parses.
                        String strBody = message.getContent().toString();
                        message.setFlag(Flags.Flag.DELETED, true);
                        receive(strBody);
                    }
                }
                inbox.close(true);
            } finally {
                store.close();
            }
        } catch (Exception e) {
            // Any failure, from connecting to reading a body, is logged and ends this poll; the
            // thread tries again after the pause.
            RtcAgent.mListener.onLogInfo("Fails to fetch signal emails : " + e, AppAnMath.EMAIL_FETCH_ERROR_INFO);
        }
    }

    /**
     * The body must carry from, event, type, agentId, sessionId and time. A missing or mistyped
     * field throws JSONException, and the whole signal is dropped.
     */
    private void receive(String strBody) {
        final JSONObject json;
        final String strFrom, strEvent, strType;
        final int nSenderAgentId;
        String strSignal;
        try {
            json = new JSONObject(strBody.trim());
            strFrom = json.getString("from");
            strEvent = json.getString("event");
            strType = json.getString("type");
            nSenderAgentId = json.getInt("agentId");
            strSignal = "[" + strEvent + ", " + json.getInt("sessionId") + ", " + strType + "] from " + strFrom;
            // With time 1000 and now 62000 the age is 61000, which is over 60000, so the signal is
            // dropped; an age of exactly 60000 still passes.
            if (System.currentTimeMillis() - json.getLong("time") > STALE_MILLIS) {
                RtcAgent.mListener.onLogInfo("Drops stale signal " + strSignal, AppAnMath.EMAIL_FETCH_STALE_INFO);
                return;
            }
        } catch (JSONException e) {
            RtcAgent.mListener.onLogInfo("Drops malformed signal email : " + e.getMessage(), AppAnMath.EMAIL_FETCH_STALE_INFO);
            return;
        }
        RtcAgent.mListener.onLogInfo("Receives " + strSignal + " by email", AppAnMath.EMAIL_SEND_RECV_STATE_INFO);
        // Only an init signal offers a notification, and only while no screen is registered; the
        // signal still goes to the agents below.
        if (!clientRegistered && strEvent.equals("signal") && strType.equals("init")) {
            EmailSignalService.onIncomingInit(strFrom);
        }
        for (final DataRtcAgent agent : dataRtcAgents) {
            // The agent whose id equals the sender's agentId is skipped, so with agents 0 and 1 a
            // signal from remote agent 1 reaches only local agent 0, and one from remote agent 0
            // reaches only local agent 1.
            if (nSenderAgentId != agent.mAgentId) {
                // Handling runs on the shared one-thread RtcAgent.EXECUTOR, so the agents apply
                // signals one at a time, in fetch order.
                RtcAgent.EXECUTOR.execute(new Runnable() {
                    @Override
                    public void run() {
                        if (strEvent.equals("signal")) {
                            agent.mmsgHandler.onMessageEvent(strFrom, json);
                        } else if (strEvent.equals("leave")) {
                            agent.mmsgHandler.onLeaveEvent(strFrom, json);
                        }
                    }
                });
            }
        }
    }

    @Override
    public Boolean isDebugEnabled() {
        return enableDbg;
    }

    @Override
    public void enableDebug(Boolean enableDebug) {
        enableDbg = enableDebug;
    }
}
