/*
 * Runnable that repeats the shake lookup by calling requestServer on the ShakeResultCallback's
 * activity. The callback posts it after an empty first result.
 */
package unnamed;

class RetryShakeTask implements Runnable {
    final ShakeResultCallback owner;

    RetryShakeTask(ShakeResultCallback owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void run() {
        this.owner.activity.requestServer();
    }
}
