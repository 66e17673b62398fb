/*
 * Single-method callback that hands a Comment to the implementer through onReplyComment.
 */
package unnamed;

import com.taobao.hupan.model.Comment;

public interface ReplyCommentListener {
	
	public void onReplyComment(Comment comment);
}
