/*
 * Animation listener that, when its animation ends, hides the bubble and sets the toggle button to
 * its open image.
 */
package unnamed;

import android.view.View;
import android.view.animation.Animation;

import com.taobao.hupan.R;
import com.taobao.hupan.activity.ShareListBaseActivity;

public class BubbleHideListener implements Animation.AnimationListener{

	final ShareListBaseActivity activity;

	public BubbleHideListener( ShareListBaseActivity activity) {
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
		// Same view changes as a collapse, but isExpand is left unchanged.
		activity.bubble.setVisibility(View.INVISIBLE);
		activity.toggleImage.setImageResource(R.drawable.btn_type_open);
	}
	
}
