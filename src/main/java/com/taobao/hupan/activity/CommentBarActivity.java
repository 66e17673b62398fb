/*
 * Provides the shared comment bar for subclasses: a text box with a smiley panel, and a button
 * that records voice while held. init() looks up the views, wires the listeners and creates the
 * RecordPopup, so it must run before initCommentBar, onClick or showSmilyVisible use those fields.
 * initCommentBar switches between typing mode and recording mode and shows or hides the smiley
 * panel, which showSmilyVisible builds on first use. Recording state from the popup goes through
 * onStateChanged to the subclass's sendRecord.
 */
package com.taobao.hupan.activity;

import android.content.Context;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrilia.android.activity.BaseActivity;
import com.obrilia.android.image.ImageViewEx;
import com.taobao.hupan.R;
import com.taobao.hupan.media.RecordPopup;
import com.taobao.hupan.view.PageControlView;
import com.taobao.hupan.view.ViewScroller;

import unnamed.CommentBarFocusListener;
import unnamed.CommentBarInitTask;
import unnamed.CommentBarLongClickListener;
import unnamed.CommentBarTextWatcher;
import unnamed.CommentBarTouchInsertListener;
import unnamed.RecordPopupDismissListener;
import unnamed.SpannableTextUtils;
import unnamed.StateChangeListener;

