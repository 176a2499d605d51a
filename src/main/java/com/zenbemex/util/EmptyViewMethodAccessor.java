/*
 * Contract for views that accept an empty-state view through two setter methods.
 */
package com.zenbemex.util;

import android.view.View;

public interface EmptyViewMethodAccessor {
    void setEmptyViewInternal(View emptyView);

    void setEmptyView(View emptyView);
}
