/*
 * Removes a picture when its view in the selected strip is clicked. It undoes the selection in the
 * grid, the path list, the count text and the complete button.
 */
package unnamed;

import android.view.View;

import com.taobao.hupan.R;
import com.taobao.hupan.activity.MultiPictureSelectActivity;

public class SelectedPictureRemoveListener implements View.OnClickListener {

    final MultiPictureSelectActivity activity;
    public SelectedPictureRemoveListener(MultiPictureSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The clicked view's tag must be an Integer index into mImagePathList.
        int removeTag = (Integer) v.getTag();
        activity.mImagePathList.get(removeTag).setSelected(false);
        activity.mImagePathList.get(removeTag).setView(null);
        activity.selectedCount--;

        activity.mSelectImagePath
                .remove(activity.mImagePathList.get(removeTag).getPath());

        activity.mLinearLayout.removeView(v);
        activity.mGridAdapter.notifyDataSetChanged();
        //更新选择数量信息
        activity.mTextView.setText(activity.getString(R.string.multi_picture_selected_text,
                activity.selectedCount, activity.MAX_SELECTED_PIC_COUNT - activity.selectedCount));
        // The text above gets the count and the remaining room, for example 3 and 6 with a maximum
        // of 9. Complete stays enabled only while the count is above 0.
        activity.mCompleteBtn.setEnabled(activity.selectedCount > 0);
    }
}
