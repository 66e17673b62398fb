/*
 * Bundles the views of one family-management row (layout, name text, rounded avatar, cover image)
 * with the adapter that made it. The public view fields start null until they are assigned from
 * outside.
 */
package unnamed;

import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrilia.android.image.ImageViewEx;
import com.obrilia.android.widget.RoundedCornersImage;
import com.taobao.hupan.adapter.FamilyManageAdapter;

public class FamilyManageViewHolder
{
    public RelativeLayout layout;

    public TextView nameText;

    public RoundedCornersImage avatar;

    public ImageViewEx cover;

    public FamilyManageViewHolder(FamilyManageAdapter adapter)
    {
        this.adapter = adapter;
    }

    final FamilyManageAdapter adapter;

}
