/*
 * Removes one friend from the selection when its view is clicked. The view's tag supplies both the
 * index into mCheckedUsers and the user id, and then the gallery and list are redrawn.
 */
package unnamed;

import android.view.View;

import com.taobao.hupan.activity.CheckFriendsActivity;

public class UncheckFriendClickListener implements View.OnClickListener {

    final CheckFriendsActivity activity;

    public UncheckFriendClickListener(CheckFriendsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // tag 格式: "用户ID#位置"
        String tag = (String) v.getTag();
        String[] split = tag.split("#");
        // E.g. tag "42#3" removes mCheckedUsers index 3 and marks user 42 unchecked, so the index
        // in the tag must match the current mCheckedUsers order.
        int position = Integer.valueOf(split[1]);
        activity.mCheckedUsers.remove(position);
        activity.friendGallery();
        activity.mCheckMap.put(Long.valueOf(split[0]), false);
        activity.adapter.notifyDataSetChanged();
    }
}
