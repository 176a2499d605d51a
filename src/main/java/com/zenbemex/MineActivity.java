/*
 * Profile tab that shows the user's avatar, nickname, breed and gender. On each resume it shows or
 * hides the header fields depending on whether GlobalVal's user id is empty. If the network is
 * available, GetDataTask then loads the User through BookService in the background and fills the
 * header, using placeholder text for empty fields. Every row's click listener follows the same
 * rule: with an empty user id it opens NewLoginActivity, otherwise it opens that row's own screen,
 * always with FLAG_ACTIVITY_SINGLE_TOP.
 */
package com.zenbemex;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenbemex.entity.GlobalVal;
import com.zenbemex.entity.User;
import com.zenbemex.service.BookService;
import com.zenbemex.util.HttpUtil;
import com.zenbemex.util.ImageLoader;
import com.zenbemex.util.RoundImageView;

public class MineActivity extends Activity {
	private RoundImageView head_img;
	private RelativeLayout settings_layout, my_wallet_layout,
			my_discount_layout, recent_browse_layout, wait_to_comment_layout,
			info_layout,my_book_layout;
	private TextView name, type,click_to_on;
	private ImageView gender;
	/**
	 * Also supplies basicURL, which is used to build the avatar address.
	 */
	private BookService bs = new BookService();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine);
		head_img = (RoundImageView) findViewById(R.id.head_img);
		settings_layout = (RelativeLayout) findViewById(R.id.settings_layout);
		my_wallet_layout = (RelativeLayout) findViewById(R.id.my_wallet_layout);
		my_discount_layout = (RelativeLayout) findViewById(R.id.my_discount_layout);
		recent_browse_layout = (RelativeLayout) findViewById(R.id.recent_browse_layout);
		wait_to_comment_layout = (RelativeLayout) findViewById(R.id.wait_to_comment_layout);
		info_layout = (RelativeLayout) findViewById(R.id.info_layout);
		my_book_layout = (RelativeLayout) findViewById(R.id.my_book_layout);
		name = (TextView) findViewById(R.id.name);
		type = (TextView) findViewById(R.id.type);
		click_to_on = (TextView) findViewById(R.id.click_to_on);
		gender = (ImageView) findViewById(R.id.gender);
		settings_layout.setOnClickListener(new ClickSettings());
		my_wallet_layout.setOnClickListener(new ClickWallet());
		recent_browse_layout.setOnClickListener(new ClickRecentBrowse());
		wait_to_comment_layout.setOnClickListener(new ClickWaitToComment());
		info_layout.setOnClickListener(new ClickInfo());
		my_book_layout.setOnClickListener(new ClickMyBook());
		my_discount_layout.setOnClickListener(new ClickDiscount());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the header updates after returning from login. The default
		// avatar is only reset in the logged-out branch.
		if (!GlobalVal.getUserid(this).equals("")) {
			click_to_on.setVisibility(View.GONE);
			name.setVisibility(View.VISIBLE);
			type.setVisibility(View.VISIBLE);
			gender.setVisibility(View.VISIBLE);
		} else {
			click_to_on.setVisibility(View.VISIBLE);
			name.setVisibility(View.INVISIBLE);
			type.setVisibility(View.INVISIBLE);
			gender.setVisibility(View.INVISIBLE);
			head_img.setImageResource(R.drawable.default_head);
		}
		// The fetch also runs when no user is logged in, passing the empty id.
		if (HttpUtil.isNetworkAvailable(this)) {
			new GetDataTask().execute();
		} else {
			Toast.makeText(this, "网络不可用", Toast.LENGTH_SHORT).show();
		}
	}

	private class GetDataTask extends AsyncTask<Void, Void, User> {
		@Override
		protected User doInBackground(Void... params) {
			// Left null when getUser throws, and onPostExecute then changes nothing, so the header
			// keeps its earlier content.
			User user = null;
			try {
				user = bs.getUser(GlobalVal.getUserid(MineActivity.this));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return user;
		}

		@Override
		protected void onPostExecute(User user) {
			// A null mainpic skips every field, not only the avatar.
			if (user != null && user.getMainpic() != null) {
				if (!user.getMainpic().equals("")) {
					ImageLoader imgLoader = ImageLoader.getInstance(MineActivity.this, true);
					// The address is basicURL + "/upload" + mainpic with no separator added, so
					// mainpic must begin with one. For example, "/a.jpg" gives
					// basicURL/upload/a.jpg.
					imgLoader.DisplayImage(""
							+ bs.basicURL+"/upload" + user.getMainpic(), head_img);
				} else {
					head_img.setImageResource(R.drawable.default_head);
				}
				// equals is called on username and on breed, so both must be non-null when mainpic
				// is present.
				if (!user.getUsername().equals("")) {
					name.setText(user.getUsername());
				} else {
					name.setText("请设置昵称");
				}
				if (!user.getBreed().equals("")) {
					type.setText(user.getBreed());
				} else {
					type.setText("请设置品种");
				}
				// Sex 1 shows the male icon and 2 the female icon; any other value leaves the
				// gender image unchanged.
				if (user.getSex() == 1) {
					gender.setImageResource(R.drawable.male);
				}
				if (user.getSex() == 2) {
					gender.setImageResource(R.drawable.female);
				}
			}
		}
	}

	protected class ClickMyBook implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// An empty user id means logged out, so the row sends the user to NewLoginActivity
			// instead of the protected screen.
			if (GlobalVal.getUserid(MineActivity.this).equals("")) {
				Intent intent = new Intent(MineActivity.this,
						NewLoginActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			} else {
				Intent intent = new Intent(MineActivity.this,
						MyBookActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);

			}
		}
	}

	protected class ClickInfo implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (GlobalVal.getUserid(MineActivity.this).equals("")) {
				Intent intent = new Intent(MineActivity.this,
						NewLoginActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			} else {
				Intent intent = new Intent(MineActivity.this,
						PetInfoActivity.class);
				// The "type" extra set to "mine" is passed to PetInfoActivity.
				intent.putExtra("type", "mine");
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);

			}
		}
	}

	protected class ClickWaitToComment implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (GlobalVal.getUserid(MineActivity.this).equals("")) {
				Intent intent = new Intent(MineActivity.this,
						NewLoginActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			} else {
				Intent intent = new Intent(MineActivity.this,
						WaitToCommentActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);

			}
		}
	}

	protected class ClickRecentBrowse implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (GlobalVal.getUserid(MineActivity.this).equals("")) {
				Intent intent = new Intent(MineActivity.this,
						NewLoginActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			} else {
				Intent intent = new Intent(MineActivity.this,
						RecentBrowseActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);

			}
		}
	}

	protected class ClickWallet implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (GlobalVal.getUserid(MineActivity.this).equals("")) {
				Intent intent = new Intent(MineActivity.this,
						NewLoginActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			} else {
				Intent intent = new Intent(MineActivity.this,
						MyWalletActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);

			}
		}
	}

	protected class ClickSettings implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (GlobalVal.getUserid(MineActivity.this).equals("")) {
				Intent intent = new Intent(MineActivity.this,
						NewLoginActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			} else {
				Intent intent = new Intent(MineActivity.this,
						SettingsActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			}
		}
	}

	protected class ClickDiscount implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// This row, the discount entry, opens InviteFriendsActivity once the user is logged
			// in.
			if (GlobalVal.getUserid(MineActivity.this).equals("")) {
				Intent intent = new Intent(MineActivity.this,
						NewLoginActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			} else {
				Intent intent = new Intent(MineActivity.this,
						InviteFriendsActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			}

		}
	}

}
