/*
 * Broadcast receiver that keeps ShareListActivity's topic list in step with app events, chosen by
 * intent action. Delete and update actions remove or replace the first topic matching by topic id
 * or share id. A push action marks the refresh image when first_topic_id is ahead of the list and
 * requests messages. Offline and upload actions add topics at the top or pass them to notifyTopic.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.taobao.hupan.R;
import com.taobao.hupan.activity.ShareListActivity;
import com.taobao.hupan.model.Topic;

import java.util.ArrayList;

public class ShareListReceiver extends BroadcastReceiver{

	final ShareListActivity activity;

	private ShareListReceiver( ShareListActivity activity ) {
		this.activity = activity;
	}

	/**
	 * The second argument is ignored; this only delegates to the private constructor.
	 */
	public ShareListReceiver( ShareListActivity activity, ShareListRefresher unused ) {
		this( activity );
	}

	@Override
    public void onReceive( Context context, Intent intent ) {

		String action = intent.getAction();
		if( "hupan_action_topic_delete".equals( action ) ) {
			int size = activity.mTopicList.size();
			long topicId = intent.getLongExtra( "topic_id", 0 );
			// share_id is read only when no topic_id came, so the topic id wins; with both absent,
			// nothing matches.
			long shareId = topicId == 0 ? intent.getLongExtra( "share_id", 0 ) : 0;
			for( int i = 0; i < size; i++ ) {
				Topic topic = activity.mTopicList.get( i );
				// Only the first match is removed, and the adapter is notified even when nothing
				// matched.
				if( ( topicId > 0 && topic.getTopicId() == topicId ) || ( shareId > 0 && topic.getShareId() == shareId ) ) {
					activity.mTopicList.remove( i );
					break;
					
				}
			}
			activity.mAdapter.notifyDataSetChanged();
		} else if( "hupan_action_topic_update".equals( action ) ) {
			Topic topic = (Topic) intent.getSerializableExtra( "topic" );
			
			// Only topics with a crowd type of zero or below are applied.
			if( topic != null && topic.getCrowdType() <= 0 ) {
				boolean found = false;
				int size = activity.mTopicList.size();
				
				for( int i = 0; i < size; i++ ) {
					if( topic.getTopicId() > 0 && topic.getTopicId() == activity.mTopicList.get( i ).getTopicId() ) {
						if( topic.isDelete() ) {
							activity.mTopicList.remove( i );
							found = true;
						} else {
							activity.mTopicList.set( i, topic );
							found = true;
						}
						break;
					} else if( topic.getShareId() > 0 && topic.getShareId() == activity.mTopicList.get( i ).getShareId() ) {
						activity.mTopicList.set( i, topic );
						found = true;
						break;
					}
				}

				if( found ) {
					activity.mAdapter.notifyDataSetChanged();
				}
			}
		} else if( "hupan_action_push".equals( action ) ) {
			SharedPreferences sp = activity.getSharedPreferences( "hupan", Context.MODE_PRIVATE );
			boolean hasNew = sp.getBoolean( "new_topic", false );
			long lastest = sp.getLong( "first_topic_id", 0 );
			// The latest id shown is the first non-zero topic id in the list; the image changes
			// only when new_topic is set and first_topic_id is larger, e.g. 105 against 100.
			long now = 0;
			for( Topic top : activity.mTopicList ) {
				if( 0 != top.getTopicId() ) {
					now = top.getTopicId();
					break;
				}
			}
			if( hasNew && lastest > now ) {
				activity.mRefreshImage.setImageResource(R.drawable.share_list_refresh_new);
			}

			activity.requestMessage();
		}else if("com.taobao.hupan.offline".equals(action)){
			int offline = intent.getIntExtra("offline", 0);
			if(offline == 1){
			// Only the first offline topic is inserted, at index 0; the list is repositioned 100
			// ms later.
			Topic[] topics = (Topic[]) intent.getSerializableExtra("offline_topic");
                if(topics != null && topics.length > 0){
					activity.mTopicList.add(0, topics[0]);
					activity.mAdapter.notifyDataSetChanged();
					activity.mMainHandle.postDelayed(new ScrollToBottomTask(this), 100);
			}
			}
			
	}else if("com.taobao.hupan.uploadsuccess".equals(action)){
			Topic[] topics = (Topic[]) intent.getSerializableExtra("upload");
			if (topics != null) {
				ArrayList<Topic> myTopics = new ArrayList<Topic>();
				for (Topic topic : topics) {
					// Only topics with parent id 0 and crowd type 0 are passed on.
					if (topic.getParentTopicId() == 0 && topic.getCrowdType() == 0) {
						myTopics.add(topic);
					}
				}
				activity.notifyTopic(myTopics);

			}
	}
    }	
}
