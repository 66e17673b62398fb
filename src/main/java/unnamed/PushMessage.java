/*
 * Turns push entries from a sync reply into read-only PushMessage objects. parseAll walks a JSON
 * array, parses each element, and appends the result to the response's push list. parse also sets
 * flags on the shared SyncResponse depending on which extra ids a message carries.
 */
package unnamed;

import org.json.JSONArray;
import org.json.JSONObject;

public class PushMessage {

	private String deviceToken;

	private String actionLabel;

	private String message;

	private String sound;

	private long userId;

	private boolean hasExtras;

	private PushExtras extras;

	public static PushMessage parse(JSONObject pushobj, SyncResponse response) {
		PushMessage message = new PushMessage();

		message.hasExtras = false;
		message.userId = JsonUtils.getLongFromObject(pushobj, "iUserId");

		message.deviceToken = JsonUtils.getStringFromObject(pushobj, "iDeviceToken");
		message.actionLabel = JsonUtils.getStringFromObject(pushobj, "iActionLabel");
		message.message = JsonUtils.getStringFromObject(pushobj, "iMessage");
		message.sound = JsonUtils.getStringFromObject(pushobj, "iSound");

		JSONObject extraObj = JsonUtils.getObjectFromObject(pushobj, "iExtras");
		// An absent or empty iExtras object leaves hasExtras false and extras null.
		if (extraObj != null && extraObj.length() > 0) {
			message.hasExtras = true;
			message.extras = new PushExtras();

			String topicId = JsonUtils.getStringFromObject(extraObj, "topic_id");
			if (topicId != null) {
				message.extras.setTopicId(topicId);
				// The checks run in order, so a message with both topic_id and comment_id ends
				// with newTopic false. Across a batch, the last message carrying either id decides
				// the flag.
				response.setNewTopic(true);
			}
			String commentId = JsonUtils.getStringFromObject(extraObj, "comment_id");
			if (commentId != null) {
				message.extras.setCommentId(commentId);
				response.setNewTopic(false);
			}
			String friendId = JsonUtils.getStringFromObject(extraObj, "friend_id");
			if (friendId != null) {
				message.extras.setFriendId(friendId);
				// This flag is only ever set to true here, so a single friend_id anywhere in the
				// batch leaves it set.
				response.setPromotionFlag(true);
			}
		}

		return message;
	}

	public static void parseAll(JSONArray array, SyncResponse response) {
		for (int i = 0; i < array.length(); i++) {
			JSONObject pushobj = JsonUtils.getObjectFromArray(array, i);
			PushMessage pushMessage = PushMessage.parse(pushobj, response);
			if (pushMessage != null) {
				response.getPushes().add(pushMessage);
			}
		}
	}

	/**
	 * @return the actionLabel
	 */
	public String getActionLabel() {
		return actionLabel;
	}

	/**
	 * @return the message
	 */
	public String getMessage() {
		return message;
	}

	/**
	 * @return the userId
	 */
	public long getUserId() {
		return userId;
	}

	/**
	 * @return the extras
	 */
	public PushExtras getExtras() {
		return extras;
	}

	/**
	 * @return the hasExtras
	 */
	public boolean hasExtras() {
		return hasExtras;
	}
}
