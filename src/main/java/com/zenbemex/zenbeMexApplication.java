/*
 * Sets up Fresco when the application starts and keeps the application context in a static field
 * for getContext. The field is filled only in onCreate, so getContext returns null if it is called
 * before the application has been created.
 */
package com.zenbemex;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImageTranscoderType;
import com.facebook.imagepipeline.core.MemoryChunkType;

public class zenbeMexApplication extends Application{

    private static Context mContext;
    private static final String TAG = "zenbeMexApplication";

    @Override
    public void onCreate() {
        Context context=getApplicationContext();
        // Java heap buffers and the Java transcoder, so pictures load where Fresco's native
        // libraries can't.
        Fresco.initialize(context, ImagePipelineConfig.newBuilder(context)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER).build());
        // Saved in a static field so code without a Context of its own can reach it through
        // getContext.
        mContext = getApplicationContext();
        if (mContext == null) {
            Log.d(TAG, "onCreate() called with context==null");
        }
        super.onCreate();
    }

    /**
     * Returns null until onCreate has run.
     */
    public static Context getContext() {
        return mContext;
    }
}
