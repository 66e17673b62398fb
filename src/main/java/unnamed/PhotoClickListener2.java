package unnamed;

import android.view.View;

import com.taobao.hupan.activity.ShareActivity;

class PhotoClickListener2 implements View.OnClickListener {

	final PhotoItemView owner;
	final ShareActivity activity;

	PhotoClickListener2(PhotoItemView item, ShareActivity activity) {
		owner = item;
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Tapping a thumbnail asks the owning activity to show the photo.
		owner.activity.showPhoto();
	}

}
