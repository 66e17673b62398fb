/*
 * Asks the bump URL for users found by a shake and fills the activity's shakeList, first with
 * "bump_user" entries and then with "potential" entries. A non-empty result swaps the shake screen
 * for the list and stops listening to the sensor. An empty first result schedules one retry after
 * 1000 ms through RetryShakeTask; an empty second result or a failure calls showFail. onFinish
 * clears isConnecting and closes the progress dialog that ShakeSensorListener opened.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import com.taobao.hupan.R;
import com.taobao.hupan.activity.ShakeActivity;
import com.taobao.hupan.model.ShakeItem;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShakeResultCallback extends ApiRequest {
    final ShakeActivity activity;

    public ShakeResultCallback(ShakeActivity activity, Context context) {
        super(context);
        this.activity = activity;
    }

    @Override
    public String getUrl() {
        return this.activity.getString(R.string.url_bump);
    }

    @Override
    public void onFailure(FailType failType, int code, String message, JSONObject response) {
        this.activity.showFail();
    }

    @Override
    public void onFinish() {
        try {
            // isConnecting is cleared before the dismiss. If mProgressDialog is null or dismiss
            // throws, the exception is caught and a later shake can still start a request.
            this.activity.isConnecting = false;
            this.activity.mProgressDialog.dismiss();
        }
        catch(Exception e) {
            e.printStackTrace();
        }

        super.onFinish();
    }

    @Override
    public void onSuccess(JSONObject response) {
        JSONObject data = JsonUtils.getObjectFromObject(response, "data");
        JSONArray bumpUsers = JsonUtils.getArrayFromObject(data, "bump_user");
        JSONArray potentials = JsonUtils.getArrayFromObject(data, "potential");
        // Old results are cleared before parsing. A response with neither array leaves the list
        // empty and goes to the retry or fail branch.
        this.activity.shakeList.clear();
        if((bumpUsers != null) && (bumpUsers.length() > 0)) {
            int i;
            for(i = 0; i < bumpUsers.length(); ++i) {
                JSONObject itemJson = JsonUtils.getObjectFromArray(bumpUsers, i);
                ShakeItem item = new ShakeItem();
                ModelJsonParser.parseShakeItem(itemJson, item);
                this.activity.shakeList.add(item);
            }
        }

        // Potential users go after bump users, so the list order is bump_user entries first.
        if((potentials != null) && (potentials.length() > 0)) {
            int j;
            for(j = 0; j < potentials.length(); ++j) {
                JSONObject itemJson = JsonUtils.getObjectFromArray(potentials, j);
                ShakeItem item = new ShakeItem();
                ModelJsonParser.parseShakeItem(itemJson, item);
                this.activity.shakeList.add(item);
            }
        }

        this.activity.mAdapter.notifyDataSetChanged();
        // For example, two bump users and one potential give three rows, the list is shown and the
        // sensor listener is unregistered. Zero rows on the first try set isSecond and retry once.
        if(this.activity.shakeList.size() > 0) {
            this.activity.shakeLayout.setVisibility(View.GONE);
            this.activity.shakeListLayout.setVisibility(View.VISIBLE);
            if(this.activity.sensorManager != null) {
                this.activity.sensorManager.unregisterListener(this.activity.sensorEventListener);
            }
        }
        else if(!this.activity.isSecond) {
            // Nothing found: try once more after a second
            this.activity.isSecond = true;
            super.handler.postDelayed(new RetryShakeTask(this), 1000);
        }
        else {
            this.activity.showFail();
        }
    }
}
