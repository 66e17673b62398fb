/*
 * View holder for MultiPictureSelectActivity's picture cells. Fields start null and are set by
 * whoever inflates the cell, so a holder has only the views of its own cell kind.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obrilia.android.image.ImageViewEx;
import com.taobao.hupan.activity.MultiPictureSelectActivity;

/**
 * Views of one picture cell of MultiPictureSelectActivity's grid (photo and selection marks) or
 * of its strip of selected pictures (imageView).
 */
public class PictureViewHolder {

    final MultiPictureSelectActivity activity;
    public ImageViewEx imageView;
    public ImageViewEx photo;
    public ImageView cover;
    public ImageView selectIcon;
    public View coverRight;
    public View coverLeft;
    public ViewGroup galleryItem;

    public PictureViewHolder(MultiPictureSelectActivity activity) {
        this.activity = activity;
    }
}
