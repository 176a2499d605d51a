package com.zenbemex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Shows the seven days of TimePickerActivity's pages, today first. A tap returns the day's page
 * index ("1" for today to "7") as the String extra "result".
 */
public class CalendarActivity extends Activity {

	@SuppressLint("SimpleDateFormat")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calendar);
		SimpleDateFormat sDateFormat = new SimpleDateFormat("MM-dd");
		SimpleDateFormat wDateFormat = new SimpleDateFormat("EEEE");
		Calendar cal = Calendar.getInstance();
		List<String> days = new ArrayList<String>();
		for (int i = 0; i < 7; i++) {
			days.add(sDateFormat.format(cal.getTime()) + "\n" + wDateFormat.format(cal.getTime()));
			cal.add(Calendar.DAY_OF_YEAR, 1);
		}
		GridView grid = (GridView) findViewById(R.id.calendar_grid);
		grid.setAdapter(new ArrayAdapter<String>(this, R.layout.calendar_item, days));
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.putExtra("result", "" + (position + 1));
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
