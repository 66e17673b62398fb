/*
 * Animation listener for the end of a collapse: it hides the activity's bubble, sets the toggle
 * button to its open image and flips the shared isExpand flag.
 */
package unnamed;

import android.view.View;
import android.view.animation.Animation;

import com.taobao.hupan.R;
import com.taobao.hupan.activity.ShareListBaseActivity;

public class BubbleCollapseListener implements Animation.AnimationListener{

	final ShareListBaseActivity activity;

	public BubbleCollapseListener( ShareListBaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onAnimationStart( Animation animation ) {
	}

	@Override
	public void onAnimationRepeat( Animation animation ) {
	}

	@Override
	public void onAnimationEnd( Animation animation ) {
		activity.bubble.setVisibility(View.INVISIBLE);
		activity.toggleImage.setImageResource(R.drawable.btn_type_open);
		// Each finished collapse inverts the flag, so two runs leave it unchanged.
		activity.isExpand = !activity.isExpand;
	}
	
}
