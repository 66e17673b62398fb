/*
 * Handles the reply to a location lookup and hands the first position found to the
 * TelephonyLocation's result callback. It shares the mIsRequest flag with
 * TelephonyLocationListener, so whichever source answers first reports the position and later
 * answers are dropped. Status codes and failures are ignored.
 */
package unnamed;

import android.app.Activity;

import com.taobao.hupan.map.google.TelephonyLocation;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleLocationRequest extends UserAgentRequest {

    final TelephonyLocation telephonyLocation;

    public GoogleLocationRequest(TelephonyLocation telephonyLocation, Activity activity) {
        super(activity);

        this.telephonyLocation = telephonyLocation;
    }

    @Override
    public void onStatusCode(int statusCode) {

    }

    @Override
    public void onFailure(FailType type, int responseCode, String responseString, JSONObject response) {

    }

    @Override
    public void onSuccess(JSONObject response) {
        try{
            // The location arrives as a string value and is parsed a second time; a missing key or
            // bad text throws JSONException, which is only printed.
            JSONObject loc = new JSONObject(response.getString("location"));
            if(loc != null){
                if(!this.telephonyLocation.mIsRequest){
                    this.telephonyLocation.mIsRequest = true;
                    // Reported as "longitude#latitude", e.g. "120.15#30.27" for longitude 120.15
                    // and latitude 30.27.
                    this.telephonyLocation.locationResult.gotLocation(loc.getDouble("longitude") + "#" + loc.getDouble("latitude"));
                }
            }
        }catch(JSONException e){
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onFinish() {
    }

    @Override
    public String getUrl() {
        return "http://www.google.com/loc/json";
    }

}
