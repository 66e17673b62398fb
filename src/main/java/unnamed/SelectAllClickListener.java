/*
 * Clears the whole selection: it empties the checked users, refreshes the friend gallery, rebuilds
 * mCheckMap with every loaded user unchecked, then redraws the list.
 */
package unnamed;

import android.view.View;

import com.taobao.hupan.activity.CheckFriendsActivity;
import com.taobao.hupan.model.User;

public class SelectAllClickListener implements View.OnClickListener {

    final CheckFriendsActivity activity;

    public SelectAllClickListener(CheckFriendsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.mCheckedUsers.clear();
        activity.friendGallery();
        // Clearing before re-adding drops ids of users no longer in mUsers; the containsKey check
        // only matters when mUsers holds the same id twice.
        activity.mCheckMap.clear();
        for (User user : activity.mUsers) {
            if (!activity.mCheckMap.containsKey(user.getUserId())) {
                activity.mCheckMap.put(user.getUserId(), false);
            }
        }
        activity.adapter.notifyDataSetChanged();
    }
}
