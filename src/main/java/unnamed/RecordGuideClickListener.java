/*
 * Click handler for the record guide: it runs the activity's bubbleAnim and records a usage event
 * named by the LogStat_RecordGuide string.
 */
package unnamed;

import android.view.View;

import com.taobao.hupan.R;
import com.taobao.hupan.activity.ShareListActivity;
import com.taobao.hupan.logtrack.HupanUserLogTrack;

public class RecordGuideClickListener implements View.OnClickListener{

	final ShareListActivity activity;

	public RecordGuideClickListener( ShareListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick( View v ) {
		activity.bubbleAnim();
		HupanUserLogTrack.recordEvent(activity.mContext.getString(R.string.LogStat_RecordGuide), activity.mContext);
	}
	
}
