/*
 * On a dialog click, asks the adapter for its lover crowd. If one exists, it sends a form with
 * scope 2 and an empty DELETE field through a LoverCancelTask for that crowd's id; with no crowd,
 * nothing is sent.
 */
package unnamed;

import android.content.DialogInterface;

import com.taobao.hupan.adapter.MessageAdapter;
import com.taobao.hupan.model.Crowd;

public class LoverCancelListener implements DialogInterface.OnClickListener
{

    public LoverCancelListener(MessageAdapter adapter)
    {
        this.adapter = adapter;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        RequestParams params;
        Crowd crowd = adapter.getLoverCrowd();
        if (crowd != null)
        {
            params = new RequestParams();
            params.put("scope", 2);
            params.put("DELETE", "");
            LoverCancelTask task = new LoverCancelTask(adapter, crowd.getCrowdId());
            task.sendForm(params);
        }
    }

    final MessageAdapter adapter;

}
