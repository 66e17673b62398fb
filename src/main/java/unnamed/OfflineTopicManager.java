/*
 * Keeps a queue of topics written while offline in the OfflineTopic table and uploads them one at
 * a time. The save methods insert rows, broadcast the new entries locally, and then call
 * uploadNextOfflineTopic. That method picks the first row allowed on the current network and hands
 * it to uploadTopic, which builds the request parameters and starts a TopicUploadTask that
 * receives this manager. A separate in-memory copy of the pending rows arrives through dataChange
 * and serves getOfflineTopics. setContext must be called first, because broadcasts and preference
 * reads use that context; recycle drops both the context and the singleton.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.obrilia.android.database.DatabaseManager;
import com.obrilia.android.database.IDataCacheChangeAdapter;
import com.taobao.hupan.core.HupanApplication;
import com.taobao.hupan.model.ImageUrl;
import com.taobao.hupan.model.OfflineTopic;
import com.taobao.hupan.model.Topic;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OfflineTopicManager implements IDataCacheChangeAdapter {
    private static OfflineTopicManager instance;
    /**
     * Package-visible switch checked by uploadNextOfflineTopic and resumeUpload. While it is true,
     * no new upload starts.
     */
    boolean                            paused = false;
    private Context                    context;
    /**
     * The list handed over by dataChange, kept by reference. It is null when the last delivery was
     * empty.
     */
    private List<OfflineTopic>         offlineTopics;

    private OfflineTopicManager() {
    }

    /**
     * Created lazily. After recycle, the next call builds a new instance whose context must be set
     * again.
     */
    public static OfflineTopicManager getInstance() {
        if (instance == null) {
            instance = new OfflineTopicManager();
        }
        return instance;
    }

    /**
     * Sound and video files that cannot be opened are left out, but their name and length are
     * still sent. A missing image instead removes the topic and its child rows, broadcasts the
     * deletion and moves on to the next topic without uploading.
     */
    final void uploadTopic(OfflineTopic topic) {
        TopicRequestParams params = new TopicRequestParams();
        params.put("data", topic.getData());
        if (!TextUtils.isEmpty(topic.getSoundUrl())) {
            try {
                params.put("sound", new File(topic.getSoundUrl()));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            params.put("sound_name", topic.getSoundName());
            params.put("sound_length", Integer.valueOf(topic.getSoundLength()));
        }
        params.put("source", "2");
        // 顶层主题附带本地最新一条同类主题的 id 作为 start_id
        if (topic.getParentTopicId() == 0) {
            Topic startTopic = DatabaseManager.getInstance().selectSingle(
                    Topic.class,
                    null,
                    "life_type=0 AND crowd_type=" + topic.getCrowdType() + " AND parent_topic_id=0",
                    null, null, null,
                    "time DESC", null);
            if (startTopic != null) {
                params.put("start_id", Long.valueOf(startTopic.getTopicId()));
            }
        }

        params.put("show_event", Boolean.valueOf(true));
        // Sent as the string "true" or "false", unlike show_event, which is a Boolean.
        params.put("toAll", String.valueOf(topic.isAll()));

        String imgUrl = topic.getImageUrl();

        if (!TextUtils.isEmpty(imgUrl)) {
            params.put("image_num", Integer.valueOf(1));
            try {
                File f = new File(imgUrl);
                params.put("image0", f);
            } catch (FileNotFoundException e) {
                // Deletes both the topic's own row and the rows whose parent_id is its offline id,
                // so a multi-image topic's images are removed together.
                DatabaseManager.getInstance().syncDelete(
                        OfflineTopic.class,
                        "_id = "
                                + topic.getOfflineId(), null);

                DatabaseManager.getInstance().syncDelete(
                        OfflineTopic.class,
                        "parent_id = "
                                + topic.getOfflineId(), null);

                // share_id carries the offline row id, the same id the save methods put on the
                // broadcast Topic.
                Intent intent = new Intent("hupan_action_topic_delete");
                intent.putExtra("share_id", topic.getOfflineId());
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                uploadNextOfflineTopic();
                return;
            }
        }

        if (!TextUtils.isEmpty(topic.getVideoPath())) {
            try {
                params.put("video", new File(topic.getVideoPath()));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            params.put("video_length", Integer.valueOf(topic.getVideoLength()));
        }

        // last_image depends on the pending rows that share this topic's parent. Exactly one row
        // that is this topic gives true, and more than one row gives false. A single row that is
        // another topic adds nothing. Example: with two pending children the first upload sends
        // false; if only the second remains when it uploads, it sends true.
        if (topic.getParentTopicId() > 0) {
            List<OfflineTopic> list = DatabaseManager.getInstance().select(
                    OfflineTopic.class,
                    "parent_id = "
                            + topic.getParentTopicId(), null);

            if (list != null) {
                int size = list.size();
                if (list.size() == 1) {
                    if (list.get(0).getOfflineId() == topic.getOfflineId()) {
                        params.put("last_image", Boolean.valueOf(true));
                    }
                }

                if (size > 1) {
                    params.put("last_image", Boolean.valueOf(false));
                }
            }
        }

        // offlineTopic is assigned before sendForm so the task holds the row it is sending.
        TopicUploadTask task = new TopicUploadTask(this, context);
        task.offlineTopic = topic;
        task.sendForm(params);
    }

    /**
     * Reads the rows from the database rather than the cached list, and starts at most one upload
     * per call. The chain continues only when this method is called again, as the missing-image
     * path in uploadTopic does.
     */
    final void uploadNextOfflineTopic() {
        if (!paused) {
            List<OfflineTopic> offlineTopics = DatabaseManager.getInstance().select(
                    OfflineTopic.class, null, null);
            if (offlineTopics != null) {
                for (OfflineTopic topic : offlineTopics) {
                    // Off Wi-Fi, the per-user settings can hold back topics that have a video or
                    // an image. Such topics are skipped and later rows may still upload. This
                    // branch needs both a context and a current user.
                    if (!NetworkType.NET_WIFI.equals(HupanApplication.getInstance()
                            .getNetworkState())) {
                        String key = "user_"
                                + HupanApplication.getInstance().getCurrentUser()
                                        .getUserId();
                        SharedPreferences prefs = context.getSharedPreferences(
                                key,
                                Context.MODE_PRIVATE);
                        if (prefs.getBoolean("notify_video_wifi", false)
                                && !TextUtils.isEmpty(topic.getVideoPath())) {
                            continue;
                        }

                        if (prefs.getBoolean("notify_picture_save", false)
                                && !TextUtils.isEmpty(topic.getImageUrl())) {
                            continue;
                        }
                    }

                    uploadTopic(topic);
                    return;
                }
            }
        }
    }

    /**
     * 获取未上传的回忆
     * 
     * @param currentPage
     *            1~3：群组类型分别为 0~2 的顶层主题，4：指定主题下的评论
     * @param topicId
     *            父主题 id，仅在 currentPage 为 4 时使用
     * @return 未上传的主题列表，没有时为 null
     */
    public List<Topic> getOfflineTopics(int currentPage, long topicId) {
        // Walks the cached list from its end, so topics come out in the reverse of the order
        // dataChange delivered. Example: currentPage 2 returns only top-level topics of crowd type
        // 1.
        List<Topic> topics = null;
        if (offlineTopics != null) {
            for (int i = offlineTopics.size() - 1; i >= 0; i--) {
                OfflineTopic topic = offlineTopics.get(i);
                switch (currentPage) {
                    case 1:
                        if (topic.getParentTopicId() == 0
                                && topic.getCrowdType() == 0) {
                            if (topics == null) {
                                topics = new ArrayList<Topic>();
                            }
                            topics.add(TopicUtils.offlineToTopic(topic));
                        }

                        break;

                    case 2:
                        if (topic.getParentTopicId() == 0
                                && topic.getCrowdType() == 1) {
                            if (topics == null) {
                                topics = new ArrayList<Topic>();
                            }
                            topics.add(TopicUtils.offlineToTopic(topic));
                        }

                        break;

                    case 3:
                        if (topic.getParentTopicId() == 0
                                && topic.getCrowdType() == 2) {
                            if (topics == null) {
                                topics = new ArrayList<Topic>();
                            }
                            topics.add(TopicUtils.offlineToTopic(topic));
                        }
                        break;

                    // Case 4 falls through to the default, which only breaks, so the fall-through
                    // changes nothing.
                    case 4:
                        if (topicId != 0 && topic.getParentTopicId() == topicId) {
                            if (topics == null) {
                                topics = new ArrayList<Topic>();
                            }
                            topics.add(TopicUtils.offlineToTopic(topic));
                        }

                    default:
                        break;
                }

            }
        }
        return topics;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * The row id from syncInsert becomes the offline id before conversion, so the broadcast Topic
     * carries it. The offline extra is 3 for a child of another topic, 2 for a top-level topic
     * with a crowd type above 0, and 1 otherwise.
     */
    public void saveOfflineTopic(OfflineTopic topic) {
        long offlineId = DatabaseManager.getInstance().syncInsert(OfflineTopic.class,
                topic.getContentValues());
        Intent intent = new Intent("com.taobao.hupan.offline");

        topic.setOfflineId(offlineId);
        intent.putExtra("offline_topic", new Topic[] { TopicUtils.offlineToTopic(topic) });

        if (topic.getParentTopicId() != 0) {
            intent.putExtra("offline", 3);
        } else if (topic.getParentTopicId() == 0 && topic.getCrowdType() > 0) {
            intent.putExtra("offline", 2);
        } else {
            intent.putExtra("offline", 1);
        }
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

        uploadNextOfflineTopic();
    }

    /**
     * With startId 0, the first topic is the base of a new multi-image topic. It is inserted
     * first, its row id becomes every other topic's parent id, and only the base is broadcast,
     * carrying all local image paths. With any other startId, every topic is inserted as given and
     * all are broadcast with offline 3. Example: three images with startId 0 insert the base, say
     * as row 42, give the other two parent 42, and broadcast one Topic with image count 3.
     */
    public void saveOfflineTopics(List<OfflineTopic> topics, long startId) {
        if (topics != null && topics.size() > 0) {
            Intent intent = null;
            OfflineTopic topic0 = topics.get(0);
            Topic baseTopic = null;
            if (startId == 0) {
                int size = topics.size();
                ImageUrl[] url = new ImageUrl[size];
                long offlineId = DatabaseManager.getInstance().syncInsert(
                        OfflineTopic.class,
                        topic0.getContentValues());

                topic0.setOfflineId(offlineId);
                url[0] = new ImageUrl();
                url[0].setLcoalUrl(topic0.getImageUrl());

                // If the base insert returns -1, the other topics keep their own parent ids, while
                // the base Topic still lists every image.
                if (offlineId != -1) {
                    for (int i = 1; i < size; i++) {
                        topics.get(i).setParentTopicId(offlineId);
                        url[i] = new ImageUrl();
                        url[i].setLcoalUrl(topics.get(i).getImageUrl());
                    }
                }
                baseTopic = TopicUtils.offlineToTopic(topic0);

                baseTopic.setImageUrl(url);
                baseTopic.setImageNum(size);
                // Removes the base from the caller's list. After this call the list holds only the
                // child topics, and the loop below skips the base.
                topics.remove(0);
            }

            List<Topic> offlineTopics = new ArrayList<Topic>();
            for (OfflineTopic topic : topics) {
                long offlineId = DatabaseManager.getInstance().syncInsert(
                        OfflineTopic.class,
                        topic.getContentValues());
                topic.setOfflineId(offlineId);
                offlineTopics.add(TopicUtils.offlineToTopic(topic));
            }

            intent = new Intent("com.taobao.hupan.offline");
            if (startId != 0) {
                intent.putExtra("offline", 3);
                if (offlineTopics != null) {
                    intent.putExtra("offline_topic", (Serializable) offlineTopics.toArray(new Topic[0]));
                }
            } else if (startId == 0 && topic0.getCrowdType() > 0) {
                intent.putExtra("offline", 2);
                intent.putExtra("offline_topic", new Topic[] { baseTopic });
            } else {
                intent.putExtra("offline", 1);
                intent.putExtra("offline_topic", new Topic[] { baseTopic });
            }

            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

            uploadNextOfflineTopic();
        }
    }

    /**
     * 在未暂停、已设置 context 且已登录时继续上传离线主题
     */
    public void resumeUpload() {
        if (!paused && context != null
                && HupanApplication.getInstance().getCurrentUser() != null) {
            uploadNextOfflineTopic();
        }
    }

    @Override
    public void dataChange(List<?> elements) {
        // An empty delivery is stored as null, so getOfflineTopics returns null rather than an
        // empty list.
        if (elements == null || elements.size() == 0) {
            offlineTopics = null;
        } else {
            this.offlineTopics = (List<OfflineTopic>) elements;
        }
    }

    @Override
    public void recycle() {
        // Drops the singleton as well. Clearing the list also empties the list object that
        // dataChange was handed.
        context = null;
        instance = null;
        if (offlineTopics != null) {
            offlineTopics.clear();
            offlineTopics = null;
        }
    }
}
