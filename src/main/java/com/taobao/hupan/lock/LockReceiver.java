/*
 * Reacts to broadcasts only when the confirm screen is not already on top. Screen off marks the
 * app as backgrounded. Any other action clears that mark and, if a user is logged in with has_lock
 * set and a non-empty stored pattern, opens ConfirmLockActivity with "back_to_front" so it returns
 * to the previous screen on success.
 */
package com.taobao.hupan.lock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.obrilia.android.core.ApplicationHelper;
import com.taobao.hupan.core.HupanApplication;
import com.taobao.hupan.model.User;

public class LockReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if(!".lock.ConfirmLockActivity".equals(ApplicationHelper.getTopActivityName())){
			if(Intent.ACTION_SCREEN_OFF.equals(intent.getAction())){
				ApplicationHelper.setBackgroundState(true);
			}else{
				ApplicationHelper.setBackgroundState(false);
				User user = HupanApplication.getInstance().getCurrentUser();
				if(user != null){
					SharedPreferences sharedPreference = context.getSharedPreferences("user_"+user.getUserId(), Context.MODE_PRIVATE);
					boolean hasLock = sharedPreference.getBoolean("has_lock", false);
					String password = sharedPreference.getString("lock_password", "");
					if(hasLock && ! "".equals(password)){
						Intent intent1 = new Intent(context, ConfirmLockActivity.class);
						intent1.putExtra("back_to_front", true);
						// A receiver's Context is not an Activity, so starting an activity from
						// here needs FLAG_ACTIVITY_NEW_TASK.
						intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent1);
					}
				}
			}

		}
	}

}
