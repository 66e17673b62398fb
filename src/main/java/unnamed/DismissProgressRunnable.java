/*
 * Dismisses the activity's progress dialog if it exists and is showing. It then drops the
 * reference so that later checks see null.
 */
package unnamed;

class DismissProgressRunnable implements Runnable {

    final ImageCompressThread outer;

    DismissProgressRunnable(ImageCompressThread outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        if (outer.activity.mProgressDialog != null && outer.activity.mProgressDialog.isShowing()) {
            outer.activity.mProgressDialog.dismiss();
            outer.activity.mProgressDialog = null;
        }
    }
}
