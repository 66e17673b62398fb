/*
 * List adapter that shows the activity's mUsers list. It reads the list live on every call, so
 * changes appear after notifyDataSetChanged, and item ids are user ids. A new row is inflated and
 * its icon and name views are stored in the row's tag; recycled rows reuse those views. A null
 * user at a position leaves the recycled row's old icon and name in place.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obrilia.android.image.ImageViewEx;
import com.taobao.hupan.R;
import com.taobao.hupan.activity.ShareMembersActivity;
import com.taobao.hupan.model.User;

public class ShareMembersAdapter extends BaseAdapter {

    private LayoutInflater inflater;

    final ShareMembersActivity activity;
    
    public ShareMembersAdapter(ShareMembersActivity activity, Context context) {
        this.activity = activity;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return activity.mUsers.size();
    }

    @Override
    public Object getItem(int position) {
        return activity.mUsers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return activity.mUsers.get(position).getUserId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MemberViewHolder holder;
        if (convertView == null) {
            // Inflating with a null parent means the layout parameters of the layout's root are
            // not applied.
            convertView = inflater.inflate(R.layout.share_members_item, null);
        	
        	holder = new MemberViewHolder(this);
        	holder.icon = (ImageViewEx) convertView.findViewById(R.id.user_icon);
        	holder.name = (TextView) convertView.findViewById(R.id.user_name);
        	convertView.setTag(holder);
        }else {
        	holder = (MemberViewHolder) convertView.getTag();
        }
        
        User user = activity.mUsers.get(position);
        if (user != null) {
            String avatar = user.getAvatar();
            holder.icon.loadImage(avatar);
            holder.name.setText(user.getUserName());
        }

        return convertView;
    }
}
