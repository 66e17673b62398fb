/*
 * Sends a tracking event whose URL is built fresh on each getUrl call; a success reply is ignored.
 */
package unnamed;

import android.content.Context;

import com.obrilia.android.core.ApplicationHelper;
import com.taobao.hupan.R;

import org.json.JSONObject;

public class TrackRequest extends ApiRequest {

    String trackType = null;
    Context context = null;

    public TrackRequest(Context ctx, String trackType) {
        super(ctx);
        this.trackType = trackType;
        context = ctx;
    }

    @Override
    public void onSuccess(JSONObject json) {
    }

    @Override
    public String getUrl() {
        StringBuilder sb = new StringBuilder();
        // The URL is the url_track_type string resource followed by a query with POST=true, the
        // track type, the device id and the market type. The values are appended as given, without
        // URL encoding.
        return sb.append(context.getString(R.string.url_track_type))
                .append("?POST=true&track_type=")
                .append(trackType)
                .append("&device_id=")
                .append(ApplicationHelper.getDeviceId())
                .append("&optionalArgument=")
                .append(ApplicationHelper.getStrMarketType())
                .toString();
    }
}
