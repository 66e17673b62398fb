/*
 * Groups the views of one message row (avatar, name, time and content texts, layout, badge and
 * icon) with its MessageAdapter. The private constructor is reached only through the public one,
 * whose listener argument is ignored.
 */
package unnamed;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrilia.android.image.ImageViewEx;
import com.taobao.hupan.adapter.MessageAdapter;

public class MessageViewHolder
{
    public ImageViewEx avatar;

    public TextView nameText;

    public TextView timeText;

    public TextView contentText;

    public RelativeLayout layout;

    public ImageView badgeView;

    public ImageView iconView;

    private MessageViewHolder(MessageAdapter adapter)
    {
        this.adapter = adapter;
    }

    public MessageViewHolder(MessageAdapter adapter, MessageFamilyConfirmListener tag)
    {
        this(adapter);
    }

    final MessageAdapter adapter;

}
