/*
 * Supplies the single row of TAHomePageActivity's list that shows a common-friends count and an
 * add-friend button. CommonFriendsRequest sets the count and setButtonState picks the button's
 * look; callers then call notifyDataSetChanged to redraw. Clicking the button sends an
 * AddFriendRequest as a form with a JSON body of type 0.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.taobao.hupan.R;
import com.taobao.hupan.activity.TAHomePageActivity;
import com.taobao.hupan.logtrack.HupanUserLogTrack;

public class NoFriendAdapter extends BaseAdapter implements View.OnClickListener {

    final TAHomePageActivity mActivity;

    /**
     * -1 means the count is not known yet, which hides the text; 0 and above are shown.
     */
    private int mCommonFriendsNum = -1;
    /**
     * State 1 gives the disabled waiting look; 2 and any other value give an enabled add button.
     * The field starts at 1, so the button stays disabled until another state is set.
     */
    private int mButtonState = 1;

    public NoFriendAdapter(TAHomePageActivity activity) {
        mActivity = activity;
    }

    public void setCommonFriendsNum(int num) {
        mCommonFriendsNum = num;
    }

    public void setButtonState(int state) {
        mButtonState = state;
    }

    @Override
    public int getCount() {
        // There is always exactly one row. getItem and getItemId return fixed values because the
        // row has no backing data item.
        return 1;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NoFriendViewHolder tag;
        // The row is inflated only when no recycled view is given. Its button and text are cached
        // in a holder stored as the view's tag, so reuse skips the findViewById calls.
        if (convertView == null) {
            tag = new NoFriendViewHolder(this);
            convertView = View.inflate(mActivity.mContext, R.layout.home_page_no_friend_item, null);
            tag.mAddButton = (Button) convertView.findViewById(R.id.ta_home_add_friend);
            tag.mNumText = (TextView) convertView.findViewById(R.id.personal_friend_num);
            convertView.setTag(tag);
        } else {
            tag = (NoFriendViewHolder) convertView.getTag();
        }
        
        tag.mAddButton.setOnClickListener(this);
        if (mCommonFriendsNum >= 0) {
            tag.mNumText.setVisibility(View.VISIBLE);
            tag.mNumText.setText(mActivity.getString(R.string.share_friends_with_me, String.valueOf(mCommonFriendsNum)));
        } else {
            tag.mNumText.setVisibility(View.GONE);
        }

        switch (mButtonState) {
        case 2:
            tag.mAddButton.setText(mActivity.getString(R.string.add_new_friends));
            tag.mAddButton.setBackgroundResource(R.drawable.btn_personal_add_friend);
            tag.mAddButton.setTextColor(mActivity.getResources().getColor(R.color.black));
            tag.mAddButton.setEnabled(true);
            break;
        case 1:
            tag.mAddButton.setText(mActivity.getString(R.string.wait_reply));
            tag.mAddButton.setBackgroundResource(R.drawable.btn_personal_waiting);
            tag.mAddButton.setTextColor(mActivity.getResources().getColor(R.color.aaaaaa_color));
            tag.mAddButton.setEnabled(false);
            break;
        default:
            tag.mAddButton.setText(mActivity.getString(R.string.add_new_friends));
            tag.mAddButton.setBackgroundResource(R.drawable.btn_personal_add_friend);
            tag.mAddButton.setTextColor(mActivity.getResources().getColor(R.color.black));
            tag.mAddButton.setEnabled(true);
            break;
        }
        return convertView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.ta_home_add_friend:
            HupanUserLogTrack.recordEvent(mActivity.mContext.getString(R.string.LogStat_AddFriBtn), mActivity.mContext);

            StringBuilder sb = new StringBuilder();
            // Builds {"data":{"type":0}} by hand and sends it as the form field data, together
            // with an empty PUT field.
            sb.append("{\"data\":{").append("\"type\":");
            sb.append(0).append("}}");
            RequestParams params = new RequestParams();
            params.put("data", sb.toString());
            params.put("PUT", "");
            new AddFriendRequest(mActivity, mActivity.mContext).sendForm(params);
            break;
        }
    }
}
