package com.zenbemex;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenbemex.entity.GlobalVal;
import com.zenbemex.entity.User;
import com.zenbemex.service.BookService;
import com.zenbemex.util.ImageLoader;
import com.zenbemex.util.ImageUtil;

import java.util.Calendar;

/**
 * The pet's profile. With type "mine" it is loaded from and saved to the server; with type
 * "book" it starts from the booking's pet_* extras and returns them to OnlineBookActivity.
 */
public class PetInfoActivity extends Activity {
	private final static int REQUEST_MODIFY = 1;
	private final static int REQUEST_PIC = 2;
	private TextView name_tv, species_tv, breed_tv, sex_tv, birthday_tv;
	private ImageView head_img;
	private String type;
	// species and sex hold the texts 汪星人/喵星人 and 公/母, "" when unset.
	private String name = "", species = "", breed = "", sex = "", birthday = "", mainpic = "";
	private Bitmap pic;
	private BookService bs = new BookService();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pet_info);
		name_tv = (TextView) findViewById(R.id.name_tv);
		species_tv = (TextView) findViewById(R.id.species_tv);
		breed_tv = (TextView) findViewById(R.id.breed_tv);
		sex_tv = (TextView) findViewById(R.id.sex_tv);
		birthday_tv = (TextView) findViewById(R.id.birthday_tv);
		head_img = (ImageView) findViewById(R.id.head_img);
		findViewById(R.id.name_layout).setOnClickListener(new ClickModify("昵称"));
		findViewById(R.id.species_layout).setOnClickListener(new ClickModify("种类"));
		findViewById(R.id.sex_layout).setOnClickListener(new ClickModify("性别"));
		findViewById(R.id.breed_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (species.equals("")) {
					Toast.makeText(PetInfoActivity.this, "请先选择种类", Toast.LENGTH_SHORT).show();
					return;
				}
				Intent intent = new Intent(PetInfoActivity.this, BreedActivity.class);
				intent.putExtra("value", breed);
				intent.putExtra("species", species);
				startActivityForResult(intent, REQUEST_MODIFY);
			}
		});
		findViewById(R.id.birthday_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Calendar c = Calendar.getInstance();
				if (!birthday.equals("")) {
					String[] ymd = birthday.split("-");
					c.set(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]) - 1, Integer.parseInt(ymd[2]));
				}
				new DatePickerDialog(PetInfoActivity.this, new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int month, int day) {
						birthday = String.format("%d-%02d-%02d", year, month + 1, day);
						showInfo();
					}
				}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
			}
		});
		findViewById(R.id.head_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_PIC);
			}
		});
		((Button) findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((Button) findViewById(R.id.save)).setOnClickListener(new ClickSave());

		type = getIntent().getStringExtra("type");
		if ("book".equals(type)) {
			// The booking keeps no picture, so the picture row is hidden.
			findViewById(R.id.head_layout).setVisibility(View.GONE);
			Intent intent = getIntent();
			name = intent.getStringExtra("pet_name");
			species = intent.getStringExtra("pet_species");
			breed = intent.getStringExtra("pet_breed");
			sex = intent.getStringExtra("pet_sex");
			birthday = intent.getStringExtra("pet_birthday");
			showInfo();
		} else {
			new GetDataTask().execute();
		}
	}

	private void showInfo() {
		name_tv.setText(name);
		species_tv.setText(species);
		breed_tv.setText(breed);
		sex_tv.setText(sex);
		birthday_tv.setText(birthday);
	}

	protected class ClickModify implements View.OnClickListener {
		private String key;

		ClickModify(String key) {
			this.key = key;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(PetInfoActivity.this, InfoModifyActivity.class);
			intent.putExtra("key", key);
			intent.putExtra("value", key.equals("昵称") ? name : key.equals("种类") ? species : sex);
			startActivityForResult(intent, REQUEST_MODIFY);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		if (requestCode == REQUEST_MODIFY) {
			String key = data.getStringExtra("key");
			String value = data.getCharSequenceExtra("value").toString();
			if (key.equals("昵称")) {
				name = value;
			} else if (key.equals("种类")) {
				// A breed belongs to one species, so it is cleared when the species changes.
				if (!value.equals(species)) {
					breed = "";
				}
				species = value;
			} else if (key.equals("性别")) {
				sex = value;
			} else if (key.equals("品种")) {
				breed = value;
			}
			showInfo();
		} else if (requestCode == REQUEST_PIC) {
			try {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = 4;
				pic = ImageUtil.getPicFromBytes(ImageUtil.readStream(
						getContentResolver().openInputStream(data.getData())), options);
				head_img.setImageBitmap(pic);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	protected class ClickSave implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (name.equals("") || species.equals("") || breed.equals("") || sex.equals("")
					|| birthday.equals("")) {
				Toast.makeText(PetInfoActivity.this, "请填写完整宠物信息", Toast.LENGTH_SHORT).show();
			} else if ("book".equals(type)) {
				Intent intent = new Intent();
				intent.putExtra("pet_name", name);
				intent.putExtra("pet_species", species);
				intent.putExtra("pet_breed", breed);
				intent.putExtra("pet_sex", sex);
				intent.putExtra("pet_birthday", birthday);
				intent.putExtra("info", name + "(" + species + "," + (sex.equals("公") ? "帅哥" : "美女")
						+ "," + breed + "," + OnlineBookActivity.getAgeStr(birthday) + ")");
				setResult(RESULT_OK, intent);
				finish();
			} else {
				new SaveTask().execute();
			}
		}
	}

	private class GetDataTask extends AsyncTask<Void, Void, User> {
		@Override
		protected User doInBackground(Void... params) {
			User user = null;
			try {
				user = bs.getUser(GlobalVal.getUserid(PetInfoActivity.this));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return user;
		}

		@Override
		protected void onPostExecute(User user) {
			if (user != null) {
				name = user.getUsername();
				species = user.getSpecies() == 1 ? "汪星人" : user.getSpecies() == 2 ? "喵星人" : "";
				breed = user.getBreed();
				sex = user.getSex() == 1 ? "公" : user.getSex() == 2 ? "母" : "";
				birthday = user.getBirthday();
				mainpic = user.getMainpic();
				if (!mainpic.equals("")) {
					ImageLoader.getInstance(PetInfoActivity.this, true).DisplayImage(
							BookService.basicURL + "/upload" + mainpic, head_img);
				}
				showInfo();
			}
		}
	}

	private class SaveTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			String result = null;
			try {
				result = bs.saveUser(GlobalVal.getUserid(PetInfoActivity.this), name,
						pic != null ? ImageUtil.Bitmap2StrByBase64(pic) : mainpic,
						species.equals("汪星人") ? "1" : "2", breed, sex.equals("公") ? "1" : "2", birthday);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (result != null && result.startsWith("{\"result\":true")) {
				Toast.makeText(PetInfoActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
				setResult(RESULT_OK);
				finish();
			} else {
				Toast.makeText(PetInfoActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
