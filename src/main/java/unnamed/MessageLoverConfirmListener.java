/*
 * Dialog click handler that calls adapter.requestCrowdConfirm with 2, the stored message and -1L,
 * ignoring which button was pressed.
 */
package unnamed;

import android.content.DialogInterface;

import com.taobao.hupan.adapter.MessageAdapter;
import com.taobao.hupan.model.Message;

public class MessageLoverConfirmListener implements DialogInterface.OnClickListener
{

    public MessageLoverConfirmListener(MessageAdapter adapter, Message message)
    {
        this.adapter = adapter;
        this.message = message;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        adapter.requestCrowdConfirm(2, message, -1L);
    }

    final Message message;

    final MessageAdapter adapter;
}
