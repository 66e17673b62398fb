/*
 * Runs the sync. requestSync sends the last stamp and the newest public topic id. onSuccess parses
 * the reply into a SyncResponse, stores state in the "hupan" preferences and surfaces the latest
 * push. During parsing, SyncResponse calls back into onUserRemoved and onUserChanged, which write
 * crowd relations to the database and return the User objects to persist. Both entry points are
 * synchronized on this handler, so a reply is not processed while a new sync is being built.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.obrilia.android.core.ApplicationHelper;
import com.obrilia.android.database.DatabaseManager;
import com.obrilia.android.image.ImageViewEx;
import com.taobao.hupan.R;
import com.taobao.hupan.activity.MessageActivity;
import com.taobao.hupan.activity.ShareDetailsActivity;
import com.taobao.hupan.activity.TAHomePageActivity;
import com.taobao.hupan.core.HupanApplication;
import com.taobao.hupan.model.CrowdRelation;
import com.taobao.hupan.model.Topic;
import com.taobao.hupan.model.User;

import java.util.ArrayList;

import org.json.JSONObject;

public class PushMessageHandler extends ApiRequest implements SyncCallback {

	private Context context;

	public PushMessageHandler(Context context) {
		super(context);
		this.context = context;
	}

	private void notifyPushes(ArrayList<PushMessage> pushes, SyncResponse sr) {
		if (pushes == null || pushes.size() <= 0) {
			return;
		}
		// Only the last push in the list is shown, and earlier ones are dropped. It needs a
		// message, a label, a non-zero user id and extras.
		PushMessage pm = pushes.get(pushes.size() - 1);
		if (TextUtils.isEmpty(pm.getMessage()) || TextUtils.isEmpty(pm.getActionLabel()) || pm.getUserId() == 0 || !pm.hasExtras()) {
			return;
		}
		// Routing: topic id "0" opens MessageActivity, and any other topic id opens
		// ShareDetailsActivity with that topic and an optional comment. A friend id with no topic
		// opens TAHomePageActivity. Ids are parsed with Long.valueOf, which throws on non-numeric
		// text.
		if (!TextUtils.isEmpty(pm.getExtras().getTopicId())) {
			if ("0".equals(pm.getExtras().getTopicId())) {
				NotificationHelper.dispatchPush(context, MessageActivity.class, true, pm.getMessage(), "is_notification", true, "user_id", pm.getUserId(), "message", pm.getMessage(), "lable", pm.getActionLabel());
			} else {
				NotificationHelper.dispatchPush(context, ShareDetailsActivity.class, true, pm.getMessage(), "is_notification", true, "user_id", pm.getUserId(), "topic_id", Long.valueOf(pm.getExtras().getTopicId()), "comment_id", TextUtils.isEmpty(pm.getExtras().getCommentId()) ? null : Long.valueOf(pm.getExtras().getCommentId()), "message", pm.getMessage(), "lable", pm.getActionLabel());
			}
		} else if (!TextUtils.isEmpty(pm.getExtras().getFriendId())) {
			NotificationHelper.dispatchPush(context, TAHomePageActivity.class, false, pm.getMessage(), "is_notification", true, "user_id", Long.valueOf(pm.getExtras().getFriendId()), "message", pm.getMessage(), "lable", pm.getActionLabel(), "time", sr.getPingTime(), "sound", true);
		}

	}

	private void saveSyncState(SyncResponse sr) {
		Context context = this.context;
		SharedPreferences sp = context.getSharedPreferences("hupan", Context.MODE_PRIVATE);
		// The stamp is saved first so the next requestSync sends it.
		sp.edit().putLong("stamp", sr.getPingTime()).commit();
		User user = HupanApplication.getInstance().getCurrentUser();
		boolean hasChangeLog = sp.getBoolean("notify_new_version", true);
		boolean updateFamilyAlbum = sr.isFamilyMemberUpdated();
		// Both member-update flags are overwritten on every sync, whether true or false.
		sp.edit().putBoolean("update_crowd_fimaly_member", updateFamilyAlbum).commit();
		boolean updateLoveAlbum = sr.isLoverMemberUpdated();
		sp.edit().putBoolean("update_crowd_lover_member", updateLoveAlbum).commit();

		//Check version upgrade
		if (!TextUtils.isEmpty(sr.getAndroidVersion()) && hasChangeLog) {
			String currentVer = ApplicationHelper.getStrLocalversion();
			String nextVer = sr.getAndroidVersion();
			boolean haveNewversion = UpgradeDialogHelper.isNewerVersion(currentVer, nextVer);
			if (haveNewversion) {
				sp.edit().putBoolean("notify_new_version", false).commit();
			}
		}
		if (user != null) {
			// This method only ever sets these flags to true and never clears them.
			if (sr.isNewTopic()) {
				sp.edit().putBoolean("new_topic", sr.isNewTopic()).commit();
			}
			if (sr.isNewFamilyConvs()) {
				sp.edit().putBoolean("family_new", sr.isNewFamilyConvs()).commit();
			}
			if (sr.isNewLoverConvs()) {
				sp.edit().putBoolean("love_new", sr.isNewLoverConvs()).commit();
			}
			if (sr.isPromotionFlag()) {
				sp.edit().putBoolean("new_message", true).commit();
			}
			int oldMsgNum = sp.getInt("msg_num", 0);
			// A zero count never overwrites the stored one.
			if (sr.getMsgNum() != 0 && oldMsgNum != sr.getMsgNum()) {
				sp.edit().putInt("msg_num", sr.getMsgNum()).commit();
			}
			String promotionImgUrl = sr.getPromotionImageUrl();
			if (!TextUtils.isEmpty(promotionImgUrl)) {
				sp.edit().putString("hupan_notify_image", promotionImgUrl).commit();
				// Long.parseLong throws if the end time is missing or not numeric. The ImageViewEx
				// is not kept after loadImage is called.
				sp.edit().putLong("hupan_notify_end_time", Long.parseLong(sr.getPromotionEndTime())).commit();
				ImageViewEx promotionImgView = new ImageViewEx(context);
				promotionImgView.loadImage(promotionImgUrl);
			} else {
				// With no promotion, the stored URL is cleared and the end time is set to -1.
				sp.edit().putString("hupan_notify_image", null).commit();
				sp.edit().putLong("hupan_notify_end_time", -1L).commit();
			}
		}
	}

	@Override
	public User onUserRemoved(long userId, SyncResponse sr) {
		User removeUser = new User();
		// A positive id yields a User with relation status -1004, and that user's CrowdRelation
		// rows are deleted. Any other id returns null.
		if (userId > 0L) {
			removeUser.setUserId(userId);
			removeUser.setRelationStatus(-1004);
			String whereClause = "uid = " + userId;
			DatabaseManager.getInstance().delete(CrowdRelation.class, whereClause, null);
		} else {
			removeUser = null;
		}
		return removeUser;
	}

	@Override
	public User onUserChanged(UserRelation ur, SyncResponse sr) {
		long[] cids = ur.getCrowdIds();
		ArrayList<CrowdRelation> crowdUserRelations = new ArrayList<CrowdRelation>();
		if (cids != null && cids.length > 0) {
			// Builds one CrowdRelation per crowd id, each carrying the user's relation status as
			// its relation id.
			for (int i = 0; i < cids.length; i++) {
				CrowdRelation cur = new CrowdRelation();
				cur.setCrowdId(cids[i]);
				cur.setRelationId(ur.getRelationStatus());
				cur.setUid(ur.getUserId());
				crowdUserRelations.add(cur);
			}
			CrowdDataHelper.saveRelations(crowdUserRelations, false);
		}
		User friend = new User();
		friend.setUserId(ur.getUserId());
		friend.setUserName(ur.getName());
		friend.setCoverUrl(ur.getCoverUrl());
		friend.setRelationStatus(ur.getRelationStatus());
		return friend;
	}

	@Override
	public void onFailure(FailType failType, int resultCode, String errorMsg, JSONObject json) {

	}

	@Override
	public synchronized void onSuccess(JSONObject json) {
		JSONObject data = JsonUtils.getObjectFromObject(json, "data");
		long firstTopicId = JsonUtils.getLongFromObject(data, "first_topic_id");
		Context context = this.context;
		SharedPreferences.Editor editor = context.getSharedPreferences("hupan", Context.MODE_PRIVATE).edit();
		// first_topic_id is committed before parsing, so it is kept even if parsing later throws.
		editor.putLong("first_topic_id", firstTopicId).commit();
		SyncResponse srm = SyncResponse.parse(data, this);
		ArrayList<PushMessage> pushes = srm.getPushes();
		// Parsing has already run the callbacks and database writes; state is saved before pushes
		// are dispatched.
		saveSyncState(srm);
		notifyPushes(pushes, srm);
	}

	@Override
	public String getUrl() {
		return context.getString(R.string.url_ping);
	}

	@Override
	public void onFinish() {
		super.onFinish();
	}

	public synchronized void requestSync() {
		RequestParams rp = new RequestParams();
		Topic topic = CrowdDataHelper.findLatestPublicTopic();
		if (topic != null) {
			rp.put("start_topic_id", topic.getTopicId());
		}
		// -1 means no stamp has been stored yet, and the stamp is then left out of the request.
		long stamp = context.getSharedPreferences("hupan", Context.MODE_PRIVATE).getLong("stamp", -1L);
		if (stamp != -1L) {
			rp.put("stamp", stamp);
		}
		rp.put("version", 2.1d);
		sendForm(rp);
	}
}
