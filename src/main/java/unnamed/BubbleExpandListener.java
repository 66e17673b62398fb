/*
 * Animation listener that, once the expand animation ends, shows the activity's bubble and sets
 * the toggle button to its close image.
 */
package unnamed;

import android.view.View;
import android.view.animation.Animation;

import com.taobao.hupan.R;
import com.taobao.hupan.activity.ShareListBaseActivity;

public class BubbleExpandListener implements Animation.AnimationListener{

	final ShareListBaseActivity activity;

	public BubbleExpandListener( ShareListBaseActivity activity) {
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
		// isExpand is not changed here; of the bubble listeners, only the two collapse ones flip
		// it.
		activity.bubble.setVisibility(View.VISIBLE);
		activity.toggleImage.setImageResource(R.drawable.btn_type_close);
	}
	
}
