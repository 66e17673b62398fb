/*
 * Supplies the cells of the picture picker grid. Each cell is sized from the column width and
 * shows a thumbnail loaded through the activity's thumbnailLoader, for the image id read from
 * imagecursor. It shows the cover and select icon when the matching PictureItem is selected. Cells
 * are recycled through a PictureViewHolder kept in the view's tag.
 */
package unnamed;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obrilia.android.core.AZusBaseAdapter;
import com.obrilia.android.core.ApplicationHelper;
import com.obrilia.android.image.ImageViewEx;
import com.taobao.hupan.R;
import com.taobao.hupan.activity.MultiPictureSelectActivity;

public class PictureGridAdapter extends AZusBaseAdapter {

    final MultiPictureSelectActivity activity;
    final int offset;
    int lastPosition;

    public PictureGridAdapter(MultiPictureSelectActivity activity) {
        super();
        this.activity = activity;
        offset = 0;
        lastPosition = 0;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private int computeColumnWidth() {
        // The width is computed per platform level. Below 11 it comes from the screen width for
        // three columns, below 16 from the grid's padding and getNumColumns, and from 16 on
        // directly from getColumnWidth. For example, a 720-pixel screen below level 11 gives (720
        // - 7) / 3 = 237.
        if (Build.VERSION.SDK_INT < 11) {
            return (ApplicationHelper.getScreenWidth() - 7) / 3;
        } else if (Build.VERSION.SDK_INT < 16) {
            return (ApplicationHelper.getScreenWidth() - activity.mGridView.getPaddingLeft() - activity.mGridView.getPaddingRight()) / activity.mGridView.getNumColumns();
        } else {
            return activity.mGridView.getColumnWidth();
        }
    }

    @Override
    public int getCount() {
        return activity.mImagePathList.size();
    }

    @Override
    public Object getItem(int position) {
        // With an empty list, the position itself is returned as an Integer; getCount is then 0.
        return activity.mImagePathList.isEmpty() ? Integer.valueOf(position) : activity.mImagePathList
                .get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public View getMyView(int position, View convertView, ViewGroup parent) {
        PictureViewHolder viewHolder;
        if (convertView == null) {
            convertView = View.inflate(activity.mContext, R.layout.gallery_picker_item, null);
            viewHolder = new PictureViewHolder(activity);
            viewHolder.photo = (ImageViewEx) convertView.findViewById(R.id.image_item);
            viewHolder.cover = (ImageView) convertView.findViewById(R.id.image_cover_item);
            viewHolder.selectIcon = (ImageView) convertView.findViewById(R.id.image_select_icon_item);
            viewHolder.coverRight = convertView.findViewById(R.id.image_item_cover_right);
            viewHolder.coverLeft = convertView.findViewById(R.id.image_item_cover_left);

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewHolder.cover.getLayoutParams();
            RelativeLayout.LayoutParams photoLp = (RelativeLayout.LayoutParams) viewHolder.photo.getLayoutParams();
            RelativeLayout.LayoutParams rightLp = (RelativeLayout.LayoutParams) viewHolder.coverRight.getLayoutParams();
            RelativeLayout.LayoutParams leftLp = (RelativeLayout.LayoutParams) viewHolder.coverLeft.getLayoutParams();
            photoLp.height = computeColumnWidth();
            layoutParams.height = computeColumnWidth();
            // The side covers are 2 pixels shorter than the cell; for example, a 237-pixel cell
            // gives 235.
            leftLp.height = rightLp.height = layoutParams.height - 2;
            viewHolder.galleryItem = (ViewGroup) convertView.findViewById(R.id.gallery_item);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (PictureViewHolder) convertView.getTag();
        }
        // Grid position and cursor row run in opposite directions: with 10 items, position 0 reads
        // row 9 and position 9 reads row 0. If the move fails or the column index is -1, the
        // recycled cell is returned without updating its image or selection state.
        if (activity.imagecursor.moveToPosition(activity.mImagePathList.size() - position - 1)) {
            if (activity.image_column_index != -1) {

                final int i = activity.imagecursor.getInt(activity.image_column_index);

                Object tag = viewHolder.photo.getTag();
                // The photo's tag holds the image id it shows. A recycled cell that already shows
                // this id is therefore not reset to the placeholder and reloaded.
                if (tag == null || ((Integer) tag) != i) {
                    viewHolder.photo.setTag(i);
                    viewHolder.photo.setImageResource(R.drawable.multi_picture_icon_loding);
                    activity.thumbnailLoader.loadThumbnail(viewHolder.photo, i);
                }

                // Selection comes from mImagePathList at the grid position, while the image comes
                // from the reversed cursor row.
                if (activity.mImagePathList.get(position).isSelected()) {
                    viewHolder.cover.setVisibility(View.VISIBLE);
                    viewHolder.selectIcon.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.cover.setVisibility(View.GONE);
                    viewHolder.selectIcon.setVisibility(View.GONE);
                }
            }
        }
        return convertView;
    }
}
