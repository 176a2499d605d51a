/*
 * Callback that receives a Bitmap together with the ImageView it belongs to.
 */
package com.zenbemex.util;

import android.graphics.Bitmap;
import android.widget.ImageView;

public interface ImgCallBack {
    void resultImgCall(ImageView view, Bitmap bt);
}
