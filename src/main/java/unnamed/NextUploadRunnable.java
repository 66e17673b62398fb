/*
 * Posted by TopicUploadTask after an upload finishes, to make the manager upload the next offline
 * topic.
 */
package unnamed;

class NextUploadRunnable implements Runnable {
    final TopicUploadTask task;

    NextUploadRunnable(final TopicUploadTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.manager.uploadNextOfflineTopic();
    }
}
