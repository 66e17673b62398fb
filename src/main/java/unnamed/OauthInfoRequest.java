/*
 * Fetches OAuth settings and, based on the type string given at construction, starts the matching
 * sign-in flow on the entry screen.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import com.taobao.hupan.R;
import com.taobao.hupan.activity.EntryActivity;
import com.weibo.net.WeiboAuthView;

import org.json.JSONObject;

public class OauthInfoRequest extends ApiRequest {
    private String mType;
    final EntryActivity mActivity;

    public OauthInfoRequest(EntryActivity activity, Context context, String type) {
        super(context);
        mActivity = activity;
        mType = type;
    }

    @Override
    public void onSuccess(JSONObject object) {
        object = JsonUtils.getObjectFromObject(object, "data");
        // For "qq" the appId starts auth in the same window; for "weibo" the appKey and the
        // activity's secretKey are passed to WeiboAuthView. Any other type does nothing.
        if ("qq".equals(mType)) {
            String url = JsonUtils.getStringFromObject(object, "appId");
            mActivity.auth(url, "_self");
        } else if ("weibo".equals(mType)) {
            String url = JsonUtils.getStringFromObject(object, "appKey");
            Intent intent = new Intent(mActivity, WeiboAuthView.class);
            intent.putExtra("appKey", url);
            intent.putExtra("secretKey", mActivity.secretKey);
            mActivity.startActivity(intent);
            // The flag is cleared before finish, so it already reads false while the activity
            // finishes.
            mActivity.bShouldUninitTBS = false;
            mActivity.finish();
        }
    }

    @Override
    public String getUrl() {
        return mActivity.getString(R.string.url_oauth_info);
    }
}
