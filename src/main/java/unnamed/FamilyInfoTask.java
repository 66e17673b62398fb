/*
 * Handles the reply from the crowds URL. The data object is turned into a Crowd, stored, and
 * passed to ShareListFamilyActivity.openFamilySuccess, so the context given to the constructor
 * must be that activity or the cast fails. A reply without data does nothing.
 */
package unnamed;

import android.content.Context;

import com.obrilia.android.database.DatabaseManager;
import com.taobao.hupan.R;
import com.taobao.hupan.activity.ShareListFamilyActivity;
import com.taobao.hupan.adapter.FamilyAdapter;
import com.taobao.hupan.model.Crowd;

import org.json.JSONObject;

public class FamilyInfoTask extends ApiRequest
{

    public FamilyInfoTask(FamilyAdapter adapter, Context context)
    {
        super(context);
        this.adapter = adapter;
    }

    @Override
    public void onSuccess(JSONObject json)
    {
        JSONObject data = JsonUtils.getObjectFromObject(json, "data");
        if (data != null)
        {
            Crowd crowd = new Crowd();
            crowd.setCrowdId(JsonUtils.getIntFromObject(data, "crowd_id"));
            crowd.setCrowdName(JsonUtils.getStringFromObject(data, "crowd_name"));
            crowd.setCrowdCover(JsonUtils.getStringFromObject(data, "crowd_cover"));
            crowd.setType(JsonUtils.getIntFromObject(data, "type"));
            crowd.setModifyTime(JsonUtils.getLongFromObject(data, "modify_time"));
            DatabaseManager.getInstance().replace(Crowd.class,
                    crowd.getContentValues());
            ((ShareListFamilyActivity) context).openFamilySuccess(crowd);
        }
    }

    /**
     * Empty override, so nothing runs when the request starts.
     */
    @Override
    public void onStart()
    {
    }

    @Override
    public String getUrl()
    {
        return context.getString(R.string.url_hupan_crowds);
    }

    final FamilyAdapter adapter;

}
