/*
 * Balloon view that inflates the balloon_overlay layout into the base view's inner layout. When
 * given an item, it loads the item's image URL into the ImageViewEx found there.
 */
package com.taobao.hupan.map.route;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obrilia.android.image.ImageViewEx;
import com.baidu.mapapi.OverlayItem;
import com.taobao.hupan.R;

public class CustomBalloonOverlayView<Item extends OverlayItem> extends BalloonOverlayView<CustomOverlayItem> {
    private ImageViewEx mImageView;

    public CustomBalloonOverlayView(Context context) {
        super(context);
    }
    
    @Override
    protected void setupView(Context context, final ViewGroup parent) {         
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.balloon_overlay, parent);
        mImageView = (ImageViewEx)v.findViewById(R.id.balloon_item_image);
    }

    @Override
    protected void setBalloonData(CustomOverlayItem item, ViewGroup parent) {      
        mImageView.loadImage(item.getImageURL());
    }
}
