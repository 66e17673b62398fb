/*
 * Holds one member entry of a sync reply, filled by fromJson from the matching JSON keys and read
 * by the sync callback.
 */
package unnamed;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserRelation {

	protected long userId;
	protected String name;
	protected String email;
	protected String avatar;
	protected int type;
	protected String fullName;
	protected String shortName;
	protected int relationStatus;
	/**
	 * Stays null when crowd_ids is absent or empty, so readers must check for null before
	 * iterating.
	 */
	protected long[] crowdIds;
	protected String coverUrl;
	protected long registerTime;
	protected int crowdRelation;

	public static UserRelation fromJson(JSONObject json) {
		UserRelation ur = new UserRelation();
		ur.userId = JsonUtils.getLongFromObject(json, "user_id");
		ur.name = JsonUtils.getStringFromObject(json, "name");
		ur.email = JsonUtils.getStringFromObject(json, "email");
		ur.avatar = JsonUtils.getStringFromObject(json, "avatar");
		ur.fullName = JsonUtils.getStringFromObject(json, "full");
		ur.shortName = JsonUtils.getStringFromObject(json, "shortname");
		ur.type = JsonUtils.getIntFromObject(json, "type");
		// relation_status later serves both as the user's relation status and as each crowd
		// relation's id.
		ur.relationStatus = JsonUtils.getIntFromObject(json, "relation_status");
		ur.setCoverUrl(JsonUtils.getStringFromObject(json, "cover_url"));
		ur.setCrowdRelation(JsonUtils.getIntFromObject(json, "crowd_relation"));
		// Read as an int and widened to long by the setter.
		ur.setRegisterTime(JsonUtils.getIntFromObject(json, "register_time"));
		JSONArray crowdIds = JsonUtils.getArrayFromObject(json, "crowd_ids");
		// The array is sized to the JSON length, and each element is read as a long in order.
		if (crowdIds != null && crowdIds.length() > 0) {
			int len = crowdIds.length();
			ur.crowdIds = new long[len];
			for (int i = 0; i < len; i++) {
				ur.crowdIds[i] = JsonUtils.getLongFromArray(crowdIds, i);
			}
		}
		return ur;
	}

	public void setCrowdRelation(int crowdRelation) {
		this.crowdRelation = crowdRelation;
	}

	public void setRegisterTime(long registerTime) {
		this.registerTime = registerTime;
	}

	public void setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
	}

	public long[] getCrowdIds() {
		return crowdIds;
	}

	public long getUserId() {
		return userId;
	}

	public String getName() {
		return name;
	}

	public String getCoverUrl() {
		return coverUrl;
	}

	public int getRelationStatus() {
		return relationStatus;
	}
}
