/*
 * Broadcast receiver that adds a user sent with the crowd action to the activity's family list and
 * switches the family screen into its manage state 1.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.taobao.hupan.activity.FamilySpaceManagerActivity;
import com.taobao.hupan.model.User;

import java.util.List;

public class CrowdUserReceiver extends BroadcastReceiver {

    final FamilySpaceManagerActivity mActivity;

    private CrowdUserReceiver(FamilySpaceManagerActivity activity) {
        mActivity = activity;
    }

    public CrowdUserReceiver(FamilySpaceManagerActivity activity, CrowdAddDialogListener listener) {
        this(activity);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Intents with any other action are ignored.
        if (!"hupan_action_crowd".equals(intent.getAction())) {
            return;
        }

        User user = (User) intent.getSerializableExtra("user");
        // A missing type reads as -1, so only broadcasts that carry crowd_type 1 change the list.
        int type = intent.getIntExtra("crowd_type", -1);
        if (type == 1) {
            boolean isHasUser = false;
            List<User> familyList = mActivity.mFamilyAdapter.getFamilyList();
            // The user is added only when no member has the same id, so a repeated broadcast adds
            // no duplicate.
            for (User data : familyList) {
                if (data.getUserId() == user.getUserId()) {
                    isHasUser = true;
                    break;
                }
            }

            if (!isHasUser) {
                mActivity.mFamilyAdapter.getFamilyList().add(user);
            }

            // The manage state is set and applied even when the user was already in the list.
            mActivity.mFamilyAdapter.setFamilyManageState(1);
            mActivity.changeFamilyManageState();
        }
    }

}
