/*
 * Holds the child views of one friends list row, so CheckFriendsAdapter can rebind a recycled row
 * without looking those views up again.
 */
package unnamed;

import android.widget.CheckBox;
import android.widget.TextView;

import com.obrilia.android.image.ImageViewEx;

class FriendViewHolder {
    final CheckFriendsAdapter mAdapter;
    CheckBox checkBox;
    ImageViewEx icon;
    TextView nameView;

    FriendViewHolder(CheckFriendsAdapter adapter) {
        this.mAdapter = adapter;
    }
}
