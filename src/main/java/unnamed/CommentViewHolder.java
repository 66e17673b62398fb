/*
 * Caches the child views of one comment row so the comment adapter need not look them up again
 * when a row is reused, and keeps the adapter that created it.
 */
package unnamed;

import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrilia.android.image.ImageViewEx;
import com.taobao.hupan.activity.AsistantCommentAdapter;

public class CommentViewHolder {
    public ViewGroup container;
    public RelativeLayout rootLayout;
    public ImageViewEx avatarView;
    public TextView nameText;
    public TextView timeText;
    public TextView contentText;
    public Button likeButton;
    public Button replyButton;
    public TextView countText;
    public LinearLayout bottomLayout;
    /**
     * Set once at construction and never reassigned.
     */
    final AsistantCommentAdapter adapter;

    private CommentViewHolder(AsistantCommentAdapter commentAdapter) {
        adapter = commentAdapter;
    }

    public CommentViewHolder(AsistantCommentAdapter commentAdapter, CommentAdapterAccess access) {
        this(commentAdapter);
    }

}
