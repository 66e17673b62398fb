/*
 * Shows the current user beside a single partner slot, backed by the local crowd row whose
 * crowd_type is 2. onCreate loads the current user and that crowd from the database, then binds
 * the views. It registers a local receiver for "hupan_action_crowd" and starts a network callback
 * when a connection exists. It then looks up the crowd's relation row to pick the GETTED or NOTING
 * state. changeLoverManageState is the one place that shows or hides the delete icon and the
 * manage and delete buttons; onResume re-derives the state from mLoverInfo. Public members can be
 * reached by the listener and callback objects that receive this activity.
 */
package com.taobao.hupan.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrilia.android.activity.BaseActivity;
import com.obrilia.android.database.DatabaseManager;
import com.obrilia.android.widget.RoundedCornersImage;
import com.taobao.hupan.R;
import com.taobao.hupan.core.HupanApplication;
import com.taobao.hupan.model.Crowd;
import com.taobao.hupan.model.CrowdRelation;
import com.taobao.hupan.model.OfflineTopic;
import com.taobao.hupan.model.Topic;
import com.taobao.hupan.model.User;
import com.taobao.hupan.model.UserCache;

import java.util.ArrayList;

import unnamed.CrowdChangeReceiver;
import unnamed.CrowdDataHelper;
import unnamed.CrowdMemberAddCallback;
import unnamed.DeleteLoverDialogListener;
import unnamed.DeleteTopicDialogListener;
import unnamed.HomePageClickListener;
import unnamed.LoverDeleteClickListener;
import unnamed.LoverManageCancelListener;
import unnamed.LoverManageDialogListener;
import unnamed.LoverSpaceClickListener;
import unnamed.NetworkUtil;
import unnamed.RequestParams;

/**
 * 恋人空间。
 */
