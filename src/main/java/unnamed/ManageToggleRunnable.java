/*
 * Toggles the suggested-friends screen between normal and manage modes, with buttonType as the
 * only flag. True shows the done button with the complete label and done style; false shows the
 * manage button with the manage label and style. After either branch it redraws the list and
 * records a usage event, so the event is logged on every toggle in both directions.
 */
package unnamed;

import android.view.View;

import com.taobao.hupan.R;
import com.taobao.hupan.logtrack.HupanUserLogTrack;

class ManageToggleRunnable implements Runnable {

	final ManageToggleListener owner;

	ManageToggleRunnable(ManageToggleListener owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		if (owner.activity.buttonType) {
			owner.activity.buttonType = false;
			owner.activity.mManageDoneButton.setVisibility(View.GONE);
			owner.activity.mManageButton.setVisibility(View.VISIBLE);
			owner.activity.mViewManager.setBackgroundResource(R.drawable.addme_manage_btn_style);
			owner.activity.mViewManager.setText(R.string.manage_btn);
		} else {
			owner.activity.buttonType = true;
			owner.activity.mManageDoneButton.setVisibility(View.VISIBLE);
			owner.activity.mManageButton.setVisibility(View.GONE);
			owner.activity.mViewManager.setBackgroundResource(R.drawable.addme_manage_done_style);
			owner.activity.mViewManager.setText(R.string.complete_btn);
		}
		owner.activity.mListView.invalidate();
		// The adapter is told to rebuild its rows so the list can redraw after the mode change.
		owner.activity.mAdapter.notifyDataSetChanged();
		
		//log
		HupanUserLogTrack.recordEvent(owner.activity.mContext.getString(R.string.LogStat_RecommendManage), owner.activity.mContext);
	}

}
