/*
 * Holds one member row's icon and name views, so a recycled row skips repeated view lookups.
 */
package unnamed;

import android.widget.TextView;

import com.obrilia.android.image.ImageViewEx;

class MemberViewHolder {
    ImageViewEx icon;
    TextView name;

    final ShareMembersAdapter adapter;
    
    MemberViewHolder(ShareMembersAdapter adapter) {
        this.adapter = adapter;
    }
}
