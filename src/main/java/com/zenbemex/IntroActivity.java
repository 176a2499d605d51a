package com.zenbemex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Launcher: shows the intro pages on a first launch (until MainActivity stores first_time_login
 * false), then opens MainActivity.
 */
public class IntroActivity extends Activity {

	private static final int[] COLORS = { R.color.themeself, R.color.powderblue, R.color.yellow_text };
	private static final String[] CAPTIONS = { "预约附近的宠物医院", "挂件守护爱宠健康", "随时找到你的爱宠" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!getSharedPreferences(getString(R.string.preference_file_key), MODE_PRIVATE)
				.getBoolean(getString(R.string.first_time_login), true)) {
			openMain();
			return;
		}
		setContentView(R.layout.intro);
		ViewPager pager = (ViewPager) findViewById(R.id.intro_pager);
		List<View> views = new ArrayList<View>();
		for (int i = 0; i < COLORS.length; i++) {
			View page = getLayoutInflater().inflate(R.layout.intro_page, pager, false);
			((ImageView) page.findViewById(R.id.intro_image)).setImageResource(COLORS[i]);
			((TextView) page.findViewById(R.id.intro_caption)).setText(CAPTIONS[i]);
			views.add(page);
		}
		View start = views.get(views.size() - 1).findViewById(R.id.intro_start);
		start.setVisibility(View.VISIBLE);
		start.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openMain();
			}
		});
		pager.setAdapter(new ImagePagerAdapter(views));
	}

	private void openMain() {
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}

	/**
	 * Pages a fixed list of views, one per page.
	 */
	public static class ImagePagerAdapter extends PagerAdapter {
		private List<View> views;

		public ImagePagerAdapter(List<View> views) {
			this.views = views;
		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(views.get(position));
			return views.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
