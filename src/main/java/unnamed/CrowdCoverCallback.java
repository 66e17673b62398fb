/*
 * Sends a crowd cover update for the family sharing screen and applies the server's answer. While
 * the request runs, a non-cancelable progress dialog is shown; it is created on the first call,
 * reused after that, and dismissed in onFinish. A successful reply's "data" object is parsed into
 * a Crowd, which updates the stored row, and the new cover URL is loaded into the header image.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;

import com.obrilia.android.database.DatabaseManager;
import com.taobao.hupan.R;
import com.taobao.hupan.activity.ShareListFamilyActivity;
import com.taobao.hupan.model.Crowd;

import org.json.JSONObject;

public class CrowdCoverCallback extends ApiRequest{
    final ShareListFamilyActivity activity;

    public CrowdCoverCallback(ShareListFamilyActivity activity, Context context) {
        super(context);
        this.activity = activity;
    }

    @Override
    public void onSuccess(JSONObject obj) {

        JSONObject item = JsonUtils.getObjectFromObject(obj, "data");
        if (item != null) {
            Crowd crowd = new Crowd();
            crowd.setCrowdId(JsonUtils.getIntFromObject(item, "crowd_id"));
            crowd.setCrowdName(JsonUtils.getStringFromObject(item, "crowd_name"));
            String avatar = JsonUtils.getStringFromObject(item, "crowd_cover");
            crowd.setCrowdCover(avatar);
            crowd.setType(JsonUtils.getIntFromObject(item, "type"));
            crowd.setModifyTime(JsonUtils.getLongFromObject(item, "modify_time"));

            // When a local file path is set, that file is copied into the disk cache under the
            // returned cover address, so the cache holds the local picture for that URL.
            if (!TextUtils.isEmpty(activity.mCurrnetpath)) {
                DiskCache.copyToCache(activity.mCurrnetpath, avatar);
            }
            
            DatabaseManager.getInstance().update(Crowd.class, crowd.getContentValues());
            activity.mHeadBgImage.loadImage(avatar);
        }
    }

    @Override
    public String getUrl() {
        // The URL is filled in with the current crowd's id, so activity.mCrowd must be set before
        // this request runs.
        return activity.getString(R.string.url_crowds_cover, activity.mCrowd.getCrowdId());
    }

    @Override
    public void onStart() {
        if (activity.mProgress == null) {
            activity.mProgress = ProgressDialog.show(context, null, activity.getString(R.string.upload_avatar_progress), true,
                    false);

        } else {
            activity.mProgress.show();
        }
    }

    @Override
    public void onFinish() {
        super.onFinish();
        if (activity.mProgress != null) {
            activity.mProgress.dismiss();
        }
    }

}
