/*
 * Lists the phone's contacts in two groups, contacts who are app users to add (mAddFriendList) and
 * the rest to invite (mInviteList), either to add friends (crowd_type 0) or for a crowd of the
 * given type. onCreate builds the views, reads the crowd type and existing crowd members, loads
 * cached contacts from the database, and starts a ContactsSyncTask when online and the cache does
 * not already serve the crowd case. Helper objects (adapter, letter index listener, overlay
 * runnable, sync task) receive this activity and work through its public fields. A letter overlay
 * window is added in onResume and removed in onPause.
 */
package com.taobao.hupan.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obrilia.android.activity.BaseActivity;
import com.obrilia.android.database.DatabaseManager;
import com.taobao.hupan.R;
import com.taobao.hupan.core.HupanApplication;
import com.taobao.hupan.model.Contact;
import com.taobao.hupan.model.Crowd;
import com.taobao.hupan.model.CrowdRelation;
import com.taobao.hupan.model.User;
import com.taobao.hupan.model.UserCache;
import com.taobao.hupan.widget.MyLetterListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import unnamed.AddFriendContactsAdapter;
import unnamed.AlphaIndexTouchListener;
import unnamed.ContactsSyncTask;
import unnamed.HideOverlayRunnable;
import unnamed.NetworkUtil;
import unnamed.TopicUtils;

