/*
 * Click handler that removes the image guide header from the share list and stores false under
 * image_close.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import com.taobao.hupan.activity.ShareListActivity;
import com.taobao.hupan.core.HupanApplication;

public class ImageGuideCloseListener implements View.OnClickListener{

	final ShareListActivity activity;

	final View view;

	public ImageGuideCloseListener( ShareListActivity activity, View view ) {
		this.activity = activity;
		this.view = view;
	}

	@Override
	public void onClick( View v ) {
		activity.mListView.removeHeaderView( view );
		// Preferences are per user, in a file named user_ plus the current user id, e.g. user_42;
		// commit writes synchronously.
		activity.getSharedPreferences(
				"user_" + HupanApplication.getInstance().getCurrentUser().getUserId(), Context.MODE_PRIVATE ).edit().putBoolean( "image_close", false ).commit();
	}
	
}
