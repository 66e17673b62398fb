/*
 * Animation listener for the topic list's refresh icon. When an animation ends, the icon is
 * re-enabled if the activity's stop flag is set. Otherwise the flush animation is restarted with
 * infinite repeats, so the spinning continues.
 */
package unnamed;

import android.view.animation.Animation;

class RefreshAnimationListener implements Animation.AnimationListener {

    final TopicListHandler owner;
    
    RefreshAnimationListener(TopicListHandler owner) {
        this.owner = owner;
    }
    
    @Override
    public void onAnimationEnd(Animation animation) {
        if (owner.activity.isAnimatioinStop) {
            owner.activity.mRefreshImage.setEnabled(true);
        }else {
            owner.activity.mAnimationFlush.setRepeatCount(Animation.INFINITE);
            owner.activity.mRefreshImage.startAnimation(owner.activity.mAnimationFlush);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

}
