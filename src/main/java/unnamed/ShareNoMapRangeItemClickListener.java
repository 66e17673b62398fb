/*
 * Handles taps in the share-range grid of ShareNoMapActivity: it closes the grid, restores the
 * range button and expression button backgrounds, brings the keyboard back, then updates the
 * range, the done button's label and the range text. pre_type_range and type_range together let a
 * cancelled friend pick fall back to the last confirmed choice.
 */
package unnamed;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.taobao.hupan.R;
import com.taobao.hupan.activity.CheckFriendsActivity;
import com.taobao.hupan.activity.ShareNoMapActivity;

/**
 * Applies the share range tapped in the grid. Item 0 shares with everyone, item 2 records for
 * oneself, and item 1 opens the friend picker.
 */
public class ShareNoMapRangeItemClickListener implements AdapterView.OnItemClickListener {
    final ShareNoMapActivity activity;
    
    public ShareNoMapRangeItemClickListener(ShareNoMapActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Every tap closes the grid and returns to text input before the range is handled.
        activity.gridViewLayout.setVisibility(View.GONE);
        activity.shareRangeView.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.share_publish_select_down_bg));
        activity.mExpressionBtn.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.btn_record_expression_style));
        // The keyboard shown here is hidden again in case 1, before the friend picker opens.
        activity.mImm.showSoftInput(activity.mEditText, 0);
        // The range reaches the adapter before the switch, so the grid marks the tapped item even
        // for case 1.
        activity.type_range = position;
        activity.adapter.setType_range(activity.type_range);
        switch (activity.type_range) {
        case 1:
            // choosing friends opens a separate screen; the previous range stays until it returns
            activity.type_range = activity.pre_type_range;
            activity.mImm.hideSoftInputFromWindow(activity.mEditText.getWindowToken(), 0);
            Intent intent = new Intent(activity.mContext, CheckFriendsActivity.class);
            // Request code 3 identifies the friend picker's result when it returns.
            activity.startActivityForResult(intent, 3);
            break;
        case 0:
            activity.mBtnDone.setText(activity.getString(R.string.publish_text_share));
            // pre_type_range remembers the last confirmed range, which case 1 falls back to.
            activity.pre_type_range = activity.type_range;
            activity.shareRangeText.setText(activity.getString(R.string.share_to_all_text));
            activity.adapter.notifyDataSetChanged();
            break;
        case 2:
            activity.mBtnDone.setText(activity.getString(R.string.publish_text_record));
            activity.pre_type_range = activity.type_range;
            activity.shareRangeText.setText(activity.getString(R.string.share_to_self_text));
            activity.adapter.notifyDataSetChanged();
            break;
        // Any other position leaves type_range at that position but changes neither
        // pre_type_range, the labels nor the grid.
        default:
            break;
        }
    }
}
