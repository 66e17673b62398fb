/*
 * Handles choosing a share range from the grid. It closes the grid, shows the keyboard again and
 * records the chosen position in both the activity and the adapter.
 */
package unnamed;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.taobao.hupan.R;
import com.taobao.hupan.activity.CheckFriendsActivity;
import com.taobao.hupan.activity.ShareActivity;

public class ShareRangeItemClickListener implements AdapterView.OnItemClickListener {

	final ShareActivity activity;

	public ShareRangeItemClickListener(ShareActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		activity.gridViewLayout.setVisibility(View.GONE);
		activity.shareRangeView.setBackgroundResource(R.drawable.share_publish_select_down_bg);
		activity.mExpressionBtn.setBackgroundResource(R.drawable.btn_record_expression_style);
		activity.mImm.showSoftInput(activity.mEditText, 0);
		activity.type_range = position;
		activity.adapter.setType_range(activity.type_range);
		// Positions 0 and 2 take effect at once, updating the done button, the range label and the
		// remembered previous range.
		switch (activity.type_range) {
		case 0:
			activity.mBtnDone.setText(activity.getString(R.string.publish_text_share));
			activity.pre_type_range = activity.type_range;
			activity.shareRangeText.setText(activity.getString(R.string.share_to_all_text));
			activity.adapter.notifyDataSetChanged();
			break;
		case 1:
			// Position 1 restores the previous range in the activity, hides the keyboard again and
			// starts friend selection for a result with request code 3. The adapter keeps position
			// 1.
			activity.type_range = activity.pre_type_range;
			activity.mImm.hideSoftInputFromWindow(activity.mEditText.getWindowToken(), 0);
			Intent checkFriendsIntent = new Intent(activity.mContext, CheckFriendsActivity.class);
			activity.startActivityForResult(checkFriendsIntent, 3);
			break;
		case 2:
			activity.mBtnDone.setText(activity.getString(R.string.publish_text_record));
			activity.pre_type_range = activity.type_range;
			activity.shareRangeText.setText(activity.getString(R.string.share_to_self_text));
			activity.adapter.notifyDataSetChanged();
			break;
		default:
			break;
		}

	}

}
