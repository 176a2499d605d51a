// Stand-in for the Alipay SDK (com.alipay.sdk.app.PayTask), a billing service that can't be had: it always
// answers "unpaid". Its own plain API, not the maker's; a test may change the answer with a Robolectric shadow.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo) {
		return "unpaid";
	}
}
