/*
 * Head view that inflates the avatar_overlay layout into the base view's inner layout and loads
 * each item's image URL into its RoundedCornersImage.
 */
package com.taobao.hupan.map.route;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obrilia.android.widget.RoundedCornersImage;
import com.baidu.mapapi.OverlayItem;
import com.taobao.hupan.R;

public class CustomHeadOverlayView<Item extends OverlayItem> extends BalloonOverlayView<CustomOverlayItem> {
    private RoundedCornersImage mImageView;

    public CustomHeadOverlayView(Context context) {
        super(context);
    }

    @Override
    protected void setupView(Context context, final ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.avatar_overlay, parent);
        mImageView = (RoundedCornersImage)v.findViewById(R.id.avatar_head);
    }

    @Override
    protected void setBalloonData(CustomOverlayItem item, ViewGroup parent) {
        mImageView.loadImage(item.getImageURL());
    }
}
