/*
 * Backs a sectioned, checkable friends list in which each section is a Pair of a header name and
 * its users, and flat list positions run through the sections in order. getUser,
 * getSectionForPosition and getPositionForSection each walk the sections while summing their sizes
 * to map between a flat position and a section plus offset; getCount is the total of all sizes.
 * Row views read their checked state from the activity's mCheckMap by user id, so selection lives
 * in the activity and the adapter only displays it. The whole section list can be swapped through
 * setSectionsFor.
 */
package unnamed;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.obrilia.android.image.ImageViewEx;
import com.taobao.hupan.R;
import com.taobao.hupan.activity.CheckFriendsActivity;
import com.taobao.hupan.core.HupanApplication;
import com.taobao.hupan.model.User;
import com.taobao.hupan.widget.SosUniversalAdapter;

import java.util.List;

public class CheckFriendsAdapter extends SosUniversalAdapter {
    /**
     * Sections in display order; the list passed in is stored as is, not copied.
     */
    List<Pair<String, List<User>>> mSections;
    private LayoutInflater mInflater;
    final CheckFriendsActivity mActivity;

    public CheckFriendsAdapter(CheckFriendsActivity activity, List<Pair<String, List<User>>> data, Context context) {
        super();
        this.mActivity = activity;
        this.mInflater = LayoutInflater.from(context);
        this.mSections = data;
    }

    /**
     * Static route to the private setter; it does not call notifyDataSetChanged, so the list
     * redraws only when the caller asks for it.
     */
    public static void setSectionsFor(CheckFriendsAdapter adapter, List<Pair<String, List<User>>> sections) {
        adapter.setSections(sections);
    }

    private void setSections(List<Pair<String, List<User>>> sections) {
        this.mSections = sections;
    }

    /**
     * Keeps a running start offset per section. With section sizes [2, 3], position 3 misses
     * section 0 (3 >= 0 + 2), the offset becomes 2, and it then falls in section 1 at index 1.
     * Negative positions and positions at or past getCount match no section and return null.
     */
    public User getUser(int position) {
        int currentPosition = 0;
        for (int i = 0; i < this.mSections.size(); i++) {
            if (position < currentPosition || position >= currentPosition + this.mSections.get(i).second.size()) {
                currentPosition += this.mSections.get(i).second.size();
            } else {
                return this.mSections.get(i).second.get(position - currentPosition);
            }
        }
        return null;
    }

    @Override
    public int getCount() {
        int accumulatorCount = 0;
        for (int i = 0; i < this.mSections.size(); i++) {
            accumulatorCount += this.mSections.get(i).second.size();
        }
        return accumulatorCount;
    }

    /**
     * Builds a new array on each call; it supplies header text and, through getSections, the
     * section labels.
     */
    public String[] getSectionNames() {
        String[] names = new String[this.mSections.size()];
        for (int i = 0; i < this.mSections.size(); i++) {
            names[i] = this.mSections.get(i).first;
        }
        return names;
    }

    @Override
    public void configurePinnedHeader(View header, int position, int alpha) {
        TextView headerView = (TextView) header;
        // Expects a position inside the list; getSectionForPosition returns -1 for any other
        // position.
        headerView.setText(getSectionNames()[getSectionForPosition(position)]);
        // alpha is shifted into the top byte of the ARGB int, so the gray background and white
        // text keep their colour and only their opacity follows alpha.
        headerView.setBackgroundColor((alpha << 24) | 0xAAAAAA);
        headerView.setTextColor((alpha << 24) | 0xFFFFFF);
    }

    @Override
    protected void bindSectionHeader(View header, int position, boolean displaySectionHeader) {
        // When no header is wanted the view is set to GONE, not INVISIBLE, so it takes up no space
        // in the row.
        if (displaySectionHeader) {
            header.findViewById(R.id.alpha).setVisibility(View.VISIBLE);
            ((TextView) header.findViewById(R.id.alpha)).setText(getSectionNames()[getSectionForPosition(position)]);
        } else {
            header.findViewById(R.id.alpha).setVisibility(View.GONE);
        }
    }

    @Override
    public View getAmazingView(int position, View convertView, ViewGroup parent) {
        View v;
        FriendViewHolder holder;
        // View recycling: a new row inflates the layout and caches its child views in a
        // FriendViewHolder stored as the tag, while a recycled row reuses that holder, so every
        // field has to be rebound below.
        if (null == convertView) {
            v = mInflater.inflate(R.layout.friends_list_item, null);
            holder = new FriendViewHolder(this);
            holder.checkBox = (CheckBox) v.findViewById(R.id.multiple_checkbox);
            holder.icon = (ImageViewEx) v.findViewById(R.id.user_icon);
            holder.nameView = (TextView) v.findViewById(R.id.user_name);
            v.setTag(holder);
        } else {
            v = convertView;
            holder = (FriendViewHolder) v.getTag();
        }
        User user = getUser(position);
        // For a null user the recycled row keeps whatever it showed before.
        if (null != user) {
            Boolean val = mActivity.mCheckMap.get(user.getUserId());
            // A user with no entry in the activity's check map is shown unchecked.
            if (null == val) {
                val = false;
            }

            holder.checkBox.setChecked(val);

            String url = user.getAvatar();
            holder.icon.loadImage(url, HupanApplication.getInstance().getDefaultAvatarBmp());
            holder.nameView.setText(user.getUserName());
        }
        return v;
    }


    @Override
    public int getPositionForSection(int realSection) {
        if (realSection < 0) realSection = 0;
        if (realSection >= mSections.size()) realSection = mSections.size() - 1;
        int c = 0;
        for (int i = 0; i < mSections.size(); i++) {
            if (realSection == i) {
                return c;
            }
            c += mSections.get(i).second.size();
        }
        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        int c = 0;
        for (int i = 0; i < this.mSections.size(); i++) {
            if (position < c || position >= c + this.mSections.get(i).second.size()) {
                c += this.mSections.get(i).second.size();
            } else {
                return i;
            }
        }
        return -1;
    }

    @Override
    public Object[] getSections() {
        return getSectionNames();
    }

    @Override
    public Object getItem(int position) {
        return getUser(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    protected void onNextPageRequested(int page) {
    }
}
