/*
 * Click listener tied to one PhotoItemView. onClick ignores the clicked view and calls showPhoto
 * on the item's activity.
 */
package unnamed;

import android.view.View;

import com.taobao.hupan.activity.ShareActivity;

class PhotoItemClickListener implements View.OnClickListener {

	final PhotoItemView owner;
	final ShareActivity activity;

	PhotoItemClickListener(PhotoItemView item, ShareActivity activity) {
		owner = item;
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Tapping a thumbnail asks the owning activity to show the photo.
		owner.activity.showPhoto();
	}

}
