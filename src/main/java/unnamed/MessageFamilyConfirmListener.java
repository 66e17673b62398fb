/*
 * Dialog click handler that calls adapter.requestCrowdConfirm(1, message, -1L) whichever button
 * was pressed; the lover variant differs only in passing 2.
 */
package unnamed;

import android.content.DialogInterface;

import com.taobao.hupan.adapter.MessageAdapter;
import com.taobao.hupan.model.Message;

public class MessageFamilyConfirmListener implements DialogInterface.OnClickListener
{

    public MessageFamilyConfirmListener(MessageAdapter adapter, Message message)
    {
        this.adapter = adapter;
        this.message = message;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        adapter.requestCrowdConfirm(1, message, -1L);
    }

    final Message message;

    final MessageAdapter adapter;

}
