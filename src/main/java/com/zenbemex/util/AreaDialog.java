package com.zenbemex.util;

import android.content.Context;
import android.view.View;

/**
 * The area picker dialog; it shows the given view like DeleteDialog.
 */
public class AreaDialog extends DeleteDialog {

    public AreaDialog(Context context, int width, int height, View layout, int style) {
        super(context, width, height, layout, style);
    }
}
