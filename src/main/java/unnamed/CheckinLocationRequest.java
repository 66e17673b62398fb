/*
 * Fetches check-in locations from the URL in the url_checkin string resource and passes them to
 * the CheckinCallback obtained from the shared CheckinCommon. A successful reply's "data" object
 * is parsed into CheckInLocation models, which replace the whole stored location table and are
 * then handed to syncLocations; onFinish reports completion through finishCheckin.
 */
package unnamed;

import android.content.Context;

import com.obrilia.android.database.DatabaseManager;
import com.taobao.hupan.R;
import com.taobao.hupan.model.CheckInLocation;
import com.taobao.hupan.util.CheckinCommon;

import java.util.ArrayList;

import org.json.JSONObject;

public class CheckinLocationRequest extends ApiRequest {

    final CheckinCommon checkinCommon;

    public CheckinLocationRequest(CheckinCommon _checkinCommon, Context context) {
        super(context);
        checkinCommon = _checkinCommon;
    }

    @Override
    public String getUrl() {
        return context.getString(R.string.url_checkin);
    }

    @Override
    public void onFailure(final FailType type, final int errorCode, final String message, final JSONObject response) {
        super.onFailure(type, errorCode, message, response);
    }

    @Override
    public void onSuccess(JSONObject response) {
        JSONObject data = JsonUtils.getObjectFromObject(response, "data");
        ArrayList<CheckInLocation> locations = new ArrayList<CheckInLocation>();
        ModelJsonParser.parseCheckInLocations(data, locations);
        // Table rows are deleted and rewritten only when the reply holds at least one location, so
        // an empty reply keeps the previously stored locations.
        if (!locations.isEmpty()) {
            DatabaseManager.getInstance().delete(CheckInLocation.class, null, null);
            DatabaseManager.getInstance().replace(CheckInLocation.class, locations);
        }
        // Runs on every success, so the callback can receive an empty list while the stored table
        // stays as it was.
        CheckinCommon.getCallback(checkinCommon).syncLocations(locations);
    }

    @Override
    public void onFinish() {
        CheckinCommon.getCallback(checkinCommon).finishCheckin();
    }

}
