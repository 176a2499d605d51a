/*
 * Shows a layout holding a WheelView and turns on the view's sound effects. The three column lists
 * are created empty and are not filled or passed to the wheel here.
 */
package com.zenbemex;

import android.app.Activity;
import android.os.Bundle;

import com.zenbemex.util.WheelView;

import java.util.ArrayList;

/***
 * wheel
 */
public class WheelViewActivity extends Activity {

	WheelView wheel;
	/**
	 * The column lists reuse the TextInfo type nested in WheelViewWeightActivity.
	 */
	ArrayList<WheelViewWeightActivity.TextInfo> firstColumn = new ArrayList<WheelViewWeightActivity.TextInfo>();
	ArrayList<WheelViewWeightActivity.TextInfo> secondColumn = new ArrayList<WheelViewWeightActivity.TextInfo>();
	ArrayList<WheelViewWeightActivity.TextInfo> thirdColumn = new ArrayList<WheelViewWeightActivity.TextInfo>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wheel_view);
		wheel = (WheelView) findViewById(R.id.wheel_weight);
		wheel.setSoundEffectsEnabled(true);//开启滚动音效
	}
	
	
}
