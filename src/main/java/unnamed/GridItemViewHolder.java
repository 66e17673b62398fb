/*
 * Pairs a grid cell's image and label with its GridItemAdapter. Only the public constructor can be
 * called from outside, and it ignores its tag argument.
 */
package unnamed;

import android.widget.ImageView;
import android.widget.TextView;

import com.taobao.hupan.adapter.GridItemAdapter;

public class GridItemViewHolder
{
    public ImageView image;
    public TextView label;
    final GridItemAdapter adapter;

    private GridItemViewHolder(GridItemAdapter adapter)
    {
        this.adapter = adapter;
    }

    public GridItemViewHolder(GridItemAdapter adapter, GridItemHolderTag tag)
    {
        this(adapter);
    }

}
