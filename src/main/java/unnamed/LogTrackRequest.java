/*
 * Sends a startup or login log and retries it once on failure. isAlternate picks the login log
 * over the startup log. The same request object is passed back to HupanUserLogTrack for the
 * resend, so retryCount carries across attempts.
 */
package unnamed;

import android.content.Context;

import com.taobao.hupan.logtrack.HupanUserLogTrack;

import org.json.JSONObject;

public class LogTrackRequest extends ApiRequest {
    private int retryCount = 0;
    private String url;
    private boolean isAlternate;

    public LogTrackRequest(Context context, boolean isAlternate) {
        super(context);
        this.isAlternate = isAlternate;
    }

    @Override
    public void onSuccess(JSONObject json) {
        retryCount++;
    }

    @Override
    public String getUrl() {
        // Null until setUrl is called.
        return url;
    }

    @Override
    public void onFailure(FailType type, int responseCode, String msg, JSONObject response) {
        // The first failure makes retryCount 1 and resends; a second failure makes it 2 and stops.
        retryCount++;
        // Response code -180 stops retrying and records state through HupanUserLogTrack instead.
        if(responseCode == -180){
        	if(isAlternate){
        		HupanUserLogTrack.clearFirstLogin(context);
        	}else{
        		HupanUserLogTrack.saveTtidTime(context);
        	}
        	return;
        }
        if (retryCount < 2) {
            if (isAlternate) {
                HupanUserLogTrack.sendLoginLog(context, this);
            } else {
                HupanUserLogTrack.sendStartupLog(context, this);
            }
        }
    }

    public void setUrl(String url) {
        this.url = url;
    }

}
