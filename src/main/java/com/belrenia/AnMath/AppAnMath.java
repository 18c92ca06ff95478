/*
 * Sets up the application at launch by creating a PlatformHWManager over an asset-backed file
 * manager, storing it in FuncEvaluator, and then loading the predefined libraries. The class also
 * offers static helpers: the application context, a lazily created shared l1l111lll1111, a
 * tutorial launcher that picks a page by locale, and a dialog builder. Its l1l1111ll111l callbacks
 * only write debug lines under TAG. getContext returns null until onCreate has run.
 */
package com.belrenia.AnMath;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.util.Log;

import androidx.multidex.MultiDexApplication;

import com.belrenia.AdvRtc.Peer;
import com.belrenia.AdvRtc.RtcAgent;
import com.belrenia.AdvRtc.l1l1111ll111l;
import com.belrenia.AdvRtc.l1l111lll1111;
import com.belrenia.JPlatformHW.PlatformHWManager;
import com.belrenia.Jfcalc.FuncEvaluator;
import com.belrenia.OSAdapter.MFP4AndroidFileMan;

import java.util.Locale;

import org.webrtc.MediaStream;

public class AppAnMath extends MultiDexApplication implements l1l1111ll111l {
    public static final String TAG = "New_AdvRtcapp_Debug";

    /**
     * Distinct integer codes from 1 to 7, one for each kind of information, so that callers can
     * tell them apart by value.
     */
    public static final int RTC_STATE_CHANGE_INFO = 1;
    public static final int EMAIL_SEND_ERROR_INFO = 2;
    public static final int EMAIL_FETCH_STALE_INFO = 3;
    public static final int EMAIL_FETCH_ERROR_INFO = 4;
    public static final int EMAIL_SEND_RECV_STATE_INFO = 5;
    public static final int DATACHANNEL_SEND_RECV_STATE_INFO = 6;
    public static final int DATACHANNEL_SEND_RECV_ERROR_INFO = 7;

