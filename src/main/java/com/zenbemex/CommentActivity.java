package com.zenbemex;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zenbemex.entity.GlobalVal;
import com.zenbemex.service.BookService;
import com.zenbemex.util.ImageUtil;

/**
 * Comment on a finished booking: text, four scores and up to three pictures.
 */
public class CommentActivity extends Activity {
	private String hpid, rsid;
	private EditText content;
	private RatingBar score, time_score, skill_score, service_score;
	private ImageView[] imgs = new ImageView[3];
	private Bitmap[] bitmap = new Bitmap[3];
	private BookService bs = new BookService();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment);
		Intent intent = getIntent();
		hpid = intent.getStringExtra("hpid");
		rsid = intent.getStringExtra("rsid");
		((TextView) findViewById(R.id.hpname)).setText(intent.getStringExtra("hpname"));
		content = (EditText) findViewById(R.id.content);
		score = (RatingBar) findViewById(R.id.score);
		time_score = (RatingBar) findViewById(R.id.time_score);
		skill_score = (RatingBar) findViewById(R.id.skill_score);
		service_score = (RatingBar) findViewById(R.id.service_score);
		imgs[0] = (ImageView) findViewById(R.id.comment_img1);
		imgs[1] = (ImageView) findViewById(R.id.comment_img2);
		imgs[2] = (ImageView) findViewById(R.id.comment_img3);
		for (int i = 0; i < 3; i++) {
			final int slot = i;
			imgs[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The request code is the picture slot.
					startActivityForResult(new Intent(Intent.ACTION_PICK,
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI), slot);
				}
			});
		}
		((Button) findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((Button) findViewById(R.id.btn_submit)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (content.getText().toString().trim().length() == 0) {
					Toast.makeText(CommentActivity.this, "请输入评价内容", Toast.LENGTH_SHORT).show();
				} else {
					new SaveTask().execute();
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && data != null && requestCode < 3) {
			try {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = 4;
				bitmap[requestCode] = ImageUtil.getPicFromBytes(ImageUtil.readStream(
						getContentResolver().openInputStream(data.getData())), options);
				imgs[requestCode].setImageBitmap(bitmap[requestCode]);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private class SaveTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			String result = null;
			try {
				result = bs.saveComment(rsid, hpid, GlobalVal.getUserid(CommentActivity.this),
						content.getText().toString(), (int) score.getRating() + "",
						(int) time_score.getRating() + "", (int) skill_score.getRating() + "",
						(int) service_score.getRating() + "", ImageUtil.Bitmap2StrByBase64(bitmap[0]),
						ImageUtil.Bitmap2StrByBase64(bitmap[1]), ImageUtil.Bitmap2StrByBase64(bitmap[2]));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (result != null && result.startsWith("{\"result\":true")) {
				Toast.makeText(CommentActivity.this, "评论成功", Toast.LENGTH_SHORT).show();
				setResult(RESULT_OK);
				finish();
			} else {
				Toast.makeText(CommentActivity.this, "评论失败", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
