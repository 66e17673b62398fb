/*
 * Receives the server's answer to a check-in area request and writes it into the sharing screen's
 * fields and views. Success turns the returned text into a short place name. Failure hides the
 * location row, restores the check-in button image and shows an error toast. onFinish hides the
 * progress bar in both cases.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.taobao.hupan.R;
import com.taobao.hupan.activity.ShareNoMapActivity;

import org.json.JSONObject;

public class CheckinAreaCallback extends ApiRequest {
    final ShareNoMapActivity activity;

    public CheckinAreaCallback(ShareNoMapActivity activity, Context context) {
        super(context);
        this.activity = activity;
    }

    @Override
    public void onFailure(FailType failType, int statusCode, String failMessage, JSONObject obj) {
        activity.locationLayout.setVisibility(View.INVISIBLE);
        activity.mCheckinorCameraBtn.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.share_publish_checkin));                                 
        Toast.makeText(context, activity.getString(R.string.checkin_error), Toast.LENGTH_SHORT).show();
    }
    
    @Override
    public void onSuccess(JSONObject obj) {
        String location = JsonUtils.getStringFromObject(obj, "data");
        String[] address = location.split(",");
        // Joins the last two comma-separated parts with no separator, so "A,B,C" becomes "BC"; the
        // text needs at least two parts.
        activity.currentLocation = address[address.length - 2] + address[address.length - 1];

        if(null != activity.locationData) {
            activity.locationData.setAddress(activity.currentLocation);
        }
        
        // Names over nine characters show their first eight plus "..". A ten-character name
        // becomes eight characters and the dots, while a nine-character name shows whole.
        if (activity.currentLocation.length() > 9) {
            activity.whereIam.setText(activity.currentLocation.substring(0, 8)+ ".." );
        } else {
            activity.whereIam.setText(activity.currentLocation);
        }
    }

    @Override
    public String getUrl() {
        return activity.getString(R.string.url_checkin_area);
    }

    @Override
    public void onFinish() {
        activity.mProgressBar.setVisibility(View.GONE);
    }

}
