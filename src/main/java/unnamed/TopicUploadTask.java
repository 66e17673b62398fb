/*
 * Sends one offline topic to the conversations endpoint and then updates local data from the
 * result. onStart marks the manager paused, then onSuccess or onFailure runs. onSuccess stores the
 * server's topic, or one built from the offline record, and passes local image, sound and video
 * files to DiskCache along with the server URLs. It also moves offline replies to the new topic id
 * and broadcasts the upload. A success or a 7001 error clears offlineTopic, and onFinish reads
 * that field to pick its next step: a cleared field schedules the next offline topic, while a set
 * one is retried up to three times.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.obrilia.android.database.DatabaseManager;
import com.taobao.hupan.R;
import com.taobao.hupan.model.ImageUrl;
import com.taobao.hupan.model.OfflineTopic;
import com.taobao.hupan.model.Topic;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息的上传接口,两种情况,跟踪其他用户要带上parentId,发表非跟踪的类型
 */
class TopicUploadTask extends ApiRequest {
	/**
	 * The record being uploaded. It stays non-null until a success or a 7001 error clears it, and
	 * that state decides what onFinish schedules.
	 */
	public OfflineTopic offlineTopic = null;

	/**
	 * Owner of the upload queue. The runnables call back into it, and onStart and onFinish toggle
	 * its paused flag.
	 */
	final OfflineTopicManager manager;

	public TopicUploadTask(final OfflineTopicManager manager, final Context context) {
		super(context);

		this.manager = manager;

	}

	@Override
	public void onFailure(FailType failType, int errorCode, String errorMsg, JSONObject data) {
		// Base handling runs first; the handling below runs only when the server sent a JSON body.
		super.onFailure(failType, errorCode, errorMsg, data);

		if (data != null) {
			int error = JsonUtils.getIntFromObject(data, "error_code");
			String errMsg = JsonUtils.getStringValue(data, "msg");

			if (error == 7001 && offlineTopic != null) {//7001时直接删除离线消息，不再发送
				DatabaseManager.getInstance().syncDelete(OfflineTopic.class, "_id = " + offlineTopic.getOfflineId(), null);
				// Clearing the field after the delete makes onFinish move on to the next topic
				// instead of retrying this one.
				offlineTopic = null;
			}

			// The server's msg text is shown whatever the error code is.
			if (!TextUtils.isEmpty(errMsg)) {
				Toast.makeText(context, errMsg, Toast.LENGTH_SHORT).show();
			}
		}
	}

