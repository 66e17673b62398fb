/*
 * Fetches the current holiday artwork for the start screen and stores its details in the "hupan"
 * shared preferences. Only the first entry of data and the first URL in its photos are used. With
 * no entry the response is ignored, and with no URL nothing is stored. onFailure is overridden
 * empty, so a failed request shows nothing and leaves the stored values as they were.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.obrilia.android.image.ImageViewEx;
import com.taobao.hupan.R;
import com.taobao.hupan.activity.StartActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public class HolidayRequest extends ApiRequest {
	
	final StartActivity mActivity;

	public HolidayRequest(StartActivity activity, Context context) {
		super(context);
		mActivity = activity;
	}

	@Override
	public void onFailure(FailType failType, int errorCode, String errorMessage, JSONObject error) {
	}

	@Override
	public void onSuccess(JSONObject jsonObject) {
	    JSONArray data = JsonUtils.getArrayFromObject(jsonObject, "data");
        JSONObject imageObject = JsonUtils.getObjectFromArray(data, 0);
        if (imageObject == null) {
            return;
        }
        JSONArray photos = JsonUtils.getArrayFromObject(imageObject, "photos");
        String imageUrl = JsonUtils.getStringFromArray(photos, 0);
        long beginTime = JsonUtils.getLongFromObject(imageObject, "start_time");
        long endTime = JsonUtils.getLongFromObject(imageObject, "end_time");
        if (imageUrl != null) {
            // The URL is stored under both imageUrl and holiday_imageurl, along with the start and
            // end times and the time of this update. Each put is committed on its own.
            SharedPreferences prefs = mActivity.getSharedPreferences("hupan", Context.MODE_PRIVATE);
            prefs.edit().putString("imageUrl", imageUrl).commit();
            prefs.edit().putLong("holiday_start_time", beginTime).commit();
            prefs.edit().putLong("holiday_end_time", endTime).commit();
            prefs.edit().putString("holiday_latest_update", TimeFormatUtil.getCurrentTime()).commit();
            prefs.edit().putString("holiday_imageurl", imageUrl).commit();

            // Loading the URL into an ImageViewEx that is added to no layout starts fetching the
            // image without showing it.
            ImageViewEx imageView = new ImageViewEx(mActivity);
            imageView.loadImage(imageUrl);
        }        
	}

	@Override
	public String getUrl() {
		return context.getString(R.string.url_holiday);
	}
}
