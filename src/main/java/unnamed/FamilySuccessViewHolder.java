/*
 * Bundles a family-success row's title, subtitle and OK and cancel buttons with its adapter. The
 * view fields start null until assigned.
 */
package unnamed;

import android.widget.Button;
import android.widget.TextView;

import com.taobao.hupan.adapter.FamilySuccessAdapter;

public class FamilySuccessViewHolder
{
    public TextView titleText;
    public TextView subtitleText;
    public Button okButton;
    public Button cancelButton;

    public FamilySuccessViewHolder(FamilySuccessAdapter adapter)
    {
        this.adapter = adapter;
    }

    final FamilySuccessAdapter adapter;

}