	@SuppressWarnings({"unchecked", "unused", "deprecation"})
	@Override
	public void onSuccess(JSONObject data) {
		// data carries the new topic_id and may carry a topic list; which branch runs depends on
		// whether that list parses to any topics.
		JSONObject jsonData = JsonUtils.getObjectFromObject(data, "data");
		String topicId = JsonUtils.getStringFromObject(jsonData, "topic_id");
		ArrayList<Topic> topics = new ArrayList<Topic>();
		ModelJsonParser.parseTopicList(jsonData, topics, 100);
		if (topics != null && topics.size() > 0) {//自己的消息，直接replace本条下来,这里要设置share_id
			for (int i = 0; i < topics.size(); ++i) {
				Topic topic = topics.get(i);
				// Only the topic whose id matches the returned topic_id is the one just uploaded;
				// the other parsed topics are stored unchanged.
				if (topic.getTopicId() == Long.valueOf(topicId)) {
					// The share id is set to the local offline id, which ties the server topic to
					// its offline record.
					topic.setShareId(offlineTopic.getOfflineId());
					String originUrl = topic.getOriginImageUrl();
					if (!TextUtils.isEmpty(originUrl)) {
						String offlinepath = offlineTopic.getImageUrl();
						if (!TextUtils.isEmpty(offlinepath)) {//服务器返回的图片url，放入cache中
							// For a follow topic (parent id above zero), the parent's image entry
							// whose local path equals the uploaded file gets the server URL. The
							// parent is broadcast even when no entry matched.
							if (topic.getParentTopicId() > 0) {//跟踪消息
								Topic parentTopic = DatabaseManager.getInstance().selectSingle(Topic.class, null, "topic_id=" + topic.getParentTopicId(), null, null, null, null, null);
								if (parentTopic != null) {
									ImageUrl[] images = parentTopic.getImageUrl();
									if (images != null) {
										for (int j = 0; j < images.length; ++j) {
											String url = images[j].getLcoalUrl();
											if (!TextUtils.isEmpty(url) && url.equals(offlinepath)) {//更新url
												images[j].setServerUrl(originUrl);
												parentTopic.setImageUrl(images);
												DatabaseManager.getInstance().update(Topic.class, parentTopic.getContentValues());
												break;
											}
										}
									}
									Intent intent = new Intent("hupan_action_topic_update");
									intent.putExtra("topic", parentTopic);
									LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
								}
							} else {
                                // For a top-level topic, the images are recomputed from its stored
                                // replies plus the replies still waiting offline under this
                                // offline id, each converted to a Topic.
                                List<OfflineTopic> offlineTopics = DatabaseManager.getInstance().select(OfflineTopic.class, "parent_id = " + offlineTopic.getOfflineId(), null);
                                List<Topic> topicReplies = DatabaseManager.getInstance().select(Topic.class, "parent_topic_id=" + topic.getTopicId(), null);
                                ArrayList replyTopics = new ArrayList();
                                if (topicReplies != null) {
                                    replyTopics.addAll(topicReplies);
                                }

                                if (offlineTopics != null) {
                                    for (OfflineTopic os : offlineTopics) {
                                        replyTopics.add(TopicUtils.offlineToTopic(os));
                                    }

                                }
                                TopicUtils.setImages(topic, replyTopics);
							}

							DiskCache.copyToCache(offlinepath, originUrl);
						}
					}
					String soundUrl = topic.getSoundUrl();
					if (!TextUtils.isEmpty(soundUrl)) {
						String offlineSound = offlineTopic.getSoundUrl();
						if (!TextUtils.isEmpty(offlineSound)) {
							DiskCache.copyToCache(offlineSound, soundUrl);
						}
					}
					String videoUrl = topic.getVideoUrl();
					if (!TextUtils.isEmpty(videoUrl)) {
						String offlineVideo = offlineTopic.getVideoPath();
						if (!TextUtils.isEmpty(offlineVideo)) {
							DiskCache.copyToCache(offlineVideo, videoUrl);
						}
					}
					// If the server gives no video thumbnail, the offline thumbnail is kept on the
					// topic. For example, an empty server thumb and a local offline path leave
					// that local path stored.
					String offlineThumb = offlineTopic.getVideoThumb();
					String videoThumb = topic.getVideoThumb();
					if (!TextUtils.isEmpty(videoThumb)) {
						if (!TextUtils.isEmpty(offlineThumb)) {
							DiskCache.copyToCache(offlineThumb, videoThumb);
						}
					} else {
						topic.setVideoThumb(offlineThumb);
					}

					break;
				}
			}

			// Every parsed topic is written, not just the matched one.
			DatabaseManager.getInstance().replace(Topic.class, topics);
			if (offlineTopic != null) {
				// Offline replies whose parent was the offline id are moved to the new server id
				// before the field is cleared. Clearing it makes onFinish schedule the next
				// upload.
				TopicUtils.reassignParentTopic(offlineTopic.getOfflineId(), Long.valueOf(topicId));
				offlineTopic = null;
			}
			Intent intent = new Intent("com.taobao.hupan.uploadsuccess");
			// The list is sent as a Topic array so the extra is Serializable.
			intent.putExtra("upload", (Serializable) topics.toArray(new Topic[0]));
			LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
		} else {//自己的离线消息，直接找到本条，然后手动换掉，同离线消息的parentId转移
			// No topic list came back, so the topic is rebuilt from the offline record and patched
			// with the id and media URLs from the response.
			Topic topic = TopicUtils.offlineToTopic(offlineTopic);
			JSONArray images = JsonUtils.getArrayFromObject(jsonData, "images");
			long topicId2 = JsonUtils.getLongFromObject(jsonData, "topic_id");
			// A zero topic_id skips storing entirely, so offlineTopic stays set and onFinish
			// counts the upload as failed.
			if (topicId2 != 0) {
				topic.setTopicId(topicId2);//换掉topicid
				if (images != null) {
					if (images.length() > 0) {
						// Only the first image's url is used; it stays empty if that entry can't
						// be read.
						String originUrl = "";//这部分需要放入到缓存中
						try {
							JSONObject img = images.getJSONObject(0);
							originUrl = img.getString("url");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						String offlinepath = offlineTopic.getImageUrl();
						if (!TextUtils.isEmpty(offlinepath)) {//服务器返回的图片url，放入cache中
							topic.setOriginImageUrl(originUrl);
							if (topic.getParentTopicId() > 0) {//跟踪消息
								Topic parentTopic = DatabaseManager.getInstance().selectSingle(Topic.class, null, "topic_id=" + topic.getParentTopicId(), null, null, null, null, null);
								if (parentTopic != null) {
									ImageUrl[] imageUrls = parentTopic.getImageUrl();
									if (imageUrls != null) {
										for (int j = 0; j < imageUrls.length; ++j) {
											String url = imageUrls[j].getLcoalUrl();
											if (!TextUtils.isEmpty(url) && url.equals(offlinepath)) {//更新url
												imageUrls[j].setServerUrl(originUrl);
												parentTopic.setImageUrl(imageUrls);
												DatabaseManager.getInstance().update(Topic.class, parentTopic.getContentValues());
												break;
											}
										}
									}
									Intent intent = new Intent("hupan_action_topic_update");
									intent.putExtra("topic", parentTopic);
									LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
								}
							} else {
                                List<OfflineTopic> offlineTopics = DatabaseManager.getInstance().select(OfflineTopic.class, "parent_id = " + offlineTopic.getOfflineId(), null);
                                List<Topic> topicReplies = DatabaseManager.getInstance().select(Topic.class, "parent_topic_id=" + topic.getTopicId(), null);
                                ArrayList replyTopics = new ArrayList();
                                if (topicReplies != null) {
                                    replyTopics.addAll(topicReplies);
                                }

                                if (offlineTopics != null) {
                                    for (OfflineTopic os : offlineTopics) {
                                        replyTopics.add(TopicUtils.offlineToTopic(os));
                                    }

                                }
                                TopicUtils.setImages(topic, replyTopics);
							}

							DiskCache.copyToCache(offlinepath, originUrl);
						}

					}
				}

				JSONObject sound = JsonUtils.getObjectFromObject(jsonData, "sound");
				if (sound != null) {
					String soundUrl = JsonUtils.getStringFromObject(sound, "url");
					if (!TextUtils.isEmpty(soundUrl)) {
						String offlineSound = offlineTopic.getSoundUrl();
						if (!TextUtils.isEmpty(offlineSound)) {
							DiskCache.copyToCache(offlineSound, soundUrl);
						}
						topic.setSoundUrl(soundUrl);
					}
				}
				JSONObject video = JsonUtils.getObjectFromObject(jsonData, "video");
				if (video != null) {
					String videoUrl = JsonUtils.getStringFromObject(video, "url");
					// The thumbnail comes from image_url but is applied only when a video url is
					// present.
					String thumb = JsonUtils.getStringValue(video, "image_url");
					if (!TextUtils.isEmpty(videoUrl)) {
						String offlineVideo = offlineTopic.getVideoPath();
						if (!TextUtils.isEmpty(offlineVideo)) {
							DiskCache.copyToCache(offlineVideo, videoUrl);
						}
						topic.setVideoUrl(videoUrl);

						String offlineThumb = offlineTopic.getVideoThumb();
						if (!TextUtils.isEmpty(offlineThumb)) {
							DiskCache.copyToCache(offlineThumb, thumb);
						}
						topic.setVideoThumb(thumb);
					}
				}

				// Only this one rebuilt topic is written.
				DatabaseManager.getInstance().replace(Topic.class, topic.getContentValues());
				if (offlineTopic != null) {
					TopicUtils.reassignParentTopic(offlineTopic.getOfflineId(), Long.valueOf(topicId));
					offlineTopic = null;
				}
				Intent intent = new Intent("com.taobao.hupan.uploadsuccess");
				intent.putExtra("upload", new Topic[]{topic});
				LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
			}
		}
	}

	@Override
	public String getUrl() {
		// The endpoint comes from the url_conversations string resource.
		return context.getString(R.string.url_conversations);
	}

	@Override
	public void onStart() {
		// paused stays true for the whole request and is cleared at the start of onFinish.
		manager.paused = true;
	}

	@Override
	public void onFinish() {
		manager.paused = false;

		// A set offlineTopic here means the upload neither succeeded nor got a 7001 error.
		if (offlineTopic != null) {//增加retry，消息未删除则重新发送
			offlineTopic.setUploadCount(offlineTopic.getUploadCount() + 1);
			// Count 0 becomes 1 and retries, and 1 becomes 2 and retries. At 2 the count becomes
			// 3, so it resets to 0 and nothing is posted, and the queue does not advance from this
			// task.
			if (offlineTopic.getUploadCount() < 3) {//失败未满三次，重试
				handler.postDelayed(new RetryUploadRunnable(this), 1000L);
			} else {//超过重试次数，重置计数
				offlineTopic.setUploadCount(0);
			}
		} else {
			// After a success or a deletion, the manager uploads the next offline topic one second
			// (1000 ms) later.
			handler.postDelayed(new NextUploadRunnable(this), 1000L);
		}
	}
}
