/*
 * Animation listener that, once its animation ends, hides the message bar, clears the new_message
 * flag and opens MessageActivity.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.animation.Animation;

import com.taobao.hupan.activity.MessageActivity;
import com.taobao.hupan.activity.ShareListBaseActivity;

public class MessageOpenListener implements Animation.AnimationListener{

	final ShareListBaseActivity activity;

	public MessageOpenListener( ShareListBaseActivity activity) {
		this.activity = activity;
	}

	@Override
public void onAnimationStart(Animation animation) {

}

@Override
public void onAnimationRepeat(Animation animation) {

}

@Override
public void onAnimationEnd(Animation animation) {
    activity.mMessageLayout.setVisibility(View.GONE);
    // The flag lives in the shared hupan preferences file, not a per-user one, and is cleared
    // before the new screen starts.
    activity.getSharedPreferences("hupan", Context.MODE_PRIVATE).edit().putBoolean("new_message",false).commit();
    Intent intent = new Intent(activity.mContext, MessageActivity.class);
    activity.startActivity(intent);
}
	
}
