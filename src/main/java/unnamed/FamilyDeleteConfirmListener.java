/*
 * On a dialog click, builds a form with the member's id under uids and an empty DELETE field. A
 * new FamilyDeleteTask sends it and handles the reply.
 */
package unnamed;

import android.content.DialogInterface;

import com.taobao.hupan.adapter.FamilyManageAdapter;

public class FamilyDeleteConfirmListener implements DialogInterface.OnClickListener
{

    public FamilyDeleteConfirmListener(FamilyManageAdapter adapter, long userId)
    {
        this.adapter = adapter;
        this.userId = userId;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {

        RequestParams params = new RequestParams();
        params.put("uids", userId);
        params.put("DELETE", "");
        FamilyDeleteTask task = new FamilyDeleteTask(adapter, adapter.mContext);
        task.sendForm(params);
    }

    final long userId;
    final FamilyManageAdapter adapter;

}
