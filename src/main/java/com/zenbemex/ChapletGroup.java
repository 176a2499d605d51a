package com.zenbemex;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zenbemex.util.IOUtil;

import java.io.IOException;

/**
 * First tab: shows ChapletDataActivity when a collar is bound, else ChapletIndexActivity.
 */
public class ChapletGroup extends ActivityGroup {

	/** The live group, for children that replace the shown screen. */
	public static ChapletGroup BROWSE_GROUP;

	/** A child started for a result through this group gets the result here. */
	public interface OnTabActivityResultListener {
		void onTabActivityResult(int requestCode, int resultCode, Intent data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BROWSE_GROUP = this;
	}

	@Override
	protected void onResume() {
		super.onResume();
		String clid = "";
		try {
			clid = new IOUtil(this).getBinding();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The same id as the children use: the shown screen is kept while its class fits the
		// binding, and replaced when it does not.
		Intent intent = new Intent(this, clid.equals("") ? ChapletIndexActivity.class
				: ChapletDataActivity.class);
		replaceContentView(getLocalActivityManager().startActivity("", intent).getDecorView());
	}

	public void replaceContentView(View view) {
		setContentView(view);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Activity child = getLocalActivityManager().getCurrentActivity();
		if (child instanceof OnTabActivityResultListener) {
			((OnTabActivityResultListener) child).onTabActivityResult(requestCode, resultCode, data);
		}
	}
}
