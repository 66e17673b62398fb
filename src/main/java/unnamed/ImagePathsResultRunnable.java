/*
 * Runs on the activity's handler thread with the copied paths, forwards them to the next screen
 * and closes the picture picker.
 */
package unnamed;

import android.content.Intent;

import java.util.List;

class ImagePathsResultRunnable implements Runnable {

    final ImageCompressThread outer;
    final List pathList;

    ImagePathsResultRunnable(ImageCompressThread outer, List pathList) {
        this.outer = outer;
        this.pathList = pathList;
    }

    @Override
    public void run() {
        // isStartThread is checked again here and cleared, so only one delivery runs. If the flag
        // was cleared in the meantime, nothing happens at all.
        if (outer.activity.isStartThread) {
            outer.activity.isStartThread = false;
            if (outer.activity.mProgressDialog != null && outer.activity.mProgressDialog.isShowing()) {
                outer.activity.mProgressDialog.dismiss();
                outer.activity.mProgressDialog = null;
            }
            String[] strings = null;
            int binCt = pathList.size();
            // Several paths go into extraIntent as a String array; for example, 3 paths give a
            // 3-element array. Exactly one path goes as a single string into the intent stored
            // under extraIntent_1 in the activity's own intent. With no paths, the picker stays
            // open.
            if (binCt > 1) {
                strings = new String[binCt];
                for (int i = 0; i < binCt; i++) {
                    String data = (String) pathList.get(i);
                    if (strings != null) {
                        strings[i] = data;
                    }

                }

                outer.activity.extraIntent.putExtra("image_paths", strings);
                outer.activity.startActivity(outer.activity.extraIntent);
                outer.activity.finish();
            } else if (binCt == 1) {
                String data = (String) pathList.get(0);
                Intent tempIntent = outer.activity.getIntent().getParcelableExtra("extraIntent_1");
                tempIntent.putExtra("image_path",data);
                outer.activity.startActivity(tempIntent);
                outer.activity.finish();
            }
        }
    }
}
