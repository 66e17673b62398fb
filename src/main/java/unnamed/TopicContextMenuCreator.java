/*
 * Builds the details screen's context menu, with a delete item (id 1) and a cancel item (id 2) in
 * group 1.
 */
package unnamed;

import android.view.ContextMenu;
import android.view.View;

import com.taobao.hupan.R;
import com.taobao.hupan.activity.ShareDetailsActivity;

public class TopicContextMenuCreator implements View.OnCreateContextMenuListener {

	final ShareDetailsActivity activity;

	public TopicContextMenuCreator(ShareDetailsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// The delete position is reset to 0 each time the menu opens.
		activity.deletePosition = 0;
		menu.add(1, 1, 1, activity.mContext.getString(R.string.delete));
		menu.add(1, 2, 2, activity.mContext.getString(R.string.cancel));

	}

}
