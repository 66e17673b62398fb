package unnamed;

/**
 * The form of one topic upload, built by OfflineTopicManager.uploadTopic.
 */
public class TopicRequestParams extends RequestParams {
}
