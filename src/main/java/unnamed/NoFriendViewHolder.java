/*
 * Caches the add button and the count text of one inflated NoFriendAdapter row; it is stored as
 * that row view's tag.
 */
package unnamed;

import android.widget.Button;
import android.widget.TextView;

class NoFriendViewHolder {
    final NoFriendAdapter mOwner;
    Button mAddButton;
    TextView mNumText;

    NoFriendViewHolder(NoFriendAdapter owner) {
        mOwner = owner;
    }
}
