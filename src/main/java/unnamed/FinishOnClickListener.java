/*
 * Dialog button listener that closes the image filter activity; the pressed button is ignored, so
 * every button does the same.
 */
package unnamed;

import android.content.DialogInterface;

import com.taobao.hupan.activity.ImageFilterActivity;

public class FinishOnClickListener implements DialogInterface.OnClickListener {
	final ImageFilterActivity activity;

	public FinishOnClickListener(ImageFilterActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.finish();
	}
}