public abstract class CommentBarActivity extends BaseActivity implements
		View.OnClickListener, StateChangeListener {
	protected ImageViewEx mTypeTextRecord;
	protected ImageView mTypeExpress;
	protected LinearLayout mEditView;
	protected Button mRecordingBtn;
	protected Button mSendBtn;
	public EditText mEditText;
	public RecordPopup mRecordPopup ;
	public Context mContext;
	/**
	 * True in typing mode and false in recording mode; onClick reads it to pick the switch
	 * direction, and initCommentBar is the only method here that writes it.
	 */
	protected boolean isEditText = true;
	protected ViewScroller smilyScroller;
	protected PageControlView smilyControl;
	protected InputMethodManager mImm;

	public boolean isReply = false;
	protected long mCommentId;

	/**
	 * Created during construction, so it binds to the looper of the thread building the activity;
	 * it is used only to delay the smiley-panel task.
	 */
	private Handler mCommentHandler = new Handler();
	/**
	 * Built as a field initializer with this, so it exists before init attaches it to the record
	 * button as its long-press handler.
	 */
	protected View.OnLongClickListener recording = new CommentBarLongClickListener(this);

	public String mSoundPath;

	/**
	 * Looks up the smiley spannable for resId, sized to the smiley column width, and appends it at
	 * the end of the text; a null result leaves the text unchanged. It relies on mContext being
	 * set before it runs.
	 */
	public void appendTextToInputText(int resId) {
		SpannableStringBuilder span = SpannableTextUtils.getSmileySpannable(
				mContext, resId, getResources().getDimensionPixelSize(R.dimen.smily_column_width));

		if (span != null) {
			mEditText.append(span);
		}
	}

	protected View.OnTouchListener stopRecording = new RecordPopupDismissListener(this);

	protected void init() {
		mTypeTextRecord = (ImageViewEx) findViewById(R.id.comment_text_type);
		mTypeTextRecord.setOnClickListener(this);
		mTypeExpress = (ImageView) findViewById(R.id.comment_express_type);
		mTypeExpress.setOnClickListener(this);
		mEditView = (LinearLayout) findViewById(R.id.edit_view);
		mRecordingBtn = (Button) findViewById(R.id.recording_btn);
		mRecordingBtn.setOnClickListener(this);
		// The record button gets three listeners; onClick has no case for its id, so a plain click
		// does nothing, while the touch listener sees every touch, including the release after a
		// long press.
		mRecordingBtn.setOnLongClickListener(recording);
		mRecordingBtn.setOnTouchListener(stopRecording);

		mSendBtn = (Button) findViewById(R.id.send_btn);
		mSendBtn.setOnClickListener(this);

		mEditText = (EditText) findViewById(R.id.edittext);
		mEditText.setOnFocusChangeListener(new CommentBarFocusListener(this));
		mEditText
				.setOnClickListener(this);
		mEditText.addTextChangedListener(new CommentBarTextWatcher(this));

		smilyControl = (PageControlView) findViewById(R.id.scrollerControl);

		mImm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		//before use, init it
		mRecordPopup = new RecordPopup(this);
		mRecordPopup.setOnSpeakerStateListener(this);
	}

	/**
	 * Both modes swap the toggle's image and show exactly one of the edit row and the record
	 * button; for example, initCommentBar(false, false) hides the text row, shows the record
	 * button and closes the smiley panel.
	 */
	public void initCommentBar(boolean isEditText, boolean isEmojiVisible) {
		this.isEditText = isEditText;
		if (isEmojiVisible) {
			showSmilyVisible(View.VISIBLE);
		} else {
			showSmilyVisible(View.GONE);
		}

		if (isEditText) {
			mTypeTextRecord.setImageResource(R.drawable.detail_input_record);
			mEditView.setVisibility(View.VISIBLE);
			mRecordingBtn.setVisibility(View.GONE);
		} else {
			mTypeTextRecord.setImageResource(R.drawable.detail_input_text);
			mEditView.setVisibility(View.GONE);
			mRecordingBtn.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.comment_text_type:
			if (isEditText) {
				//stop editText
				mImm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
				initCommentBar(false, false);
			} else {
				//stop recording
				mEditText.requestFocus();
				mImm.showSoftInput(mEditText, InputMethodManager.SHOW_IMPLICIT);
				initCommentBar(true, false);
			}
			break;
		case R.id.comment_express_type:
			mImm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
			// The keyboard is hidden first and CommentBarInitTask runs 150 ms later on the
			// handler, not at once, so it runs after the hide request.
			mCommentHandler.postDelayed(new CommentBarInitTask(this), 150);
			break;
		case R.id.edittext:
			initCommentBar(true, false);
			break;
		}
	}

	@Override
	public void onStateChanged(int state, String fileName) {
		// Passes the popup's state and file name straight to the subclass unchanged.
		sendRecord(state, fileName);
	}

	public abstract void sendRecord(int state, String fileName);

	/**
	 * Builds the smiley pages only on the first call, while smilyScroller is null; later calls
	 * only change visibility. If any of the three arrays is null, the scroller is still found but
	 * gets no items. The image and label arrays are indexed up to the length of the name array, so
	 * they need at least that many entries.
	 */
	protected void showSmilyVisible(int visibility) {
		if (smilyScroller == null) {
			smilyScroller = (ViewScroller) findViewById(R.id.smily_scroller);

			String[] smilyStrs = getResources().getStringArray(
					R.array.smileTextArray);
			String[] smilyTexts = SpannableTextUtils.getSmileyNames(this);
			int[] imageIds = SpannableTextUtils.getSmileyImages();
			if (imageIds != null && smilyStrs != null && smilyTexts != null) {
				// six smilies per row, three rows per page
				final int COUL_ITEM = 6, SIZE = smilyTexts.length, LINE_ITEM = COUL_ITEM * 3;
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
				LinearLayout.LayoutParams sParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, 1, 0f);
				LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f);
				LinearLayout.LayoutParams fParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
				LinearLayout line = null, child = null;
				View sline = null;
				for (int i = 0; i < SIZE; i++) {
					// A new page starts at every 18th item; its weight sum of 3 keeps each row at
					// a third of the page height even on a short last page.
					if (i % LINE_ITEM == 0) {
						child = new LinearLayout(mContext);
						child.setOrientation(LinearLayout.VERTICAL);
						child.setWeightSum(3);
					}
					// The page is added on its last item, before its rows are filled; the rows
					// still show because they are added to the same container object.
					if (i + 1 == SIZE || (i + 1) % LINE_ITEM == 0) {
						smilyScroller.addView(child, fParams);
					}

					// A new row starts at every sixth item; its weight sum of 6 keeps each item
					// one sixth wide even in a short last row.
					if (i % COUL_ITEM == 0) {
						line = new LinearLayout(mContext);
						line.setOrientation(LinearLayout.HORIZONTAL);
						line.setWeightSum(6);
						sline = new View(mContext);
						sline.setBackgroundResource(R.drawable.line);
					}

					if ((i + 1) % COUL_ITEM == 0 || i + 1 == SIZE) {
						child.addView(line, lParams);
					}
					// A one-pixel divider follows each full row except the last row of a page and
					// the row holding the last item; with SIZE 20 that is after items 5 and 11
					// only.
					if ((i + 1) % COUL_ITEM == 0 && (i + 1) % LINE_ITEM != 0
							&& i + 1 != SIZE) {
						child.addView(sline, sParams);
					}
					LinearLayout view = (LinearLayout) View.inflate(mContext,
							R.layout.smily_item, null);
					// Each item's view id is its index in the smiley arrays.
					view.setId(i);
					ImageViewEx mdlImgEx = (ImageViewEx) view
							.findViewById(R.id.comment_expression_image);
					mdlImgEx.setImageResource(imageIds[i]);

					TextView mdlTxtView = (TextView) view
							.findViewById(R.id.comment_expression_text);
					mdlTxtView.setText(smilyStrs[i]);
					view.setOnTouchListener(new CommentBarTouchInsertListener(this));
					line.addView(view, params);
				}
			}
		}

		if (visibility == View.VISIBLE) {
			// The page indicator is re-bound to the scroller each time the panel is shown.
			smilyControl.bindScrollViewGroup(smilyScroller);
			mTypeExpress.setImageResource(R.drawable.detail_input_express_click);
		} else {
			mTypeExpress.setImageResource(R.drawable.detail_input_express_normal);
		}

		smilyControl.setVisibility(visibility);
		smilyScroller.setVisibility(visibility);
	}
}