    /**
     * Holds the application instance once onCreate has run, so static helpers can reach a context
     * without being passed one.
     */
    private static Context mContext;
    /**
     * Created on the first call to getl1l111lll1111 and reused after that.
     */
    private static l1l111lll1111 rtcAppClient = null;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
        // we should first initialize platform man
        AssetManager am = getAssets();
        MFP4AndroidFileMan fileMan = new MFP4AndroidFileMan(am);
        // The manager goes into a static field of FuncEvaluator, so any code that reads that field
        // sees this one instance.
        FuncEvaluator.msPlatformHWMgr = new PlatformHWManager(fileMan);
        fileMan.loadPredefLibs();
    }

    public static Context getContext() {
        return mContext;
    }

    static public l1l111lll1111 getl1l111lll1111() {
    	// The first call creates the instance, and later calls return the same object.
    	if (rtcAppClient == null) {
    		rtcAppClient = new l1l111lll1111();
    	}
    	return rtcAppClient;
    }

    // picks the tutorial page folder matching the current locale
    public static void showTutorial(Context context, String tutorialFileName)
    {
        Intent tutorialBoxIntent = new Intent(context, ActivityTutorialBoxOKOnly.class);
        Bundle b = new Bundle();
        Locale locale = Locale.getDefault();
        // Builds a language-country key. For example, a Hong Kong Chinese locale gives "zh-HK",
        // and a locale with no country gives "en-", which falls through to the English folder.
        String strLocaleName = String.format("%s-%s", locale.getLanguage(), locale.getCountry());
        if (strLocaleName.equals("zh-CN") || strLocaleName.equals("zh-SG")) {
            b.putString("Tutorial_File_Name", "file:///android_asset/" + "zh-CN" + "/" + tutorialFileName + ".html");
        } else if (strLocaleName.equals("zh-TW") || strLocaleName.equals("zh-HK")) {
            b.putString("Tutorial_File_Name", "file:///android_asset/" + "zh-TW" + "/" + tutorialFileName + ".html");
        } else {
            b.putString("Tutorial_File_Name", "file:///android_asset/" + "en" + "/" + tutorialFileName + ".html");
        }
        // The dialog title is always the localized help string, whatever tutorial is shown.
        b.putString("Tutorial_Title", context.getString(R.string.help));
        tutorialBoxIntent.putExtras(b);
        context.startActivity(tutorialBoxIntent);
    }

    /* implementations for l1l1111ll111l interface */
    @Override
    public void onReady2StartMmediaConnection(RtcAgent rtcAgent, String remoteAddress)
    {
        // Each callback in this group only logs the agent, peer and stream details it receives and
        // takes no other action.
        Log.d(TAG, "Default l1l1111ll111l onReady2StartMmediaConnection, Agent " + rtcAgent.mAgentId + " remoteAddress is " + remoteAddress);
    }

    @Override
    public void onLocalStream(MediaStream localMS) {
        Log.d(TAG, "Default l1l1111ll111l onLocalStream, localStream label is " + localMS.label());
    }

    @Override
    public void onAddRemoteStream(RtcAgent rtcAgent, Peer remotePeer, MediaStream remoteMS) {
        Log.d(TAG, "Default l1l1111ll111l onAddRemoteStream, Agent "+ rtcAgent.mAgentId + " remote address " + remotePeer.remoteAddress + " session id " + remotePeer.currentSessionId + " remoteStream label is " + remoteMS.label());
    }

    @Override
    public void onRemoveRemoteStream(RtcAgent rtcAgent, Peer peer, MediaStream remoteMS) {
        Log.d(TAG, "Default l1l1111ll111l onRemoveRemoteStream, Agent "+ rtcAgent.mAgentId + " remote address " + peer.remoteAddress + " session id " + peer.currentSessionId + " remoteStream label is " + remoteMS.label());
    }

    @Override
    public void onStatusChanged(RtcAgent rtcAgent, Peer peer, String status) {
        Log.d(TAG, "Default l1l1111ll111l onStatusChanged, Agent " + rtcAgent.mAgentId + " remote address " + peer.remoteAddress + " session id " + peer.currentSessionId + " new status " + status);
    }

    @Override
    public void onReceivedData(RtcAgent rtcAgent, Peer peer, String data) {
        Log.d(TAG, "Default l1l1111ll111l onReceivedData, agent id is " + rtcAgent.mAgentId + " remote address " + peer.remoteAddress + " session id " + peer.currentSessionId + " command is " + data);
    }

    @Override
    public void onLogInfo(String strLog, int priority) {
        Log.d(TAG, "onLogInfo " + priority + " : " + strLog);
    }

    public static void showMsgBox(Context context, String msgTitle, String strMessage,
                                  String strPositiveButtonText, DialogInterface.OnClickListener positiveButtonListener,
                                  String strMedianButtonText, DialogInterface.OnClickListener medianButtonListener,
                                  String strNegativeButtonText, DialogInterface.OnClickListener negativeButtonListener) {
        // A non-null context is cast to Activity, so callers must pass an Activity. No dialog is
        // shown once that activity is finishing.
        if (context == null || ((Activity)context).isFinishing()) {
            return;
        }
        // The positive button is always added. A null listener is replaced by a no-op, so pressing
        // the button just dismisses the dialog.
        if (positiveButtonListener == null) {
            positiveButtonListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    //do nothing
                }
            };
        }
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context).setPositiveButton(strPositiveButtonText, positiveButtonListener);
        // Unlike the positive button, the neutral and negative buttons appear only when both their
        // text and their listener are non-null.
        if (strMedianButtonText != null && medianButtonListener != null) {
            alertBuilder.setNeutralButton(strMedianButtonText, medianButtonListener);
        }
        if (strNegativeButtonText != null && negativeButtonListener != null) {
            alertBuilder.setNegativeButton(strNegativeButtonText, negativeButtonListener);
        }
        // The title and message are set last, and then the dialog is built and shown right away.
        alertBuilder.setTitle(msgTitle).setMessage(strMessage).create().show();
    }
}
