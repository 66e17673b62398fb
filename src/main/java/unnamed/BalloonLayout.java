package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.taobao.hupan.map.route.BalloonOverlayView;

/**
 * Caps the layout's measured width at 280 density-independent pixels. The parent's width mode and
 * the height spec are passed on unchanged.
 */
public class BalloonLayout extends LinearLayout {
	
	final BalloonOverlayView balloonView;
	/**
	 * Field initializers run after super(context), so getContext() is already set here; at a
	 * density of 2.0 the cap below is (int)(560 + 0.5) = 560 pixels.
	 */
	final float density = getContext().getResources().getDisplayMetrics().density;
	
	public BalloonLayout(BalloonOverlayView balloonView, Context context) {
		super(context);
		
		this.balloonView = balloonView;		
	}
	
	@Override
	protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec) {
        final int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
        int width = View.MeasureSpec.getSize(widthMeasureSpec);

        // apply a maximum width
        width = Math.min(width, (int)(280f * density + 0.5f));

		super.onMeasure (
				View.MeasureSpec.makeMeasureSpec(width, widthMode),
				heightMeasureSpec);
	}

}
