/*
 * Feeds MutiImageMenu's menuList to a list view and reads every count, item and id live from that
 * list, so the list and the adapter have to be kept in step by the activity. getMyView reuses
 * rows. It asks the activity's setImage to load each album's thumbnail, and it uses the
 * thumbnail's tag to skip a reload when the row already shows that picture.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrilia.android.core.AZusBaseAdapter;
import com.taobao.hupan.R;
import com.taobao.hupan.activity.MutiImageMenu;

/**
 * Rows of MutiImageMenu's album list: the newest picture's thumbnail, the folder name and the
 * picture count. An item's id is its bucket id, which the menu's click hands on.
 */
public class AlbumMenuAdapter extends AZusBaseAdapter {

    final MutiImageMenu activity;

    public AlbumMenuAdapter(MutiImageMenu activity) {
        super();
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return activity.menuList.size();
    }

    @Override
    public Object getItem(int position) {
        return activity.menuList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return activity.menuList.get(position).bucketId;
    }

    @Override
    public View getMyView(int position, View convertView, ViewGroup parent) {
        // A recycled row keeps its inflated layout and its thumbnail tag, so only a new row is
        // inflated.
        if (convertView == null) {
            convertView = View.inflate(activity, R.layout.multi_picture_menu_item, null);
        }
        AlbumMenuItem item = activity.menuList.get(position);
        ImageView thumbnail = (ImageView) convertView.findViewById(R.id.menu_item_image);
        // The tag holds the imageId the thumbnail was last asked to show, boxed as a Long by
        // setTag.
        Object tag = thumbnail.getTag();
        // The row is reloaded only when it shows another album's picture.
        if (tag == null || (Long) tag != item.imageId) {
            thumbnail.setTag(item.imageId);
            // The loading picture replaces the old album's image until setImage delivers the new
            // one, so a reused row does not keep showing the previous album.
            thumbnail.setImageResource(R.drawable.multi_picture_icon_loding);
            activity.setImage(item.imageId, thumbnail);
        }
        ((TextView) convertView.findViewById(R.id.menu_item_name)).setText(item.folderName);
        ((TextView) convertView.findViewById(R.id.menu_item_count)).setText(String.valueOf(item.count));
        return convertView;
    }
}
