package com.belrenia.MultimediaAdapter;

import android.content.Context;

import com.belrenia.AnMath.R;

import java.io.InputStream;

/**
 * Gives the engine the platform's images.
 */
public class ImageMgrAndroid {
    protected Context mContext;

    public ImageMgrAndroid(Context context) {
        mContext = context;
    }

    /**
     * The picture a built app shows when no icon is chosen.
     */
    public InputStream openDefaultAppIcon() {
        return mContext.getResources().openRawResource(R.drawable.mfpapp_prog);
    }
}
