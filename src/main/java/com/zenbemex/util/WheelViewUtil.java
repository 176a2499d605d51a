package com.zenbemex.util;

import android.content.Context;
import android.util.TypedValue;

public class WheelViewUtil {

	/**
	 * The pixels that the given number of dp take on this screen.
	 */
	public static float pixelToDp(Context context, int dp) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				context.getResources().getDisplayMetrics());
	}
}
