/*
 * Keeps all countdown state on ValidatePhonenumActivity: isSending, the remaining seconds in
 * mUpdateCode, and the look of mGetCodeBtn. Each tick posts the next SENDING_CODE on
 * mActivity.handler one second later. Posting SEND_CODE again while a countdown runs would start a
 * second chain that decrements the same counter.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import com.taobao.hupan.R;
import com.taobao.hupan.activity.ValidatePhonenumActivity;

/**
 * Drives a 60-second countdown on the get-code button. Message SEND_CODE starts it, SENDING_CODE
 * ticks, AGAIN_SEND resets.
 */
public class CodeTimerHandler extends Handler {
    final ValidatePhonenumActivity mActivity;

    public CodeTimerHandler(ValidatePhonenumActivity activity) {
        mActivity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        // Starts from AGAIN_NUM, disables the button and shows the count in the undo color. The
        // first SENDING_CODE arrives one second later.
        case ValidatePhonenumActivity.SEND_CODE:
            mActivity.isSending = false;
            mActivity.mUpdateCode = ValidatePhonenumActivity.AGAIN_NUM;
            mActivity.mGetCodeBtn.setEnabled(false);
            mActivity.mGetCodeBtn.setText(mActivity.getString(R.string.timer_get, mActivity.mUpdateCode));
            mActivity.mGetCodeBtn.setTextColor(mActivity.getResources().getColor(R.color.register_code_undo));
            Message msg2 = new Message();
            msg2.what = ValidatePhonenumActivity.SENDING_CODE;
            mActivity.handler.sendMessageDelayed(msg2, 1000);
            break;
        // isSending stays true while counting. After 60 ticks the count reaches 0 and message AGAIN_SEND is
        // sent at once, with no delay.
        case ValidatePhonenumActivity.SENDING_CODE:
            mActivity.isSending = true;
            // The count is decremented before it is shown. Example: starting from 3, the button
            // shows 2, 1 and then 0, and AGAIN_SEND follows at once.
            mActivity.mUpdateCode--;
            mActivity.mGetCodeBtn.setText(mActivity.getString(R.string.timer_get, mActivity.mUpdateCode));
            if (mActivity.mUpdateCode > 0) {
                Message message2 = new Message();
                message2.what = ValidatePhonenumActivity.SENDING_CODE;
                mActivity.handler.sendMessageDelayed(message2, 1000);
            } else {
                Message message3 = new Message();
                message3.what = ValidatePhonenumActivity.AGAIN_SEND;
                mActivity.handler.sendMessage(message3);
            }
            break;
        // Resets the count and re-enables the button. mGetState 0 restores the get-code label; any
        // other state shows the get-again label. Both use the same color.
        case ValidatePhonenumActivity.AGAIN_SEND:
            mActivity.isSending = false;
            mActivity.mUpdateCode = 0;
            mActivity.mGetCodeBtn.setEnabled(true);
            if (mActivity.mGetState == 0) {
                mActivity.mGetCodeBtn.setText(R.string.get_validate_code);
                mActivity.mGetCodeBtn.setTextColor(mActivity.getResources().getColor(R.color.register_code_do));
            } else {
                mActivity.mGetCodeBtn.setText(mActivity.getString(R.string.again_get));
                mActivity.mGetCodeBtn.setTextColor(mActivity.getResources().getColor(R.color.register_code_do));
            }
            break;
        }
        super.handleMessage(msg);
    }
}
