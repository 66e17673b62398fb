/*
 * Bundles the views of one comment row with the CommentAdapter passed in. The view fields are
 * assigned from outside, while the adapter is fixed at construction and cannot change.
 */
package unnamed;

import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrilia.android.image.ImageViewEx;
import com.taobao.hupan.adapter.CommentAdapter;

/**
 * Holds the views of one comment row so they can be kept with the row when it is reused. The
 * fields are public and stay null until assigned.
 */
public class DetailsCommentViewHolder
{
    public LinearLayout rootLayout;
    public RelativeLayout footerLayout;
    public ImageViewEx photo;
    public TextView likeText;
    public TextView countText;
    public TextView hintText;
    public RelativeLayout actionLayout;
    public Button replyButton;
    public Button likeButton;
    public ImageViewEx avatar;
    public TextView nameText;
    public LinearLayout contentLayout;
    public ViewGroup replyContainer;
    public ViewGroup imageContainer;
    public TextView timeText;
    public TextView contentText;
    public TextView replyText;
    public TextView deleteText;
    public ViewGroup bottomContainer;
    /**
     * Final, so a holder keeps the adapter it was created with.
     */
    final CommentAdapter adapter;

    /**
     * Private, so code outside the class must use the overload that takes a CommentHolderTag,
     * normally passed as null.
     */
    private DetailsCommentViewHolder(CommentAdapter adapter)
    {
        this.adapter = adapter;
    }

    /**
     * The tag is neither stored nor read. Only the adapter is kept, through the private
     * constructor.
     */
    public DetailsCommentViewHolder(CommentAdapter adapter, CommentHolderTag tag)
    {
        this(adapter);
    }

}
