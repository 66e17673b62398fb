package com.taobao.hupan.map.route;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.baidu.mapapi.OverlayItem;

import unnamed.BalloonLayout;

/**
 * FrameLayout that holds one inner layout. Subclasses fill it in setupView and bind item data in
 * setBalloonData.
 */
public class BalloonOverlayView<Item extends OverlayItem> extends FrameLayout {
    
    private LinearLayout layout;
        
    /**
     * Create a new BalloonOverlayView. 
     * 
     * @param context - The activity context. 
     */
    public BalloonOverlayView(Context context) {
        super(context);
        
        // The inner layout must exist before setupView runs, since setupView is called from this
        // constructor. Subclass fields set in setupView must have no initializer, or it would run
        // after this constructor and overwrite them.
        layout = new BalloonLayout(this, context);
        layout.setVisibility(View.VISIBLE);

        setupView(context, layout);
        
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
            LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.NO_GRAVITY;
        addView(layout, params);
    }

    
    /**
     * Sets up the layout of the overlay view for a balloon.
     * Override this to create a custom layout.  In general, you won't need to override this 
     * if you only want to change the data being displayed.  You will want to override this 
     * for any fancier styling of the balloon. 
     * 
     * @param context - The activity context. 
     * @param parent - The root layout for an overlay.
     */
    protected void setupView(Context context, final ViewGroup parent) {
        // left blank; subclasses inflate their own layout
    }

    /**
     * Sets the view data from a given overlay item.
     * Override this to create a custom view for your balloon. 
     * The default implementation does nothing.
     */
    protected void setBalloonData(Item item, ViewGroup parent) {
    }

    /**
     * Sets the data being displayed by the items inside the balloon's layout. 
     *  
     * @param item - The overlay item to extract data from.  
     */
    public void setData(Item item) {
        // Makes the inner layout visible again before binding new data.
        layout.setVisibility(View.VISIBLE);
        
        setBalloonData(item, layout);
    }
}
