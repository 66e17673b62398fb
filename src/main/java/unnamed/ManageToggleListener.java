/*
 * Posts the mode switch to the activity's handler instead of running it inside the click, so it
 * runs later from the handler's message queue.
 */
package unnamed;

import android.view.View;

import com.taobao.hupan.activity.FoundMoreFriendsActivity;

/**
 * @describe 点击管理按钮切换管理状态
 * 
 */
public class ManageToggleListener implements View.OnClickListener {

	final FoundMoreFriendsActivity activity;
	
	public ManageToggleListener(FoundMoreFriendsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.mHandler.post(new ManageToggleRunnable(this));
	}

}
