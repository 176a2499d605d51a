/*
 * Invites friends by opening a share dialog built with ShareSDK's OnekeyShare, first as soon as
 * the screen is created and again each time the invite image is tapped. Part of the hint text is
 * colored, and the action bar's up button closes the screen.
 */
package com.zenbemex;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.zenbemex.entity.GlobalVal;

public class InviteFriendsActivity extends BaseActivity {

	private TextView textHint;
	private ImageView iv_invite;
	private Button back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite_friends);
		textHint = (TextView) findViewById(R.id.invite_text_hint);
		iv_invite = (ImageView) findViewById(R.id.iv_invite);
		SpannableString styledString = new SpannableString(getString(R.string.invite_friends_text_hint));
		// Colors characters 19 and 20 of the hint string, since the end index 21 is exclusive; the
		// range assumes the string is at least 21 characters long.
		styledString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.yellow_text)), 19, 21, 0);
		textHint.setText(styledString);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		iv_invite.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showShare();
			}
		});
		showShare();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_invite_friends, menu);
		return true;
	}
	
	protected class ClickBack implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			finish();
		}
		
	}
	
	/**
	 * Initializes the SDK on each call, then configures a new dialog with a title, text, image and
	 * a link carrying the current user id from GlobalVal. Single sign-on is disabled for
	 * authorization.
	 */
	private void showShare() {
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();

		// 关闭sso授权
		oks.disableSSOWhenAuthorize();

		// title标题
		oks.setTitle("COMING宠物管家省钱又好用，邀您一起来！");
		// text是分享文本
		oks.setText("这是给新伙伴的大礼，快来领取吧~");
		// imageUrl是图片的网络路径
		 oks.setImageUrl("http://www.app-host.example//upload/out/android/120-120.png");
		
		// url是分享链接
		oks.setUrl("http://www.app-host.example/pet/user/share2Friend.app?userid=" + GlobalVal.getUserid(this));

		// 启动分享GUI
		oks.show(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isOk = true;
		// The home id is the action bar's up button, enabled in onCreate; other items fall back to
		// the base handling.
		if (item.getItemId() == android.R.id.home) {
			finish();
		} else {
			isOk = super.onOptionsItemSelected(item);
		}
		return isOk;
	}

}
