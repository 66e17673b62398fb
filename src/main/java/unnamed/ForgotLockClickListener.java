/*
 * Forwards a click to forgotLock on the ConfirmLockActivity given at construction, which does all
 * the work.
 */
package unnamed;

import android.view.View;

import com.taobao.hupan.lock.ConfirmLockActivity;

public class ForgotLockClickListener implements View.OnClickListener {
    final ConfirmLockActivity activity;

    public ForgotLockClickListener(ConfirmLockActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
      activity.forgotLock();
    }
  };
