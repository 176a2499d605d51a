/*
 * Screen size from a context's display metrics, and dp to pixels with the system density.
 */
package com.zenbemex.util;

import android.content.Context;
import android.content.res.Resources;

public class Utils {

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static int dpToPx(int dp) {
		// Adding 0.5 rounds: 3 dp at density 1.5 gives 4.5 + 0.5 = 5 px.
		return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
	}
}
