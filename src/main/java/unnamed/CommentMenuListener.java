/*
 * Builds the long-press menu for one comment row of a CommentAdapter: delete and cancel items with
 * ids 1 and 2 in group 1. It first records the row on ShareDetailsActivity as position + 1, so the
 * adapter's context must be that activity or the cast throws.
 */
package unnamed;

import android.view.ContextMenu;
import android.view.View;

import com.taobao.hupan.R;
import com.taobao.hupan.activity.ShareDetailsActivity;
import com.taobao.hupan.adapter.CommentAdapter;

public class CommentMenuListener implements View.OnCreateContextMenuListener {
	
	final CommentAdapter mAdapter;
	final int mPosition;

	public CommentMenuListener(CommentAdapter adapter, int position) {
	    mAdapter = adapter;
	    mPosition = position;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		((ShareDetailsActivity) mAdapter.mContext).deletePosition = mPosition + 1;
        menu.add(1, 1, 1, mAdapter.mContext.getString(R.string.delete));
        menu.add(1, 2, 2, mAdapter.mContext.getString(R.string.cancel));
	}

}
