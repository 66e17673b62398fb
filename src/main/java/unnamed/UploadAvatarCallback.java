/*
 * Handles the reply to an avatar upload. It points the activity's user at the app's current user
 * and sets the returned URL as the avatar. It saves that user, copies the local file into the disk
 * cache under the URL, reloads the avatar view and refreshes the adapter. onStart and onFinish
 * show and dismiss the same mProgress dialog that the cover upload uses.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;

import com.obrilia.android.database.DatabaseManager;
import com.taobao.hupan.R;
import com.taobao.hupan.activity.HomePageActivity;
import com.taobao.hupan.core.HupanApplication;
import com.taobao.hupan.model.User;

import org.json.JSONObject;

public class UploadAvatarCallback extends ApiRequest {

	final HomePageActivity activity;

	public UploadAvatarCallback(HomePageActivity activity, Context context) {
		super(context);
		this.activity = activity;
	}

	@Override
	public void onSuccess(JSONObject result) {
		JSONObject object = JsonUtils.getObjectFromObject(result, "data");
		String profile_url = JsonUtils.getStringFromObject(object, "url");
		// 更新本地数据
		activity.mUserInfo = HupanApplication.getInstance().getCurrentUser();
		activity.mUserInfo.setAvatar(profile_url);
		DatabaseManager.getInstance().update(User.class,
				activity.mUserInfo.getContentValues());
		// 拷贝到缓存中
		if (!TextUtils.isEmpty(activity.avatarPath)) {
			DiskCache.copyToCache(activity.avatarPath, profile_url);
		}
		// The app's default avatar bitmap is passed along with the new URL.
		activity.mAvatar.loadImage(profile_url, HupanApplication
				.getInstance().getDefaultAvatarBmp());
		activity.mAdapter.notifyDataSetChanged();
	}

	@Override
	public String getUrl() {
		return activity.getString(R.string.url_upload_avatar);
	}

	@Override
	public void onStart() {
		// mProgress is shared with the cover callback, so whichever callback creates the dialog
		// first sets the instance both reuse.
		if (activity.mProgress == null) {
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
		super.onFinish();
	}
}
