/*
 * Click handler for a two-item dialog. Item 0 opens CheckFriendsActivity and item 1 opens
 * AddFriendFromContactsActivity. Each is started from the adapter's context with crowd_come_add
 * set to true and crowd_type set to 1. Any other index does nothing.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;

import com.taobao.hupan.activity.AddFriendFromContactsActivity;
import com.taobao.hupan.activity.CheckFriendsActivity;
import com.taobao.hupan.adapter.FamilyManageAdapter;

public class FamilyAddDialogListener implements DialogInterface.OnClickListener
{

    public FamilyAddDialogListener(FamilyManageAdapter adapter)
    {
        this.adapter = adapter;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // which is the index of the chosen dialog item.
        switch (which)
        {
            case 0:
            {
                Intent intent = new Intent(adapter.mContext,
                        CheckFriendsActivity.class);
                intent.putExtra("crowd_come_add", true);
                intent.putExtra("crowd_type", 1);
                adapter.mContext.startActivity(intent);
                break;
            }
            case 1:
            {
                Intent intent = new Intent(adapter.mContext,
                        AddFriendFromContactsActivity.class);
                intent.putExtra("crowd_come_add", true);
                intent.putExtra("crowd_type", 1);
                adapter.mContext.startActivity(intent);
                break;
            }
        }
    }

    final FamilyManageAdapter adapter;

}
