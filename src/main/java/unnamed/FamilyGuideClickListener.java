/*
 * Click handler for the family guide: it calls the activity's startNavi and records a usage event
 * named by the LogStat_FamilyGuide string.
 */
package unnamed;

import android.view.View;

import com.taobao.hupan.R;
import com.taobao.hupan.activity.ShareListActivity;
import com.taobao.hupan.logtrack.HupanUserLogTrack;

public class FamilyGuideClickListener implements View.OnClickListener{

	final ShareListActivity activity;

	public FamilyGuideClickListener( ShareListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick( View v ) {
		activity.startNavi();
		HupanUserLogTrack.recordEvent(activity.mContext.getString(R.string.LogStat_FamilyGuide), activity.mContext);
	}
	
}
