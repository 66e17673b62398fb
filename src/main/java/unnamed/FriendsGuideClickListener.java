/*
 * Click handler for the friends guide: it calls the activity's startFriend and records a usage
 * event named by the LogStat_FriendsGuide string.
 */
package unnamed;

import android.view.View;

import com.taobao.hupan.R;
import com.taobao.hupan.activity.ShareListActivity;
import com.taobao.hupan.logtrack.HupanUserLogTrack;

public class FriendsGuideClickListener implements View.OnClickListener{

	final ShareListActivity activity;

	public FriendsGuideClickListener( ShareListActivity activity) {
		this.activity = activity;
	}

	@Override
public void onClick(View v) {
    activity.startFriend();
    HupanUserLogTrack.recordEvent(activity.mContext.getString(R.string.LogStat_FriendsGuide), activity.mContext);
}
	
}
