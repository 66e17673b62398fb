/*
 * Handles the reply to a cover photo upload. When the reply carries a non-empty URL, that URL is
 * set on both the activity's user and the app's current user, and the local file is copied into
 * the disk cache under it. The current user is then saved, the no-cover placeholder hidden and the
 * cover redrawn. onStart creates or reuses the activity's shared progress dialog, and onFinish
 * dismisses it.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.obrilia.android.database.DatabaseManager;
import com.taobao.hupan.R;
import com.taobao.hupan.activity.HomePageActivity;
import com.taobao.hupan.core.HupanApplication;
import com.taobao.hupan.model.User;

import org.json.JSONObject;

public class UpdateCoverCallback extends ApiRequest {

	final HomePageActivity activity;

	public UpdateCoverCallback(HomePageActivity activity, Context context) {
		super(context);
		this.activity = activity;
	}

	@Override
	public void onSuccess(JSONObject result) {
		JSONObject object = JsonUtils.getObjectFromObject(result, "data");
		String cover_photo_url = JsonUtils.getStringFromObject(object, "url");
		// An empty or missing URL leaves the user, database and screen unchanged; only the dialog
		// is dismissed.
		if (!TextUtils.isEmpty(cover_photo_url)) {
			activity.mUserInfo.setCoverUrl(cover_photo_url);
			HupanApplication.getInstance().getCurrentUser().setCoverUrl(
					cover_photo_url);
			// 拷贝到缓存中
			if (!TextUtils.isEmpty(activity.mCurrnetpath)) {
				// The file copied is the local one at mCurrnetpath, stored in the disk cache under
				// the returned URL.
				DiskCache.copyToCache(activity.mCurrnetpath, cover_photo_url);
			}
			// The row is written from the app's current user, not from mUserInfo.
			DatabaseManager.getInstance().update(User.class,
					HupanApplication.getInstance().getCurrentUser().getContentValues());
			if (activity.mNoCoverImage.getVisibility() == View.VISIBLE) {
				activity.mNoCoverImage.setVisibility(View.GONE);
			}
			activity.refreshCover(activity.mUserInfo.getCoverUrl());
		}
	}

	@Override
	public String getUrl() {
		return activity
				.getString(R.string.url_update_cover);
	}

	@Override
	public void onStart() {
		if (activity.mProgress == null) {
			// The dialog is created once, indeterminate and cancelable, and kept on the activity;
			// later requests show it again.
			activity.mProgress = ProgressDialog.show(context, null,
					activity.getString(R.string.upload_avatar_progress), true,
					true);
		} else {
			activity.mProgress.show();
		}
	}

	@Override
	public void onFinish() {
		if (activity.mProgress != null) {
			activity.mProgress.dismiss();
		}
	}

}
