/*
 * Jumps the contact list to the first invite contact under a chosen index letter and shows that
 * letter in an overlay, then schedules the overlay to hide after a delay.
 */
package unnamed;

import android.view.View;

import com.taobao.hupan.activity.AddFriendFromContactsActivity;

public class AlphaIndexTouchListener implements OnLetterChangeListener {

    final AddFriendFromContactsActivity activity;

    private AlphaIndexTouchListener(AddFriendFromContactsActivity activity) {
        this.activity = activity;
    }

    public AlphaIndexTouchListener(AddFriendFromContactsActivity activity, ContactsActivityAccess access) {
        this(activity);
    }

    @Override
    public void scrollToLetter(String letter) {
        // Letters without contacts, or an index not built yet, are ignored.
        if (activity.alphaIndexer == null
                || activity.alphaIndexer.get(letter) == null) {
            return;
        }
        int pos = activity.alphaIndexer.get(letter);
        // The index counts only invite contacts, so the add-friend rows above them are added to
        // get the list position.
        activity.mListView.setSelection(pos + activity.mAddFriendList.size());
        activity.overlay.setText(activity.sections[pos]);
        activity.overlay.setVisibility(View.VISIBLE);
        // Removing the pending hide before posting again restarts the timer, so quick letter
        // changes keep the overlay visible.
        activity.mHandler.removeCallbacks(activity.overlayThread);
        // 延迟1.5秒后执行，让overlay为不可见
        activity.mHandler.postDelayed(activity.overlayThread, 1500);
    }
}
