/*
 * Asks the url_extendsMapLib endpoint for a map reference and hands the "reference" string from
 * the reply's "data" object to the check-in callback's extendsMapLib.
 */
package unnamed;

import android.content.Context;

import com.taobao.hupan.R;
import com.taobao.hupan.util.CheckinCommon;

import org.json.JSONObject;

public class ExtendsMapLibRequest extends ApiRequest {

    final CheckinCommon checkinCommon;
    private Context context;

    public ExtendsMapLibRequest(CheckinCommon _checkinCommon, Context context) {
        super(context);
        checkinCommon = _checkinCommon;
        this.context = context;
    }

    @Override
    public String getUrl() {
        return context.getString(R.string.url_extendsMapLib);
    }

    @Override
    public void onSuccess(JSONObject response) {
        JSONObject data = JsonUtils.getObjectFromObject(response, "data");
        String reference = JsonUtils.getStringFromObject(data, "reference");
        // A reply without a "reference" value produces no callback at all.
        if (reference != null) {
            CheckinCommon.getCallback(checkinCommon).extendsMapLib(reference);
        }
    }
}
