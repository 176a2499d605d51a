// Stand-in for Baidu's autoupdate SDK (BDAutoUpdateSDK), which no registry serves: it never finds an update.
package com.baidu.autoupdatesdk;

import android.content.Context;

public class BDAutoUpdateSDK {
	public static void uiUpdateAction(Context context, UICheckUpdateCallback callback) {
		callback.onCheckComplete();
	}
}
