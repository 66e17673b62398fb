/*
 * Collects a display name, gender, optional birthday and optional avatar, then submits them. The
 * launching intent sets the mode: the "from" extra picks which password and back controls appear,
 * and the "phoneNumber" extra decides on submit whether a profile form (no phone) or a full
 * registration with password (phone present) is sent. Avatar selection is a round trip through
 * onActivityResult: request 20 returns the picked file and at once starts a crop that answers on
 * request 21, and mAvatarPath carries the file between the two steps. The birthday button opens a
 * managed date dialog seeded from mYear, mMonth and mDay.
 */
package com.taobao.hupan.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.obrilia.android.activity.BaseActivity;
import com.obrilia.android.image.ImageUtil;
import com.obrilia.android.image.ImageViewEx;
import com.taobao.hupan.R;
import com.taobao.hupan.logtrack.HupanUserLogTrack;

import java.io.File;
import java.io.FileNotFoundException;

import unnamed.DataDirectory;
import unnamed.DateSetCallback;
import unnamed.FileUtils;
import unnamed.ImageChooser;
import unnamed.ImagePickerHelper;
import unnamed.RegisterCallback;
import unnamed.RegisterInfoCallback;
import unnamed.RequestParams;

public class RegisterInfoActivity extends BaseActivity implements
		View.OnClickListener, RadioGroup.OnCheckedChangeListener {
	/**
	 * Phone number from the launching intent; empty or null selects the profile-only submit
	 * branch, otherwise a password is required and sent with it.
	 */
	public String mPhoneNum;
	/**
	 * Local file of the current avatar; the crop step deletes and replaces it, and null means no
	 * avatar is uploaded.
	 */
	public String mAvatarPath;
	/**
	 * Localized label of the checked gender radio, sent as-is in the gender parameter; submit is
	 * refused while it is empty.
	 */
	public String mStrGender;
	public String mStrName;
	public String mStrBirthday;
	private RadioGroup radioGroup;

	/**
	 * Values of the intent's "from" extra; any other value, including the default 0, makes
	 * onCreate finish at once.
	 */
	public static final int FROM_PHONE = 2;
	public static final int FROM_MAIL = 1;
	public static final int FROM_THIRD = 3;

	private Button mEntryBtn;
	private ImageButton mBack;

	private EditText mUserName;
	private EditText mPassword;

	private RelativeLayout mAvatarLayout;
	private ImageViewEx mAvatarImage;

	public ProgressDialog mProgressDialog;

	public Button mBirthday;

	public static final int DATE_DIALOG_ID = 1;

	/**
	 * DatePickerDialog months are zero-based, so the starting date is 1 January 1980.
	 */
	public int mYear = 1980;
	public int mMonth = 0;
	public int mDay = 1;
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DateSetCallback(this);

	/**
	 * Must run after setContentView and before onCreate touches mPassword or mUserName; the back
	 * button is wired only in the FROM_PHONE case.
	 */
	private void initView() {
		mEntryBtn = (Button) findViewById(R.id.entry_btn);
		mEntryBtn.setOnClickListener(this);
		mAvatarImage = (ImageViewEx) findViewById(R.id.avatar_image);
		mAvatarLayout = (RelativeLayout) findViewById(R.id.avatar_layout);
		mAvatarLayout.setOnClickListener(this);

		radioGroup = (RadioGroup) findViewById(R.id.gender_group);
		radioGroup.setOnCheckedChangeListener(this);

		mUserName = (EditText) findViewById(R.id.register_name);
		mPassword = (EditText) findViewById(R.id.register_password);
		mBirthday = (Button) findViewById(R.id.register_birthday_btn);
		mBirthday.setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick keeps the current avatar. A cancelled crop of a taken photo drops that
		// photo. In both cases super.onActivityResult is not reached.
		if (resultCode == RESULT_CANCELED) {
			if (requestCode == 21 && !TextUtils.isEmpty(mAvatarPath)
					&& mAvatarPath.equals(ImagePickerHelper.getInstance().getSelectedPath())) {
				FileUtils.deleteFileSafely(mAvatarPath);
				mAvatarPath = null;
			}
			return;
		}
		switch (requestCode) {
		case 20:
			// picked image: shrink it, then ask for a crop
			mAvatarPath = ImagePickerHelper.getInstance().getSelectedPath();
			// The orientation read here is passed to the compression call; only the path moves on
			// to the crop.
			int nRotate = ImageUtil.getOrientation(mAvatarPath, null, null);
			if (!TextUtils.isEmpty(mAvatarPath)) {
				// 1560 / 2 bounds both dimensions at 780 pixels.
				ImageUtil.compressFileAndRotateToBitmapThumb(mAvatarPath, 1560 / 2, 1560 / 2,
						nRotate);
			}
			// Asks for a square 1:1 crop of 340 by 340 whose result returns as request 21, with
			// mAvatarPath still pointing at the uncropped source.
			ImageChooser.cropImage(RegisterInfoActivity.this, 1, 1, 340, 340,
					21, mAvatarPath);
			break;
		case 21:
			// cropped image
			if (null == data) {
				return;
			}

			// Deletes the uncropped source from request 20, or an earlier avatar, before the crop
			// result replaces mAvatarPath.
			if (!TextUtils.isEmpty(mAvatarPath)) {
				FileUtils.deleteFileSafely(mAvatarPath);
				mAvatarPath = null;
			}

			final Uri originalUri = data.getData();
			// With no bitmap in the "data" extra, the image behind the returned Uri is compressed
			// to a file; otherwise the bitmap is written to a new .jpg and recycled.
			Bitmap cropImage = data.getParcelableExtra("data");
			if (null == cropImage) {
				mAvatarPath = ImageUtil.thumbnailCompress2File(this, originalUri);
				// A rejected path is deleted and cleared, and the method returns without showing
				// it or calling super.
				boolean checked = ImagePickerHelper.getInstance().checkImagePath(this,
						mAvatarPath);
				if (!checked) {
					new File(mAvatarPath).delete();
					mAvatarPath = null;
					return;
				}
            }else{
				mAvatarPath = DataDirectory.createFilePath(".jpg");
				ImageUtil.writeBitmap(mAvatarPath, cropImage);
				cropImage.recycle();
				boolean checked = ImagePickerHelper.getInstance().checkImagePath(this,
						mAvatarPath);
				if (!checked) {
					new File(mAvatarPath).delete();
					mAvatarPath = null;
					return;
				}
			}

			mAvatarImage.loadImage(mAvatarPath);
			break;
		}
		// Reached after a completed pick, a checked crop, or any other request code.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The empty body means the back key does nothing on this screen.
	 */
	@Override
	public void onBackPressed() {
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Any other id, including -1 from a cleared group, keeps the previous value.
		switch (checkedId) {
		case R.id.male_radio:
			mStrGender = getString(R.string.man);
			break;
		case R.id.female_radio:
			mStrGender = getString(R.string.women);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.avatar_layout:
			ImagePickerHelper.getInstance().showPickerWithCrop(
					RegisterInfoActivity.this, 1, 1, 340, 340,
					getString(R.string.choose_picture_dlg_title));
			break;
        case R.id.register_birthday_btn:
            showDialog(DATE_DIALOG_ID);
            break;
		case R.id.entry_btn:
			// Logged on every tap, before validation, so rejected attempts are counted too.
			HupanUserLogTrack.recordEvent(getString(R.string.LogStat_RegisterFinish), RegisterInfoActivity.this);
			String name = mUserName.getText().toString().trim();
			if (TextUtils.isEmpty(name)){
				Toast.makeText(this, getString(R.string.account_name_dont_empty), Toast.LENGTH_SHORT).show();
				break;
			}
			if (TextUtils.isEmpty(mStrGender)){
                Toast.makeText(this, getString(R.string.gender_name_dont_empty), Toast.LENGTH_SHORT).show();
				break;
			}

			// Without a phone number the form uses the keys "avatar", "name" and "PUT"; with one
			// it uses "image", "username", "phoneNum" and "password".
			if (TextUtils.isEmpty(mPhoneNum)) {
				RequestParams params = new RequestParams();
				if (!TextUtils.isEmpty(mStrGender)) {
					params.put("gender", mStrGender);
				}
				if (!TextUtils.isEmpty(mStrBirthday)) {
					params.put("birthday", mStrBirthday);
				}
				
				// needResize becomes true whenever an avatar path is set, which sends the form
				// with sendForm; without an avatar, execute is used.
				Boolean needResize = false;
				if (!TextUtils.isEmpty(mAvatarPath)) {
					try {
						needResize = true;
						params.put("avatar", new File(mAvatarPath));
					} catch (FileNotFoundException e) {
						params.remove("avatar");
						e.printStackTrace();
					}
				}

				params.put("name", name);
				params.put("PUT", "");
				if(needResize){
					new RegisterInfoCallback(this, this).sendForm(params);
				} else {
					new RegisterInfoCallback(this, this).execute(params);
				}
			} else {
				String psw = mPassword.getText().toString().trim();
				if (TextUtils.isEmpty(psw)){
    				Toast.makeText(this, getString(R.string.register_no_secret), Toast.LENGTH_SHORT).show();
    				break;
				}
				
				// Length is checked on the trimmed text: "abc12" (5 characters) is rejected,
				// "abc123" (6) passes, and 19 or more are rejected.
				if("".equals(psw) || (psw.trim().length() < 6) || (psw.trim().length() > 18)){
					Toast.makeText(this, getString(R.string.register_illegal_secret), Toast.LENGTH_SHORT).show();
					break;
				}
				
				RequestParams params = new RequestParams();
				if (!TextUtils.isEmpty(mStrGender)) {
					params.put("gender", mStrGender);
				}
				if (!TextUtils.isEmpty(mStrBirthday)) {
					params.put("birthday", mStrBirthday);
				}
				if (!TextUtils.isEmpty(mAvatarPath)) {
					try {
						params.put("image", new File(mAvatarPath));
					} catch (FileNotFoundException e) {
						params.remove("image");
						e.printStackTrace();
					}
				}
				params.put("username", name);
				params.put("phoneNum", mPhoneNum);
				params.put("password", psw);
				new RegisterCallback(this, this).sendForm(params);
			}
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.avatar_setting);
		initView();
		mPhoneNum = getIntent().getStringExtra("phoneNumber");
		// FROM_PHONE is the only mode that wires the back button; FROM_MAIL shows the password
		// field disabled with a fixed mask; FROM_THIRD changes no views.
		switch (getIntent().getIntExtra("from", 0)) {
		case FROM_PHONE:
			mPassword.setVisibility(View.VISIBLE);
			mBack = (ImageButton) findViewById(R.id.back_btn);
			mBack.setOnClickListener(this);
			mBack.setVisibility(View.VISIBLE);
			findViewById(R.id.register_password_des).setVisibility(View.VISIBLE);
			break;
		case FROM_MAIL:
			mPassword.setVisibility(View.VISIBLE);
			mPassword.setEnabled(false);
			mPassword.setText("******");
			findViewById(R.id.register_password_des).setVisibility(View.VISIBLE);
			break;
		case FROM_THIRD:
			break;
		default:
			// Returns before the name and avatar extras are applied.
			finish();
			return;
		}
		// A passed name fills the field, otherwise a hint is shown; a passed avatar path is only
		// displayed, not stored in mAvatarPath, so it is not uploaded unless a new one is picked.
		final String third_name = getIntent().getStringExtra("third_name");
		final String avatarpath = getIntent().getStringExtra("avatar");
		if (TextUtils.isEmpty(third_name)){
			mUserName.setHint(getString(R.string.write_name));
		}else{
			mUserName.setText(third_name);
		}
		if (!TextUtils.isEmpty(avatarpath)){
		mAvatarImage.loadImage(avatarpath);
		}
	}

	/**
	 * showDialog calls this once per id and reuses the dialog afterwards, so the date is refreshed
	 * in onPrepareDialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DATE_DIALOG_ID:
			return new DatePickerDialog(this, mDateSetListener, mYear, mMonth,
					mDay);
		}
		return null;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Runs before every show, resetting the picker to the current mYear, mMonth and mDay.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case DATE_DIALOG_ID:
			((DatePickerDialog) dialog).updateDate(mYear, mMonth, mDay);
			break;
		}
	}
}
