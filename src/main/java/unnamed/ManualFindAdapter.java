/*
 * List adapter over the activity's mUserInfoList that also handles clicks on each row's add
 * button. getView shows each user's avatar and name. It shows the add button only for users who
 * are neither friends nor the current user, and stores the row position in the button's tag. A
 * click copies that position into the activity's mPosition and sends an add-friend form through
 * ManualFindAddFriendCallback with that user's id.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrilia.android.image.ImageViewEx;
import com.taobao.hupan.R;
import com.taobao.hupan.activity.ManualFindActivity;
import com.taobao.hupan.core.HupanApplication;
import com.taobao.hupan.logtrack.HupanUserLogTrack;
import com.taobao.hupan.model.User;

public class ManualFindAdapter extends BaseAdapter implements android.view.View.OnClickListener {


    final ManualFindActivity activity;
    private Context context;

    public ManualFindAdapter(final ManualFindActivity manualfindactivity, final Context context) {
        super();
        activity = manualfindactivity;
        this.context = context;
    }

    public int getCount() {
        return activity.mUserInfoList.size();
    }

    public Object getItem(int i) {
        return activity.mUserInfoList.get(i);
    }

    public long getItemId(int i) {
        // The user id doubles as the row id, so two entries for the same user share an id.
        return activity.mUserInfoList.get(i).getUserId();
    }

    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        ManualFindViewHolder holder = null;
        // A new row is inflated and gets a fresh ManualFindViewHolder stored as its tag. A
        // recycled row takes its holder back from the tag and skips inflate and findViewById.
        if(convertView == null)
        {
            convertView = View.inflate(context, R.layout.manual_find_item, null);
            holder = new ManualFindViewHolder(activity);
            holder.photo = (ImageViewEx)convertView.findViewById(R.id.item_avatar);
            holder.nameView = (TextView)convertView.findViewById(R.id.item_name);
            holder.avatar = (ImageView)convertView.findViewById(R.id.item_add);
            convertView.setTag(holder);
        } else
        {
            holder = (ManualFindViewHolder)convertView.getTag();
        }
        User user = activity.mUserInfoList.get(position);
        // A null list entry leaves the recycled row's earlier contents in place.
        if(user != null)
        {
            String avatar = user.getAvatar();
            holder.photo.loadImage(avatar, HupanApplication.getInstance().getDefaultAvatarBmp());
            holder.nameView.setText(user.getUserName());
            if(!user.isFriend() && user.getUserId() != activity.mMyUserid)
            {
                holder.avatar.setVisibility(View.VISIBLE);
                // The position tag is set again on every bind, because a recycled button moves
                // between rows; onClick reads it back to find the user.
                holder.avatar.setTag(Integer.valueOf(position));
                holder.avatar.setOnClickListener(this);
            } else
            {
                // Hiding the button here matters for recycled rows, which may still show it from
                // an earlier user.
                holder.avatar.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    public void onClick(View view) {
        switch(view.getId())
        {
            case R.id.item_add: {
                // mPosition is stored so ManualFindAddFriendCallback can mark this row as a friend.
                activity.mPosition = ((Integer)view.getTag()).intValue();
                User user = activity.mUserInfoList.get(activity.mPosition);
                long l;
                if(user != null)
                {
                    String addFriString = context.getString(R.string.LogStat_AddFriBtn);
                    HupanUserLogTrack.recordEvent(addFriString, context);
                    l = user.getUserId();
                    String s1 = "0";
                    // The request body is the fixed JSON text {"data":{"type":0}}; the target user
                    // id goes to the callback instead.
                    StringBuilder stringbuilder = (new StringBuilder()).append("{\"data\":{\"type\":").append(s1).append("}}");
                    RequestParams requestparams = new RequestParams();
                    requestparams.put("data", stringbuilder.toString());
                    requestparams.put("PUT", "");
                    ManualFindAddFriendCallback addfriendcallback3 = new ManualFindAddFriendCallback(activity, context, l);
                    addfriendcallback3.sendForm(requestparams);
                }
            }
        default:
            break;


        }
    }
}
