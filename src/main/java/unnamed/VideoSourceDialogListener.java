/*
 * Dialog click handler that picks a video source: item 0 opens VideoCaptureActivity with the
 * activity's crowd type, item 1 asks the system for any video content and returns under request
 * code 22; other items do nothing.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;

import com.taobao.hupan.activity.ShareListBaseActivity;
import com.taobao.hupan.activity.VideoCaptureActivity;

public class VideoSourceDialogListener implements DialogInterface.OnClickListener{

	final ShareListBaseActivity activity;

	public VideoSourceDialogListener( ShareListBaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick( DialogInterface dialog, int which ) {
		switch( which ) {
			case 0:
				Intent intent = new Intent( activity.mContext, VideoCaptureActivity.class );
				intent.putExtra( "crowd_type", activity.mCrowdType );
				activity.startActivity( intent );
				break;

			case 1:
				Intent tmp = new Intent("android.intent.action.GET_CONTENT",null);
				tmp.setType("video/*");
				tmp.putExtra("return-data", true);
				activity.startActivityForResult( tmp, 22 );
				break;
		}
	}
	
}
