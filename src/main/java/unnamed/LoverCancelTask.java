/*
 * Handles the reply to cancelling the lover crowd, whose id fills the request URL. Only when
 * data.update is true does it clean up locally: it deletes the CrowdRelation rows of the adapter's
 * current lover crowd and every Topic row with crowd_type 2.
 */
package unnamed;

import com.obrilia.android.database.DatabaseManager;
import com.taobao.hupan.R;
import com.taobao.hupan.adapter.MessageAdapter;
import com.taobao.hupan.model.Crowd;
import com.taobao.hupan.model.CrowdRelation;
import com.taobao.hupan.model.Topic;

import org.json.JSONObject;

public class LoverCancelTask extends ApiRequest
{

    public LoverCancelTask(MessageAdapter adapter, long crowdId)
    {
        super(adapter.mContext);
        this.adapter = adapter;
        this.crowdId = crowdId;
    }

    @Override
    public void onSuccess(JSONObject json)
    {
        JSONObject data = JsonUtils.getObjectFromObject(json, "data");
        if (JsonUtils.getBooleanFromObject(data, "update"))
        {
            // The crowd is fetched from the adapter again rather than built from crowdId; if it is
            // now null, only the topics are deleted.
            Crowd crowd = adapter.getLoverCrowd();
            if (crowd != null)
            {
                String crowdRelationCond = "crowd_id=" + crowd.getCrowdId();
                DatabaseManager.getInstance().delete(CrowdRelation.class,
                        crowdRelationCond, null);
            }
            String topicSQL = "crowd_type=2";
            DatabaseManager.getInstance().delete(Topic.class, topicSQL,
                    null);
        }
    }

    @Override
    public String getUrl()
    {
        return context.getString(R.string.url_cancellovertopic, crowdId);
    }

    private long crowdId;

    final MessageAdapter adapter;
}
