/*
 * Parses one sync reply and applies its side effects along the way. Changed and active users are
 * cached, removed users and member relations are written to the database, and crowds are saved.
 * The callback decides what each removed or changed user record contains. The resulting object
 * holds the counters, flags, pushes and lists that PushMessageHandler reads afterwards. Callers
 * should treat parse as a write to local storage, not a pure conversion.
 */
package unnamed;

import com.obrilia.android.database.DatabaseManager;
import com.taobao.hupan.model.Crowd;
import com.taobao.hupan.model.User;
import com.taobao.hupan.model.UserCache;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SyncResponse {

	/**
	 * May be null. parse then still records removed ids and member relations, but builds no User
	 * records for them.
	 */
	private SyncCallback listener;
	private int msgNum;
	private int noticeNum;
	private int convsNum;
	private int sequence;
	private long pingTime;
	private boolean newTopic;
	private boolean newFamilyConvs;
	private boolean newLoverConvs;
	private String androidVersion;
	/**
	 * Lists start empty, and the getters return them live; parse fills them in place.
	 */
	private ArrayList<PushMessage> pushes = new ArrayList<PushMessage>();
	private ArrayList<User> changedUsers = new ArrayList<User>();
	private ArrayList<User> activedUsers = new ArrayList<User>();
	private ArrayList<Crowd> crowds = new ArrayList<Crowd>();
	private ArrayList<UserRelation> familyMembers = new ArrayList<UserRelation>();
	private ArrayList<UserRelation> loverMembers = new ArrayList<UserRelation>();
	private boolean familyMemberUpdated;
	private boolean loverMemberUpdated;
	private boolean promotionFlag;
	private String promotionImageUrl;
	private String promotionEndTime;
	private ArrayList<Long> removedUserIds = new ArrayList<Long>();

	public ArrayList<Long> getRemovedUserIds() {
		return removedUserIds;
	}

	public void setPromotionImageUrl(String url) {
		this.promotionImageUrl = url;
	}

	public void setNewTopic(boolean newTopic) {
		this.newTopic = newTopic;
	}

	public int getMsgNum() {
		return this.msgNum;
	}

	public void setPromotionEndTime(String endTime) {
		this.promotionEndTime = endTime;
	}

	public void setPromotionFlag(boolean promotionFlag) {
		this.promotionFlag = promotionFlag;
	}

	public long getPingTime() {
		return pingTime;
	}

	public boolean isNewTopic() {
		return newTopic;
	}

	public boolean isNewFamilyConvs() {
		return newFamilyConvs;
	}

	public boolean isNewLoverConvs() {
		return newLoverConvs;
	}

	public String getAndroidVersion() {
		return this.androidVersion;
	}

	public ArrayList<PushMessage> getPushes() {
		return pushes;
	}

	public ArrayList<User> getActivedUsers() {
		return activedUsers;
	}

	public ArrayList<Crowd> getCrowds() {
		return crowds;
	}

	public ArrayList<UserRelation> getFamilyMembers() {
		return familyMembers;
	}

	public ArrayList<UserRelation> getLoverMembers() {
		return loverMembers;
	}

	public boolean isPromotionFlag() {
		return promotionFlag;
	}

	public String getPromotionImageUrl() {
		return promotionImageUrl;
	}

	public String getPromotionEndTime() {
		return promotionEndTime;
	}

	public boolean isFamilyMemberUpdated() {
		return familyMemberUpdated;
	}

	public boolean isLoverMemberUpdated() {
		return loverMemberUpdated;
	}

	public SyncCallback getListener() {
		return listener;
	}

	public SyncResponse(SyncCallback listener) {
		this.listener = listener;
		msgNum = 0;
		noticeNum = 0;
		convsNum = 0;
		sequence = 0;
		pingTime = 0L;
		familyMemberUpdated = false;
		loverMemberUpdated = false;
		newTopic = false;
		newFamilyConvs = false;
		newLoverConvs = false;
	}

	/**
	 * Steps run in a fixed order: base values, pushes, friends, active users, crowds, member sync,
	 * then the update and promotion fields.
	 */
	public static SyncResponse parse(JSONObject json, SyncCallback listener) {
		SyncResponse response = new SyncResponse(listener);
		//Base information
		response.msgNum = JsonUtils.getIntFromObject(json, "msg_num");
		response.noticeNum = JsonUtils.getIntFromObject(json, "notice_num");
		response.convsNum = JsonUtils.getIntFromObject(json, "convs_num");
		response.pingTime = JsonUtils.getLongFromObject(json, "ping_time");
		response.newTopic = JsonUtils.getBooleanFromObject(json, "new_topic");
		response.newFamilyConvs = JsonUtils.getBooleanFromObject(json, "new_crowd_fimaly_convs");
		response.newLoverConvs = JsonUtils.getBooleanFromObject(json, "new_crowd_lover_convs");
		//Update status
		response.androidVersion = JsonUtils.getStringFromObject(json, "android_version");
		//Push messages

		JSONArray pushes = JsonUtils.getArrayFromObject(json, "pushes");
		if (pushes != null && pushes.length() > 0) {
			// PushMessage.parseAll is given the whole response rather than the pushes list.
			PushMessage.parseAll(pushes, response);
		}
		JSONObject friends = JsonUtils.getObjectFromObject(json, "friends");
		if (friends != null && friends.length() > 0) {
			JSONArray changed = JsonUtils.getArrayFromObject(friends, "changed");
			if (changed != null && changed.length() > 0) {
				ArrayList<User> soucreUsers = new ArrayList<User>();
				for (int i = 0; i < changed.length(); i++) {
					JSONObject destJson = JsonUtils.getObjectFromArray(changed, i);
					User bfo = new User();
					ModelJsonParser.parseUserProfile(destJson, bfo);
					soucreUsers.add(bfo);
				}
				// Changed friends are only cached here and are not added to any list on the
				// response.
				CrowdDataHelper.cacheUsers(soucreUsers);
			}
			JSONArray removed = JsonUtils.getArrayFromObject(friends, "removed");
			if (removed != null && removed.length() > 0) {
				ArrayList<User> removedBfos = new ArrayList<User>();
				for (int i = 0; i < removed.length(); i++) {
					// The cast throws ClassCastException if an entry is not a JSON object.
					JSONObject bfoJson = (JSONObject) removed.opt(i);
					long userId = JsonUtils.getLongFromObject(bfoJson, "user_id");
					// Entries whose user_id reads as 0 are skipped entirely.
					if (userId != 0) {
						response.getRemovedUserIds().add(userId);
						if (response.getListener() != null) {
							removedBfos.add(response.getListener().onUserRemoved(userId, response));
						}
					}
				}
				// The update still runs when the list is empty, which is the case when there is no
				// listener.
				DatabaseManager.getInstance().update(User.class, removedBfos);
			}
		}
		JSONArray actived = JsonUtils.getArrayFromObject(json, "actived");
		if (actived != null && actived.length() > 0) {
			ArrayList<User> activedUsers = new ArrayList<User>();
			for (int i = 0; i < actived.length(); i++) {
				JSONObject destJson = JsonUtils.getObjectFromArray(actived, i);
				User bfo = new User();
				ModelJsonParser.parseUserProfile(destJson, bfo);
				activedUsers.add(bfo);
				// Each active user goes both into the local list for caching and into the
				// response's list.
				response.getActivedUsers().add(bfo);
			}
			CrowdDataHelper.cacheUsers(activedUsers);
		}
		JSONArray crowds = JsonUtils.getArrayFromObject(json, "crowds");
		if (crowds != null && crowds.length() > 0) {
			ArrayList<Crowd> crowdList = new ArrayList<Crowd>();
			for (int i = 0; i < crowds.length(); i++) {
				JSONObject cj = JsonUtils.getObjectFromArray(crowds, i);
				Crowd crowd = new Crowd();
				ModelJsonParser.parseCrowd(cj, crowd);
				response.getCrowds().add(crowd);
				crowdList.add(crowd);
			}
			// Crowds are saved through replace, unlike users, which use update and insert.
			DatabaseManager.getInstance().replace(Crowd.class, crowdList);
		}
		//family member sync
		syncMembers(json, "crowd_fimaly_member", response.getFamilyMembers(), response);
		//lover member sync
		syncMembers(json, "crowd_lover_member", response.getLoverMembers(), response);
		// Read after the member sync, so these flags come straight from the reply and not from
		// whether any members were parsed.
		response.familyMemberUpdated = JsonUtils.getBooleanFromObject(json, "update_crowd_fimaly_member");
		response.loverMemberUpdated = JsonUtils.getBooleanFromObject(json, "update_crowd_lover_member");

		String promotionUrl = JsonUtils.getStringFromObject(json, "promotion_img_url");
		// A missing value leaves the field null, and PushMessageHandler treats a null or empty URL
		// as no promotion.
		if (promotionUrl != null) {
			response.setPromotionImageUrl(promotionUrl);
		}
		String promotionEndTime = JsonUtils.getStringFromObject(json, "promotion_end_time");
		if (promotionEndTime != null) {
			response.setPromotionEndTime(promotionEndTime);
		}
		return response;
	}

	/**
	 * Each member entry becomes a UserRelation in outCollect. With a listener, onUserChanged
	 * persists the entry's crowd relations and returns a User, which is inserted only when
	 * UserCache already holds that id. insert is called once, possibly with an empty list.
	 */
	private static void syncMembers(JSONObject json, String key, ArrayList<UserRelation> outCollect, SyncResponse response) {
		JSONArray members = JsonUtils.getArrayFromObject(json, key);
		if (members == null || members.length() <= 0) {
			return;
		}
		ArrayList<User> users = new ArrayList<User>();
		for (int i = 0; i < members.length(); i++) {
			JSONObject destJson = JsonUtils.getObjectFromArray(members, i);
			UserRelation ur = UserRelation.fromJson(destJson);
			outCollect.add(ur);
			if (response.getListener() != null) {
				User friend = response.getListener().onUserChanged(ur, response);
				// friend is assumed non-null; PushMessageHandler's onUserChanged returns a new
				// User in every case.
				if (UserCache.getInstance().getUser(friend.getUserId()) != null) {
					users.add(friend);
				}
			}
		}
		DatabaseManager.getInstance().insert(User.class, users);
	}

}
