/*
 * Posted by TopicUploadTask to make the manager upload the same offline topic again.
 */
package unnamed;

class RetryUploadRunnable implements Runnable {
    final TopicUploadTask task;

    RetryUploadRunnable(final TopicUploadTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.manager.uploadTopic(task.offlineTopic);
    }
}
