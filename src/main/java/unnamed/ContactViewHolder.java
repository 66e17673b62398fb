/*
 * Holds the row views that AddFriendContactsAdapter finds once per inflated row and stores as the
 * row's tag.
 */
package unnamed;

import android.widget.ImageView;
import android.widget.TextView;

import com.obrilia.android.image.ImageViewEx;

public class ContactViewHolder {
    TextView nameText;
    ImageView addButton;
    ImageView inviteButton;
    ImageView callButton;
    ImageView crowdAddButton;
    TextView alphaText;
    ImageViewEx avatarView;
    TextView descText;

    ContactViewHolder() {
    }
}
