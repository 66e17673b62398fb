/*
 * Handles the two choices of the add-member dialog by opening a screen that is told it was opened
 * to add a crowd member.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;

import com.taobao.hupan.activity.AddFriendFromContactsActivity;
import com.taobao.hupan.activity.CheckFriendsActivity;
import com.taobao.hupan.activity.FamilySpaceManagerActivity;

public class CrowdAddDialogListener implements DialogInterface.OnClickListener {

    final FamilySpaceManagerActivity mActivity;

    public CrowdAddDialogListener(FamilySpaceManagerActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Item 0 opens the friends checklist and item 1 the contacts screen. Both carry
        // crowd_come_add true and crowd_type 1, the type CrowdUserReceiver acts on; any other
        // index does nothing.
        switch (which) {
            case 0:
                Intent visitSpaceIntent = new Intent(mActivity, CheckFriendsActivity.class);
                visitSpaceIntent.putExtra("crowd_come_add", true);
                visitSpaceIntent.putExtra("crowd_type", 1);
                mActivity.startActivity(visitSpaceIntent);
                break;

            case 1:
                Intent addIntent = new Intent(mActivity, AddFriendFromContactsActivity.class);
                addIntent.putExtra("crowd_come_add", true);
                addIntent.putExtra("crowd_type", 1);
                mActivity.startActivity(addIntent);
                break;
        }
    }

}
