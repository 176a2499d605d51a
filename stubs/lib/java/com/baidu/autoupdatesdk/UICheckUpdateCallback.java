// Stand-in for Baidu's autoupdate SDK (UICheckUpdateCallback), which no registry serves.
package com.baidu.autoupdatesdk;

public interface UICheckUpdateCallback {
	void onCheckComplete();
}
