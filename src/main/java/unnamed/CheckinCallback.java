/*
 * Contract that check-in requests call back into: a fresh list of check-in locations, a map
 * reference string, completion, list-row binding and request parameters.
 */
package unnamed;

import android.view.View;

import com.taobao.hupan.model.CheckInLocation;

import java.util.ArrayList;

public interface CheckinCallback {
    public void lstviewAdapter(int position, View view, TopicViewHolder holder);

    public void finishCheckin();

    public void syncLocations(ArrayList<CheckInLocation> locations);

    public void extendsMapLib(String extendsMapLib);

    public boolean requestParam(RequestParams param);
}