public class AddFriendFromContactsActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

    private ImageButton mBackBtn;
    public Handler mHandler = new Handler();
    public ArrayList<Contact> mInviteList = new ArrayList<Contact>();
    public ArrayList<Contact> mAddFriendList = new ArrayList<Contact>();
    public AddFriendContactsAdapter friendsAdapter;
    public HashMap<String, Contact> mDownloadMap = new HashMap<String, Contact>();
    public Context mContext;
    public HideOverlayRunnable overlayThread;
    /**
     * When true, onBack returns mCrowdType as the result code instead of 0.
     */
    public boolean mIsAddSuccess = false;
    public ListView mListView;
    public static final int FROM_HOME = 1;
    /**
     * 0 is the add-friends mode; a positive value is a crowd type, where 1 and 2 select the family
     * and lover invite texts.
     */
    public int mCrowdType;
    public ProgressBar mProgressBar;
    public HashMap<String, Integer> alphaIndexer;// 存放存在的汉语拼音首字母和与之对应的列表位置
    public TextView overlay; // 对话框首字母textview
    public String[] sections;// 存放存在的汉语拼音首字母
    private MyLetterListView indexBar; // A-Z listview
    private WindowManager windowManager; // 这是用来显示对话框的
    /**
     * Phone numbers of users already in the crowd; stays null in add-friends mode or when the
     * crowd or its relations are not found.
     */
    private HashSet<String> mCrowdRelations;

    @Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			// The result must be set before finish() so the caller receives it.
			onBack();
			this.finish();
			break;
		default:
		    break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contacts_friends);
		mContext = this;

		initView();
		// Must run before loadFromDB, which reads mCrowdType and mCrowdRelations.
		getIntents();
		loadFromDB();
		if (NetworkUtil.isNetworkAvailable(mContext)) {
			// In crowd mode a non-empty cached invite list skips the sync and just hides the
			// progress bar; add-friends mode always syncs when online.
			if (mCrowdType > 0) {
				if (mInviteList.size() > 0) {
					mProgressBar.setVisibility(View.GONE);
				} else {
					new ContactsSyncTask(this).execute(new String[0]);
				}
			} else {
				new ContactsSyncTask(this).execute(new String[0]);
			}
		} else {
			// Offline with cached contacts the list is shown silently; only an empty cache reports
			// failure.
			if (mInviteList != null && mInviteList.size() != 0) {
			    //不提示
			} else {
				showFail();
			}
		}
	}

	private void getIntents() {
        mCrowdType = getIntent().getIntExtra("crowd_type", 0);
        if (mCrowdType > 0) {
            TextView txt = (TextView) findViewById(R.id.title);
            txt.setText(getString(R.string.view_contact));
            Crowd crowd = DatabaseManager.getInstance().selectSingle(Crowd.class, null, "crowd_type= " + mCrowdType, null, null, null, null, null);
            if (crowd != null) {
                List<CrowdRelation> list = DatabaseManager.getInstance().select(CrowdRelation.class, null, "crowd_id="+crowd.getCrowdId()+" AND relation_id <> -1004", null, null, null, null, null);
                if (list != null && list.size() > 0) {
                    mCrowdRelations = new HashSet<String>();
                    for (CrowdRelation crowdRelation:list) {
                        // Members are resolved through the user cache by uid; members not in the
                        // cache or without a phone number are skipped.
                        User user = UserCache.getInstance().getUser(crowdRelation.getUid());
                        if (user != null) {
                            String phone = user.getPhoneNum();
                            if (!TextUtils.isEmpty(phone)) {
                                mCrowdRelations.add(phone);
                            }
                        }
                    }
                }
            }
        } else {
            TextView txt = (TextView) findViewById(R.id.title);
            txt.setText(getString(R.string.friends_button_contact));
        }
    }

    private void initOverlay() {
		overlay = (TextView) LayoutInflater.from(this).inflate(
		        R.layout.overlay,null);
		overlay.setVisibility(View.INVISIBLE);
		// Not touchable and not focusable, so touches go through to the list underneath.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
						| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);
		windowManager = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(overlay, params);
	}

	private void initView() {
		mBackBtn = (ImageButton) findViewById(R.id.back_btn);
		mBackBtn.setOnClickListener(this);

		mProgressBar = (ProgressBar) findViewById(R.id.progressbar);

		friendsAdapter = new AddFriendContactsAdapter(this, null);
		mListView = (ListView) findViewById(R.id.contacts_listview);
		mListView.setAdapter(friendsAdapter);
		mListView.setOnItemClickListener(this);

		// 设置A-Z的索引
		indexBar = (MyLetterListView) findViewById(R.id.sideBar);
		indexBar.setOnLetterChangeListener(new AlphaIndexTouchListener(this, null));
		overlayThread = new HideOverlayRunnable(this, null);
	}

	public final void loadFromDB() {
		// The ascending sort_key order is what lets setAlphaList find each letter's first row by
		// comparing neighbours.
		ArrayList<Contact> contacts = (ArrayList<Contact>) DatabaseManager.getInstance().select(
				Contact.class, null, null, null, null, null, "sort_key ASC",
				null);
		ArrayList<Contact> addFriends = null;
		if (contacts != null) {
			addFriends = new ArrayList<Contact>();
			for (int i = 0; i < contacts.size(); i++) {
				Contact contact = contacts.get(i);
				// A contact counts as an app user when the user cache knows its hashed phone
				// number.
				User user = UserCache.getInstance().getUser(contact.getPhoneNumberMd5());
				if (user != null) { // 好友或待确认好友
					contacts.remove(i);
					// Stepping back keeps the loop from skipping the contact that shifted into
					// slot i; e.g. removing index 2 moves index 3 to 2, and i++ then revisits 2.
					i--;
					if (mCrowdType == 0) { // 加好友，拿出来
						// In add-friends mode users with relation status 0 or 1 are dropped from
						// both lists; all others are offered for adding.
						if (user.getRelationStatus() != 0
								&& user.getRelationStatus() != 1) {
							addFriends.add(contact);
						}
					} else { // 创建群，提示邀请
					    // With a member set, users already in the crowd are left out; without one,
					    // every matched user is offered.
					    if (mCrowdRelations != null) { // 如果不为空则存在待添加人
					        if (!mCrowdRelations.contains(contact.getPhoneNumberMd5())) {
					            addFriends.add(contact);
					        }
					    } else {
					        addFriends.add(contact);
					    }
					}
				}
			}
			// At this point contacts holds only non-users, which become the invite list and the
			// letter index.
			setAlphaList(contacts);
			mInviteList.clear();
			mInviteList.addAll(contacts);
		}
		// An empty result leaves the previous add-friend list untouched rather than clearing it.
		if (addFriends != null && addFriends.size() > 0) {
			mAddFriendList.clear();
			mAddFriendList.addAll(addFriends);
		}
		friendsAdapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (position - mListView.getHeaderViewsCount() < mAddFriendList.size()) {
		}
	}

	public final void sendMessage(Contact contact) {
		Uri smsToUri = Uri.parse("smsto://" + contact.getPhoneNumber());
		Intent intent = new Intent(android.content.Intent.ACTION_SENDTO,
				smsToUri);
		String msg = "";
		// The invite text is chosen by crowd type and filled with the current user's name; any
		// type other than 1 or 2 gets the friend text.
		if (mCrowdType == 1) {
			msg = getString(R.string.invite_sms_to_family, HupanApplication
					.getInstance().getCurrentUser().getUserName());
		} else if (mCrowdType == 2){
			msg = getString(R.string.invite_sms_to_lover, HupanApplication
					.getInstance().getCurrentUser().getUserName());
		} else {
			msg = getString(R.string.invite_sms_to_friend, HupanApplication
					.getInstance().getCurrentUser().getUserName());
		}
		intent.putExtra("sms_body", msg);
		startActivity(intent);
	}

	public final void callPhone(Contact contact) {
		String phone = contact.getPhoneNumber();
		// Nothing happens for an empty or non-mobile number.
		if (!TextUtils.isEmpty(phone) && TopicUtils.isMobileNumber(phone)) {
			Intent intent = new Intent(Intent.ACTION_DIAL);
			intent.setData(Uri.parse("tel:" + contact.getPhoneNumber()));
			startActivity(intent);
		}
	}

	private void setAlphaList(ArrayList<Contact> mHubuser) {
		if (mHubuser != null) {
			alphaIndexer = new HashMap<String, Integer>();
			// Only the first row of each letter gets an entry, so the other slots stay null; e.g.
			// sort keys A, A, B give alphaIndexer {A=0, B=2} and sections [A, null, B].
			sections = new String[mHubuser.size()];

			for (int i = 0; i < mHubuser.size(); i++) {
				// 当前汉语拼音首字母
				String currentStr = mHubuser.get(i).getSortKey()
						.substring(0, 1);
				// 上一个汉语拼音首字母，如果不存在为" "
				String previewStr = (i - 1) >= 0 ? mHubuser.get(i - 1)
						.getSortKey().substring(0, 1) : " ";
				if (!previewStr.equals(currentStr)) {
					String name = mHubuser.get(i).getSortKey().substring(0, 1);
					alphaIndexer.put(name, i);
					sections[i] = name;
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		onBack();
		super.onBackPressed();
	}
	
	private void onBack() {
		// Result 0 unless an add succeeded, in which case the crowd type is returned.
		int result = 0;
		if (mIsAddSuccess) {
			result = mCrowdType;
		}
		setResult(result);
	}

	public final void showFail() {
        mProgressBar.setVisibility(View.GONE);
        Toast.makeText(mContext, getString(R.string.get_contacts_fail), Toast.LENGTH_LONG).show();
    }
	
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // The superclass only sees results that came back RESULT_OK.
	    if(resultCode == RESULT_OK){
	        super.onActivityResult(requestCode, resultCode, data);
	    }
	};
	
	

	@Override
    protected void onResume() {
	    // The overlay is added on every resume and removed on every pause, so each addView is
	    // matched by one removeView; onPause depends on this having run.
	    initOverlay();
        super.onResume();
    }

	@Override
    protected void onPause() {
        overlay.setVisibility(View.INVISIBLE);
        windowManager.removeView(overlay);
        super.onPause();
    }

}