public class LoversSpaceManagerActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Views of the partner slot, each looked up inside the R.id.mylover layout because both member
     * layouts reuse the same child ids.
     */
    private RoundedCornersImage mLoverHead;
    private RelativeLayout mLoverHeadBG;
    private TextView mLoverName;
    private ImageView mLoverDel;

    /**
     * Views of the current user's slot, looked up inside the R.id.master layout.
     */
    private RoundedCornersImage mMasterHead;
    private RelativeLayout mMasterHeadBG;
    private TextView mMasterName;

    private Button mManButton;
    private Button mDelButton;

    private View mLoverMember1;
    private View mLoverMember2;

    /**
     * Set in getLocationData from the application's current user; initControl reads it, so
     * getLocationData must run first.
     */
    private User mUserInfo;

    /**
     * The user shown in the partner slot; the NOTING state sets it to null, and onResume picks the
     * state by whether it is null.
     */
    public User mLoverInfo;

    /**
     * When true, getLover skips clearMemory; it is set at the end of onCreate and by cancelled
     * activity results, and cleared by any other result.
     */
    private boolean mIsNotClearTopic;
    /**
     * 恋人空间状态，记录用
     */
    public int mLoverState = -1;
    /**
     * mLoverState starts at -1, which matches none of these, so the first changeLoverManageState
     * call always applies.
     */
    private static final int LOVER_STATE_NOTING = 1;
    private static final int LOVER_STATE_ADDING = 2;
    private static final int LOVER_STATE_GETTED = 3;
    private static final int LOVER_STATE_DELING = 4;
    /**
     * Compared against mIsDeleteTopic in backAction, not against mLoverState.
     */
    private static final int LOVER_IS_CHANGED = 5;

    private CrowdChangeReceiver myPushReceiver;

    /**
     * 本地取出来的恋人crowd实例
     */
    public Crowd mLoverCrowd;

    public LoversSpaceManagerActivity() {
        mLoverCrowd = null;
    }

    /**
     * backAction reports a change to the caller only when this equals LOVER_IS_CHANGED (5).
     */
    public int mIsDeleteTopic = 0;

    private void backAction() {
        // Otherwise the activity finishes without calling setResult, so the caller gets the
        // default result and no extra.
        if (mIsDeleteTopic == LOVER_IS_CHANGED) {
            final Intent data = new Intent();
            data.putExtra("lover_is_changed", true);
            setResult(RESULT_OK, data);
        }
        finish();
    }

    /**
     * 切换恋人控制台状态
     *
     * @param state
     */
    public final void changeLoverManageState(int state) {
        // A call with the current state returns at once, so the views are left as they are.
        if (state == mLoverState) {
            return;
        }

        // ADDING and LOVER_IS_CHANGED fall to default: only mLoverState changes, and no view
        // changes.
        switch (state) {
            case LOVER_STATE_NOTING:
                // NOTING clears the avatar, hides all three controls, and shows the grey
                // placeholder "TA" in colour 0x66666666. It also drops mLoverInfo.
                mLoverHead.setImageBitmap(null);
                mLoverHeadBG.setSelected(false);

                mLoverDel.setVisibility(View.GONE);
                mManButton.setVisibility(View.GONE);
                mDelButton.setVisibility(View.GONE);

                mLoverState = LOVER_STATE_NOTING;

                mLoverName.setTextColor(0x66666666);
                mLoverName.setText("TA");
                mLoverInfo = null;
                break;

            // GETTED shows only the manage button and sets white text (-1 is 0xFFFFFFFF); it does
            // not load the avatar, so callers use showLover for that.
            case LOVER_STATE_GETTED:
                mLoverDel.setVisibility(View.GONE);
                mManButton.setVisibility(View.VISIBLE);
                mDelButton.setVisibility(View.GONE);

                mLoverName.setTextColor(-1);
                break;

            // DELING shows the delete icon and the delete button and hides the manage button.
            case LOVER_STATE_DELING:
                mLoverDel.setVisibility(View.VISIBLE);
                mDelButton.setVisibility(View.VISIBLE);
                mManButton.setVisibility(View.GONE);
                break;

            default:
                break;

        }
        // Stored for every state, including those that change no view.
        mLoverState = state;
    }

    /**
     * Show a dialog to Manage my Crowds.
     */
    public final void findFriend() {
        // Lists the R.array.choose_addcrowd items; a chosen item is passed to
        // LoverManageDialogListener, which is given this activity.
        new AlertDialog.Builder(LoversSpaceManagerActivity.this).setItems(R.array.choose_addcrowd,
                new LoverManageDialogListener(this)).show();
    }

    private void getExternalData() {

    }


    /**
     * 获取crowd数据，crowd_type=2
     */
    private void getLocationData() {
        mUserInfo = HupanApplication.getInstance().getCurrentUser();
        // selectSingle leaves mLoverCrowd null when no row has crowd_type 2; later steps test for
        // that null.
        mLoverCrowd = DatabaseManager.getInstance().selectSingle(Crowd.class, null, "crowd_type=2", null, null, null, null, null);
    }

    private void getLover() {
        // Called from onResume; it offers to clear topics only when a partner crowd exists and the
        // last activity result was not a cancel.
        if (mLoverCrowd != null && !mIsNotClearTopic) {
            clearMemory();
        }

    }

    private void initControl() {
        findViewById(R.id.lover_back).setOnClickListener(this);

        mLoverMember1 = findViewById(R.id.master);
        mLoverMember2 = findViewById(R.id.mylover);
        mLoverDel = (ImageView) mLoverMember2.findViewById(R.id.lover_del);

        mMasterName = (TextView) mLoverMember1.findViewById(R.id.lover_name);
        mMasterHead = (RoundedCornersImage) mLoverMember1.findViewById(R.id.lover_head);
        mMasterHeadBG = (RelativeLayout) mLoverMember1.findViewById(R.id.lover_head_bg);
        // Needs mUserInfo to be non-null, so getLocationData must have run first.
        mMasterHead.loadImage(mUserInfo.getAvatar(), HupanApplication.getInstance().getDefaultAvatarBmp());
        mMasterHeadBG.setSelected(true);
        mMasterName.setText(mUserInfo.getUserName());

        mManButton = (Button) findViewById(R.id.lover_btn_manage);
        mManButton.setOnClickListener(this);
        mDelButton = (Button) findViewById(R.id.lover_btn_delete_friend);
        mDelButton.setOnClickListener(this);

        mLoverHead = (RoundedCornersImage) mLoverMember2.findViewById(R.id.lover_head);
        mLoverHeadBG = (RelativeLayout) mLoverMember2.findViewById(R.id.lover_head_bg);
        mLoverName = (TextView) mLoverMember2.findViewById(R.id.lover_name);


        // Each listener is built with this activity.
        mLoverDel.setOnClickListener(new LoverDeleteClickListener(this));
        mLoverHead.setOnClickListener(new LoverSpaceClickListener(this));
        mMasterHead.setOnClickListener(new HomePageClickListener(this));
    }

    /**
     * 显示恋人头像
     *
     * @param uid
     */
    public boolean showLover(long uid) {
        // Reuses mLoverInfo when its id already matches. Otherwise it fetches from UserCache: with
        // mLoverInfo at id 7, a call for 9 looks up 9, and on a cache miss mLoverInfo becomes null
        // and the method returns false with the views unchanged.
        if (mLoverInfo == null || mLoverInfo.getUserId() != uid) {
            mLoverInfo = UserCache.getInstance().getUser(uid);
        }
        if (mLoverInfo == null) {
            return false;
        } else {
            mLoverHeadBG.setSelected(true);
            mLoverHead.loadImage(mLoverInfo.getAvatar(), HupanApplication.getInstance().getDefaultAvatarBmp());
            mLoverName.setText(mLoverInfo.getUserName());
        }

        return true;
    }

    /**
     * Takes the user directly and replaces mLoverInfo without touching UserCache; a null user
     * changes nothing.
     */
    public boolean showLover(User user) {
        if (user == null) {
            return false;
        } else {
            mLoverInfo = user;
            mLoverHeadBG.setSelected(true);
            mLoverHead.loadImage(mLoverInfo.getAvatar(), HupanApplication.getInstance().getDefaultAvatarBmp());
            mLoverName.setText(mLoverInfo.getUserName());
        }
        return true;
    }

    /**
     * 删除恋人
     */
    public final void DelLoverMember() {
        // The confirm dialog appears only when a partner crowd was loaded; OK goes to
        // DeleteLoverDialogListener and Cancel goes to LoverManageCancelListener.
        if (mLoverCrowd != null) {
            new AlertDialog.Builder(LoversSpaceManagerActivity.this).setMessage(getResources().getString(R.string.delete_your_lover)).setPositiveButton(R.string.ok_btn, new DeleteLoverDialogListener(this)).setNegativeButton(R.string.cancel_btn, new LoverManageCancelListener(this)).show();
        }
    }

    private void clearMemory() {
        // Acts only in the ADDING or GETTED state.
        if (mLoverState == LOVER_STATE_ADDING || mLoverState == LOVER_STATE_GETTED) {
            int rowCount = 0;
            // Counts the Topic rows with crowd_type 2; a null result counts as zero, and the
            // dialog appears only when there is at least one row.
            ArrayList<Topic> arrAllTopic = (ArrayList<Topic>)DatabaseManager.getInstance().select(Topic.class, null, "crowd_type=2", null, null, null, "time DESC", null);
            rowCount = arrAllTopic == null ? 0 : arrAllTopic.size();
            if (rowCount > 0) {
                // The Cancel button has no listener, so it only closes the dialog.
                new AlertDialog.Builder(LoversSpaceManagerActivity.this).setMessage(getResources().getString(R.string.clear_lover_record)).setPositiveButton(R.string.ok_btn, new DeleteTopicDialogListener(this)).setNegativeButton(R.string.cancel_btn, null).show();
            }
        }
    }

    /**
     * 标记恋人关系为 -1004，并清除恋人类型的离线话题
     */
    public final void syncLover() {
        // Finds the crowd's first relation whose relation_id is not -1004, saves a new relation
        // with the same crowd id and uid but relation id -1004, and deletes the OfflineTopic rows
        // of the crowd's type. Nothing happens when the crowd or the relation is missing.
        final int loverCrowdID = -1004;
        Crowd curCrowd = mLoverCrowd;
        CrowdRelation cr = null;
        if (curCrowd != null) {
            String condition = "crowd_id=" + curCrowd.getCrowdId() + " and relation_id <> " + loverCrowdID;
            cr = DatabaseManager.getInstance().selectSingle(CrowdRelation.class, null, condition, null, null, null, null, null);
        }
        if (cr != null) {
            CrowdRelation oRelation = new CrowdRelation();
            oRelation.setRelationId(loverCrowdID);
            oRelation.setCrowdId(cr.getCrowdId());
            oRelation.setUid(cr.getUid());

            CrowdDataHelper.saveRelation(oRelation, true);
            if (curCrowd != null) {
                DatabaseManager.getInstance().delete(OfflineTopic.class, "crowd_type=" + curCrowd.getType(), null);
            }

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Activity results arrive before onResume, so this flag decides whether the onResume that
        // follows may prompt to clear topics.
        if (resultCode == RESULT_CANCELED) {
            mIsNotClearTopic = true;
            return;
        }
        mIsNotClearTopic = false;
        switch (requestCode) {

        }
    }

    @Override
    public void onBackPressed() {
        backAction();
    }

    /**
     * 点击事件监听
     *
     * @param v
     */
    public void onClick(View v) {
        // The manage button acts only in GETTED and switches to DELING; the delete-friend button
        // acts only in DELING and switches back. Both redraw the partner by id, which hits the
        // cached path in showLover.
        switch (v.getId()) {
            case R.id.lover_back:
                backAction();
                break;
            case R.id.lover_btn_manage:
                if (mLoverState == LOVER_STATE_GETTED) {
                    changeLoverManageState(LOVER_STATE_DELING);
                    if (mLoverInfo != null) {
                        showLover(mLoverInfo.getUserId());
                    }
                }
                break;
            case R.id.lover_btn_delete_friend:
                if (mLoverState == LOVER_STATE_DELING) {
                    changeLoverManageState(LOVER_STATE_GETTED);
                    if (mLoverInfo != null) {
                        showLover(mLoverInfo.getUserId());
                    }
                }

                break;

            default:
                break;
        }
    }


    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lover_manager);


        // The order matters: data first, because initControl reads mUserInfo, and views next,
        // because changeLoverManageState below touches them.
        getExternalData();

        getLocationData();


        initControl();

        // Registered with the local broadcast manager; onDestroy unregisters the same instance.
        myPushReceiver = new CrowdChangeReceiver(this, null);
        IntentFilter filter = new IntentFilter();
        filter.addAction("hupan_action_crowd");
        LocalBroadcastManager.getInstance(this).registerReceiver(myPushReceiver, filter);

        // The member callback starts only when the network is available, and it is given this
        // activity as both of its first two arguments.
        if (NetworkUtil.isNetworkAvailable(this)) {
            CrowdMemberAddCallback cb = new CrowdMemberAddCallback(this, this);
            cb.execute((RequestParams) null);
        }

        // The same query as syncLover: the crowd's first relation row whose relation_id is not
        // -1004.
        final int loverCrowdID = -1004;
        CrowdRelation cr = null;
        if (mLoverCrowd != null) {
            String lQueryStr = "crowd_id=" + mLoverCrowd.getCrowdId() + " and relation_id <> " + loverCrowdID;
            cr = DatabaseManager.getInstance().selectSingle(CrowdRelation.class, null, lQueryStr, null, null, null, null, null);
        }

        // GETTED needs both a relation row and a cached user for its uid; anything else falls to
        // NOTING.
        if (cr != null && showLover(cr.getUid())) {
            changeLoverManageState(LOVER_STATE_GETTED);
        } else {
            changeLoverManageState(LOVER_STATE_NOTING);
        }

        // Set last, so the onResume that follows onCreate does not offer to clear topics.
        mIsNotClearTopic = true;
    }


    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(myPushReceiver);
        super.onDestroy();
    }

    protected void onPause() {
        super.onPause();
    }


    protected void onResume() {
        super.onResume();
        // May show the clear-topics dialog before the state is re-derived.
        getLover();

        //TA的头像
        if (mLoverInfo != null) {
            changeLoverManageState(LOVER_STATE_GETTED);
        } else {
            changeLoverManageState(LOVER_STATE_NOTING);
        }
    }

}
