/*
 * Bundles a family row's name text and action button with its FamilyAdapter. Both view fields
 * start null.
 */
package unnamed;

import android.widget.Button;
import android.widget.TextView;

import com.taobao.hupan.adapter.FamilyAdapter;

public class FamilyViewHolder
{
    public TextView nameText;
    public Button actionButton;

    public FamilyViewHolder(FamilyAdapter adapter)
    {
        this.adapter = adapter;
    }

    final FamilyAdapter adapter;
}
