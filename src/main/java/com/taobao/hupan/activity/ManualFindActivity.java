/*
 * A screen for searching users by typed text. The search button hides the keyboard, JSON-escapes
 * and UTF-8 URL-encodes the input, and builds the R.string.url_search address. It hands that
 * address to ManualFindResultCallback with this activity, whose public list, adapter, progress bar
 * and not-found label that callback and ManualFindAdapter can reach. Tapping a row opens a home
 * page with request code 1; an OK result marks that row's user as a friend. A tiled background
 * bitmap is decoded on create and restart and recycled on stop.
 */
package com.taobao.hupan.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obrilia.android.activity.BaseActivity;
import com.taobao.hupan.R;
import com.taobao.hupan.core.HupanApplication;
import com.taobao.hupan.logtrack.HupanUserLogTrack;
import com.taobao.hupan.model.User;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import unnamed.ManualFindAdapter;
import unnamed.ManualFindResultCallback;
import unnamed.RequestParams;
import unnamed.TopicUtils;

/**
 * 手动查找用户页面
 * 
 */
public class ManualFindActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private Context mContext;
	private ImageView mBackBtn;

	private ViewGroup rootLayout;

	private Button mSearchBtn;
	private EditText mInputEdit;
	private ListView mListView;
	public ProgressBar mProgressBar;
	public TextView mNotFind;

	public List<User> mUserInfoList;

	private InputMethodManager mImm;

	public ManualFindAdapter mAdapter;

	private Bitmap bitmap;

	public int mPosition = -1;

	/**
	 * The current user's id, compared in onItemClick to choose between the visitor's page and the
	 * user's own page.
	 */
	public long mMyUserid;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.manual_find);
		mContext = this;
		// 背景
		rootLayout = (ViewGroup) findViewById(R.id.root_layout);
		loadBackgroud();

		mBackBtn = (ImageView) findViewById(R.id.back_btn);
		mBackBtn.setOnClickListener(this);

		mSearchBtn = (Button) findViewById(R.id.search_btn);
		mSearchBtn.setOnClickListener(this);

		mInputEdit = (EditText) findViewById(R.id.search_input);
		mProgressBar = (ProgressBar) findViewById(R.id.progressbar);
		mNotFind = (TextView) findViewById(R.id.friend_not_exist);

		mListView = (ListView) findViewById(R.id.listview);

		mUserInfoList = new ArrayList<User>();

		mAdapter = new ManualFindAdapter(this, this);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);

		mImm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

		mMyUserid = HupanApplication.getInstance().getCurrentUser().getUserId();

		mInputEdit.setFocusable(true);
	}

	/**
	 * Decodes only when no bitmap is held. Any decode failure, including errors such as running
	 * out of memory, is swallowed and leaves the default background.
	 */
	private void loadBackgroud() {
		if (bitmap == null) {
			try {
				bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.navigation_bg);
			} catch (Exception e) {

			} catch (Throwable e) {
			}
		}
		if (bitmap != null) {
			BitmapDrawable bd = new BitmapDrawable(bitmap);
			// Repeats the image on both axes so it fills the layout at any size.
			bd.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
			bd.setDither(true);
			rootLayout.setBackgroundDrawable(bd);
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			// Hides the keyboard before leaving, and before searching below.
			mImm.hideSoftInputFromWindow(mInputEdit.getWindowToken(), 0);
			backAction();
			break;
		case R.id.search_btn: {
			HupanUserLogTrack.recordEvent(mContext.getString(R.string.LogStat_SearchBtn), mContext);
			mImm.hideSoftInputFromWindow(mInputEdit.getWindowToken(), 0);
			search();
		}
			break;
		default:
			break;

		}
	}

	private void backAction() {
		finish();
		// Applies the exit animation right after finish.
		overridePendingTransition(R.anim.hold_out, R.anim.fade_out);
	}

	private void search() {
		String mInputStr = mInputEdit.getText().toString();

		// Only an exactly empty string is rejected, so text made only of spaces is still searched.
		if ("".equals(mInputStr)) {
			Toast.makeText(this, getString(R.string.find_condition_error), Toast.LENGTH_SHORT).show();
		} else {
			String temp = TopicUtils.escapeJson(mInputStr);
			
			// Clears the old results and notifies the adapter before the request, so stale rows
			// vanish while it runs.
			mUserInfoList.clear();
			mAdapter.notifyDataSetChanged();
			
			String url;
			try {
				// If encoding fails, no request is sent and nothing is shown.
				url = getString(R.string.url_search, URLEncoder.encode(temp, "utf-8")) + "&_input_charset=utf-8";
				new ManualFindResultCallback(this, this, url).execute((RequestParams)null);
			} catch (UnsupportedEncodingException e) {
			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only OK results are handled; request code 1 is the one used in onItemClick.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				// The row comes from the "mPosition" extra, defaulting to 0, and its user gets
				// friend set to true before the list redraws.
				mUserInfoList.get(data.getIntExtra("mPosition", 0)).setFriend(true);
				mAdapter.notifyDataSetInvalidated();
				break;

			default:
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent;
		// The adapter's item id is compared with mMyUserid, so it is treated as a user id.
		if (id != mMyUserid) {
			intent = new Intent(mContext, TAHomePageActivity.class);
			intent.putExtra("user_id", id);
			intent.putExtra("mPosition", position);
		} else {
			intent = new Intent(mContext, HomePageActivity.class);
			intent.putExtra("user_id", id);
			intent.putExtra("mPosition", position);
		}
		this.startActivityForResult(intent, 1);
	}

	@Override
	protected void onStart() {
		// Refreshes the list only when coming back from a stop, not on the first start.
		if (mAdapter != null && mListView != null && isActivityStoped) {
			mAdapter.notifyDataSetChanged();
		}
		isActivityStoped = false;
		super.onStart();
	}

	private boolean isActivityStoped = false;

	@Override
	protected void onStop() {
		isActivityStoped = true;
		// The background is detached before the bitmap is recycled so the view never draws a
		// recycled bitmap; onRestart decodes it again.
		rootLayout.setBackgroundDrawable(null);
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
		super.onStop();
	}

	protected void onRestart() {
		super.onRestart();
		loadBackgroud();
	}

	@Override
	public void onBackPressed() {
		backAction();
	}
}
