/*
 * Backs a screen that shows one user's topics in a ListView with a profile header, an optional
 * second header and two footers; subclasses supply the data through requestTopic, updateList,
 * InitInfo and InitRelation. onCreate inflates the layout and both footers, so a subclass must set
 * mHeaderView (and optionally mSecondHeaderView) before calling initList. Paging runs in two
 * steps: onScroll records whether the end is near, then onScrollStateChanged, once scrolling
 * stops, asks for the next page using the id of the last loaded topic. Topics edited in another
 * screen come back through onActivityResult and replace their old copy in place.
 */
package com.taobao.hupan.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obrilia.android.activity.BaseActivity;
import com.obrilia.android.activity.BaseActivityManager;
import com.obrilia.android.image.ImageViewEx;
import com.taobao.hupan.R;
import com.taobao.hupan.adapter.ShareAdapter;
import com.taobao.hupan.core.HupanApplication;
import com.taobao.hupan.model.Topic;
import com.taobao.hupan.model.User;

import java.util.ArrayList;
import java.util.List;

import unnamed.NetworkUtil;
import unnamed.TopicUtils;

public abstract class SingleBaseActivity extends BaseActivity implements
		View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
	/**
	 * Set by onScroll when the last or second-to-last row, counting headers and footers, is on
	 * screen.
	 */
	protected boolean isEnd;
	/**
	 * isLoading blocks a second page request while one is pending; it is set when a request
	 * starts, and this class clears it only when no network is available. isLoadMore must be true
	 * before any paging happens.
	 */
	public boolean isLoading, isLoadMore;
	protected TextView mUseTime;
	public List<Topic> mTopicList;
	protected ImageButton mGuideBtn;
	protected TextView mFriendsBtn;
	protected View mHeaderView;
	protected ImageButton mChooseBtn;
	protected TextView mNameText;
	public ListView mListView;
	public ShareAdapter mAdapter;
	public ImageViewEx mAvatar;
	protected ImageViewEx mCover;
	protected ImageView mSecondHeaderPersonalViewImage;
	protected TextView mTopicCount;
	protected View mSecondHeaderView;
	protected ImageView mSecondHeaderViewImage;
	public View mFooterView;
	// mark first header position
	protected int mPosition;
	public User mUserInfo;
	public Context mContext;
	// for pulling request refresh
	protected TextView mLoadingText;
	/**
	 * Read from the "is_notification" intent extra; when true, leaving this screen opens
	 * ShareListActivity.
	 */
	private boolean isNotification;
	protected ProgressBar mLoadingProgress;
	protected int mLoadingState;
	public ProgressDialog mProgress;
	static final int TAP_TO_REFRESH = 1;
	protected View mSecondFooterView;
	protected TextView mSecondFooterViewText;
	protected TextView mSecondFooterViewUserName;
	public long mUserId;
	protected abstract void InitInfo();
	public ProgressDialog mProgressDialog;
	/**
	 * Set in onStop and cleared in onStart, so onStart refreshes the adapter only when the
	 * activity returns after being stopped.
	 */
	private boolean isActivityStoped = false;
	
	/**
	 * When not empty, this list takes priority over mTopicList, both as the paging cursor and as
	 * the target for edited topics.
	 */
	protected List<Topic> mTopicAllList = new ArrayList<Topic>();
	public int mPageSize = 30;
	
	/**
	 * Requires mHeaderView to be set, and onCreate to have inflated both footers. Headers and
	 * footers are added before setAdapter, which older ListView versions require; they also shift
	 * adapter positions by the header count.
	 */
	protected void initList() {
		mTopicCount = (TextView) mHeaderView.findViewById(R.id.home_page_topics_number);
		mUseTime = (TextView) mHeaderView.findViewById(R.id.home_page_login_days);
		mListView = (ListView) findViewById(R.id.home_listview);
			
		mListView.setOnItemClickListener(this);
		mListView.setOnScrollListener(this);

		mListView.addHeaderView(mHeaderView);
		
		if(mSecondHeaderView != null){
			mListView.addHeaderView(mSecondHeaderView);
		}
		
		mListView.addFooterView(mSecondFooterView);
		mListView.addFooterView(mFooterView);

		mTopicList = new ArrayList<Topic>();
		mAdapter = new ShareAdapter(this, mTopicList, 1);

		mListView.setAdapter(mAdapter);
	}
	
	/**
	 * Called with the id of the last loaded topic as the cursor, mPageSize as the count and false
	 * as the direction.
	 */
	protected abstract void requestTopic(long position, int number,boolean direction);

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // Cancelled results are ignored, and only request code 2 is handled.
	    if(resultCode != Activity.RESULT_CANCELED)
        switch(requestCode) {
            case 2:
                Topic mTopic = (Topic) data.getSerializableExtra("topic");
                if (mTopic != null) {
                    List<Topic> topicList = null;
                    // Uses mTopicList only while mTopicAllList is empty. If both are empty, the
                    // loop finds nothing to replace.
                    if (mTopicList.size() > 0
                            && mTopicAllList.isEmpty()) {
                        topicList = mTopicList;
                    } else{
                        topicList = mTopicAllList;
                    }
                    for (int i = 0; i < topicList.size(); i++) {
                        // Only the first matching topic is replaced. UpdateTopicList runs before
                        // the adapter is told to redraw.
                        if (TopicUtils.isSameTopic(mTopic, topicList.get(i))) {
                            topicList.set(i, mTopic);
                            UpdateTopicList();
                            mAdapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }
                break;
        }
    };
	
    /**
     * Hook that does nothing here; subclasses can override it to sync derived lists after an
     * edited topic is replaced.
     */
    protected void UpdateTopicList() {

    };
    public boolean isRequestSuccess;

	public abstract void updateList(ArrayList<Topic> userTopicsList,
			boolean isRefresh);
	
	public void onBackPressed() {
        backAction();
    }
	
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.home_page_guide:
                backAction();
                break;
        }
    }
    
    /**
     * When opened from a notification, recycle is called on BaseActivityManager and the topic list
     * is opened, so finishing does not just leave the app.
     */
    private void backAction() {
        if (isNotification) {
            BaseActivityManager.getInstance().recycle();
            startActivity(new Intent(this, ShareListActivity.class));
        }
        finish();
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		isNotification = intent.getBooleanExtra("is_notification", false);
		
		setContentView(R.layout.home_page);

		mUserInfo = HupanApplication.getInstance().getCurrentUser();
		mContext = this;

		mGuideBtn = (ImageButton) findViewById(R.id.home_page_guide);
		mGuideBtn.setOnClickListener(this);
		mFriendsBtn = (TextView) findViewById(R.id.home_page_friends);
		mFriendsBtn.setOnClickListener(this);
		mChooseBtn = (ImageButton) findViewById(R.id.home_page_friends_home);
		mChooseBtn.setOnClickListener(this);

		mNameText = (TextView) findViewById(R.id.home_page_name);
		mFooterView = getLayoutInflater().inflate(R.layout.sharelist_footer_view, null);
		mLoadingText = (TextView) mFooterView.findViewById(R.id.pull_to_loading_text);
		mLoadingProgress = (ProgressBar) mFooterView.findViewById(R.id.progress);
		mLoadingProgress.setVisibility(View.INVISIBLE);
		mLoadingState = TAP_TO_REFRESH;

		// add for user tap the loop userAvatar and then display the user's topics
		mSecondFooterView = getLayoutInflater().inflate(R.layout.home_page_footer, null);
		mSecondFooterViewText = (TextView)mSecondFooterView.findViewById(R.id.home_page_footer_user_name);
		// View.findViewById also matches the view's own id, so this resolves to the same TextView
		// as mSecondFooterViewText.
		mSecondFooterViewUserName = (TextView)mSecondFooterViewText.findViewById(R.id.home_page_footer_user_name);

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Example: first=10, visible=8, total=19 gives 18 >= 18, so isEnd is true one row before
		// the very end.
		if ((firstVisibleItem + visibleItemCount) >= (totalItemCount - 1)) {
			isEnd = true;
		} else
			isEnd = false;
	}

    protected void setFootViewGone() {
        mFooterView.setVisibility(View.GONE);
        mLoadingText.setVisibility(View.GONE);
        mLoadingProgress.setVisibility(View.GONE);
    }
    
    protected void setSecondFooterViewVisibility(boolean show){
    	if(show){
    		mSecondFooterView.setVisibility(View.VISIBLE);
    		mSecondFooterViewText.setVisibility(View.VISIBLE);
    		mSecondFooterViewUserName.setVisibility(View.VISIBLE);
    	}else{
    		mSecondFooterView.setVisibility(View.GONE);
    		mSecondFooterViewText.setVisibility(View.GONE);
    		mSecondFooterViewUserName.setVisibility(View.GONE);
    	}
    }
    
    protected void setFootViewVisible() {
        mFooterView.setVisibility(View.VISIBLE);
        mLoadingText.setVisibility(View.VISIBLE);
        mLoadingProgress.setVisibility(View.VISIBLE);
    }

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		// Loads only when the list has stopped scrolling near the end, paging is enabled and no
		// request is pending.
		long minId = 0;
		if (isEnd && isLoadMore && !isLoading
				&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			isLoading = true;
			minId = 0;
			// The cursor is the last topic's id, with values of zero or below clamped to 0. For
			// example, a last id of 12345 calls requestTopic(12345, 30, false).
			if (mTopicList.size() > 0 && mTopicAllList.isEmpty()) {
				minId = mTopicList.get(mTopicList.size() - 1).getTopicId();
				if (minId <= 0) {
					minId = 0;
				}
				if (NetworkUtil.isNetworkAvailable(SingleBaseActivity.this)) {
					setFootViewVisible();
					mLoadingText.setText(R.string.pull_to_refresh_refreshing_label);
					requestTopic(minId, mPageSize, false);
				} else {
					// Clearing the flag lets a later scroll retry once the network is back.
					isLoading = false;
				}
			} else if(!mTopicAllList.isEmpty()) {
				if (NetworkUtil.isNetworkAvailable(SingleBaseActivity.this)) {
					minId = mTopicAllList.get(mTopicAllList.size() - 1).getTopicId();
					if (minId <= 0) {
						minId = 0;
					}
					setFootViewVisible();
					mLoadingText.setText(R.string.pull_to_refresh_refreshing_label);
					requestTopic(minId, mPageSize, false);
				} else {
					isLoading = false;
				}
			}
		}
	}
	
	@Override
	protected void onRestart() {
	    super.onRestart();
	}
	
	@Override
	protected void onPause() {
	    super.onPause();
	}
	
	@Override
	protected void  onStart(){
	    // The null checks cover a stop that happens before initList has built the list.
	    if(mAdapter != null && mListView != null && isActivityStoped){
	        mAdapter.notifyDataSetChanged();
	    }
	    isActivityStoped = false;
	    super.onStart();
	}
	
	@Override
	protected void onStop() {
	    isActivityStoped = true;
	    super.onStop();
	}
	
	public abstract void InitRelation(boolean isOtherUriOne);

	public void refreshCover(String uri) {
		mCover.loadImage(uri);
	}
	
	/**
	 * Seconds in a day.
	 */
	private final long DAY_TIME = 86400L;
	
	/**
	 * createTime is in seconds while the clock is read in milliseconds, so the current time is
	 * also divided by 1000. The shown count is the number of whole days since createTime, counting
	 * the first day as 1. A non-positive createTime hides the days view. A negative topicCount
	 * blanks the count text without hiding it.
	 */
	protected void refreshCreateTime(long createTime,int topicCount) {
		if (createTime <= 0) {
			mUseTime.setVisibility(View.GONE);
		}
		if (topicCount < 0) {
			mTopicCount.setText("");
		}
		if(createTime > 0){
			mUseTime.setVisibility(View.VISIBLE);
			// Example: now=1,000,000,000,000 ms gives 11574 days and createTime=900,000,000 s
			// gives 10416 days, so 11574-10416+1=1159.
			createTime = System.currentTimeMillis() / DAY_TIME / 1000 - createTime / DAY_TIME + 1;
			mUseTime.setText(getString(R.string.home_page_login_days_number_text, createTime));
		}
		if(topicCount >= 0){
			mTopicCount.setVisibility(View.VISIBLE);
			mTopicCount.setText(getString(R.string.home_page_topics_number_text, topicCount));
		}
	}
}
