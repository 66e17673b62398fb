/*
 * Broadcast receiver that keeps the family sharing screen's topic list up to date. It reacts to
 * four action strings and ignores all others. A push action may show the "new" refresh icon and
 * always requests messages. An offline action adds a carried topic at the top of the list. An
 * upload-success action passes matching topics to notifyTopic. A topic-update action replaces or
 * removes the matching list entry and notifies the adapter.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.taobao.hupan.R;
import com.taobao.hupan.activity.ShareListFamilyActivity;
import com.taobao.hupan.model.Topic;

import java.util.ArrayList;

public class PushReceiver extends BroadcastReceiver {
    final ShareListFamilyActivity activity;
    
    private PushReceiver(ShareListFamilyActivity activity) {
        this.activity = activity;
    }
    
    public PushReceiver(ShareListFamilyActivity activity,
            StartFriendsClickListener startFriendsClickListener) {
        this(activity);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if ("hupan_action_push".equals(action)) {
            boolean showNew = false;
            SharedPreferences sharedPreferences = activity.getSharedPreferences("hupan", Context.MODE_PRIVATE);
            // Crowd type 1 reads the family_new flag and type 2 reads the love_new flag; any other
            // type leaves showNew false.
            if (activity.mCrowdType == 1) {
                showNew = sharedPreferences.getBoolean("family_new", false) ? true : false;

            }else if (activity.mCrowdType == 2) {
                showNew = sharedPreferences.getBoolean("love_new", false) ? true : false;
            }
            
            if (showNew) {
                activity.mRefreshImage.setImageResource(R.drawable.share_list_refresh_new);
            }
            
            activity.requestMessage();

        } else if ("com.taobao.hupan.offline".equals(action)) {

            // Only the first topic of the array is added, at position 0, and only when the offline
            // code is 2.
            if (intent.getIntExtra("offline", 0) == 2) {
                Topic topics[] = (Topic[]) intent.getSerializableExtra("offline_topic");
                if (topics != null) {
                    if (topics.length > 0) {
                        activity.mTopicList.add(0, topics[0]);
                        activity.mAdapter.notifyDataSetChanged();
                    }
                }
            }

        } else if ("com.taobao.hupan.uploadsuccess".equals(action)) {
            Topic topics[] = (Topic[]) intent.getSerializableExtra("upload");
            if (topics != null) {
                ArrayList<Topic> tList = new ArrayList<Topic>();
                for (Topic topic : topics) {
                    // Only topics with parent id 0 and the screen's crowd type are passed on.
                    if (topic.getParentTopicId() == 0L && topic.getCrowdType() == activity.mCrowdType) {
                        tList.add(topic);
                    }
                }
                activity.notifyTopic(tList);
            }
        } else if ("hupan_action_topic_update".equals(action)) {

            Topic item = (Topic) intent.getSerializableExtra("topic");
            if (item != null && item.getCrowdType() != 0) {
                boolean notify = false;
                int size = activity.mTopicList.size();
                for (int i = 0; i < size; i++) {
                    // For each entry, a positive topic id that matches either removes the entry
                    // when the item is marked deleted or replaces it otherwise. Failing that, a
                    // positive matching share id replaces the entry, even if the item is marked
                    // deleted. Breaking at the first match keeps the removal from shifting indexes
                    // the loop would still visit. The adapter is told only when something changed.
                    if (item.getTopicId() > 0 && item.getTopicId() == activity.mTopicList.get(i).getTopicId()) {
                        if (item.isDelete()) {
                            activity.mTopicList.remove(i);
                        } else {
                            activity.mTopicList.set(i, item);
                        }
                        notify = true;
                        break;
                    } else if (item.getShareId() > 0 && item.getShareId() == activity.mTopicList.get(i).getShareId()) {
                        activity.mTopicList.set(i, item);
                        notify = true;
                        break;
                    }
                }

                if (notify) {
                    activity.mAdapter.notifyDataSetChanged();
                }
            }
        }
    }
}
