/*
 * Dialog click handler that tells the adapter's listener to cancel the pending delete, whichever
 * button was pressed.
 */
package unnamed;

import android.content.DialogInterface;

import com.taobao.hupan.adapter.FamilyManageAdapter;

public class FamilyCancelDeleteListener implements DialogInterface.OnClickListener
{

    public FamilyCancelDeleteListener(FamilyManageAdapter adapter)
    {
        this.adapter = adapter;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        adapter.mListener.cancelDelete();
    }

    final FamilyManageAdapter adapter;

}
