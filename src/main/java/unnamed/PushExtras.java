package unnamed;

/**
 * Ids from a push's extras. PushMessage.parse sets each one only when its key is present, so
 * absent ids stay null.
 */
public class PushExtras {
	private String topicId;

	private String commentId;

	private String friendId;

	/**
	 * @return the topicId
	 */
	public String getTopicId() {
		return topicId;
	}

	/**
	 * @param topicId
	 *            the topicId to set
	 */
	public void setTopicId(String topicId) {
		this.topicId = topicId;
	}

	/**
	 * @return the commentId
	 */
	public String getCommentId() {
		return commentId;
	}

	/**
	 * @param commentId
	 *            the commentId to set
	 */
	public void setCommentId(String commentId) {
		this.commentId = commentId;
	}

	/**
	 * @return the friendId
	 */
	public String getFriendId() {
		return friendId;
	}

	/**
	 * @param friendId
	 *            the friendId to set
	 */
	public void setFriendId(String friendId) {
		this.friendId = friendId;
	}
}
