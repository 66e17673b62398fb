/*
 * Runnable that starts an update check through a new UpgradeDialogHelper with the activity's
 * context.
 */
package unnamed;

import com.taobao.hupan.activity.ShareListActivity;

public class ShareListRefresher implements Runnable{

	final ShareListActivity activity;

	public ShareListRefresher( ShareListActivity activity) {
		this.activity = activity;
	}

	@Override
public void run() {
    new UpgradeDialogHelper().checkUpdate(activity.mContext);
}
	
}
