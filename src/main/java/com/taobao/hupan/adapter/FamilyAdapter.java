/*
 * Shows a single row that offers to open a family or lover feature, choosing the button and
 * description strings by type, with 1 giving the family strings and any other value the lover
 * strings. Clicking the button logs a stats event for type 1 or 2 and starts a FamilyInfoTask with
 * the type as its request parameter.
 */
package com.taobao.hupan.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.obrilia.android.core.AZusBaseAdapter;
import com.taobao.hupan.R;
import com.taobao.hupan.logtrack.HupanUserLogTrack;

import unnamed.RequestParams;
import unnamed.FamilyInfoTask;
import unnamed.FamilyViewHolder;

public class FamilyAdapter extends AZusBaseAdapter implements View.OnClickListener {

    private Activity mContext;
    /**
     * Selects texts and the logged event; only 1 and 2 log anything on click.
     */
    private int type;

    public FamilyAdapter(Activity context, int type) {
        mContext = context;
        this.type = type;
    }

    @Override
    public int getCount() {
        // Exactly one row; getItem and getItemId return null and 0 for it.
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
    public View getMyView(int position, View convertView, ViewGroup parent) {
        FamilyViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new FamilyViewHolder(this);
            convertView = View.inflate(mContext, R.layout.family_item, null);
            viewHolder.actionButton = (Button) convertView.findViewById(R.id.family_open_btn);
            viewHolder.nameText = (TextView) convertView.findViewById(R.id.family_des_text);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (FamilyViewHolder) convertView.getTag();
        }

        if (type == 1) {
            viewHolder.actionButton.setText(mContext.getString(R.string.family_open_btn));
            viewHolder.nameText.setText(mContext.getString(R.string.family_open));
        } else {
            viewHolder.actionButton.setText(mContext.getString(R.string.lover_open_btn));
            viewHolder.nameText.setText(mContext.getString(R.string.lover_open));
        }
        // The listener is set on every bind, so a recycled row's button still reaches onClick.
        viewHolder.actionButton.setOnClickListener(this);

        return convertView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.family_open_btn: {
            if (type == 1) {
                HupanUserLogTrack.recordEvent(mContext.getString(R.string.LogStat_OpenBtn_Family), mContext);
            } else if (type == 2) {
                HupanUserLogTrack.recordEvent(mContext.getString(R.string.LogStat_OpenBtn_Lover), mContext);
            }
            // A new task is created and run on each click, so repeated clicks start separate
            // requests.
            RequestParams params = new RequestParams();
            params.put("type", type);
            FamilyInfoTask familyInfoTask = new FamilyInfoTask(this, mContext);
            familyInfoTask.execute(params);
            break;
        }
        default:
            break;
        }
    }
}
