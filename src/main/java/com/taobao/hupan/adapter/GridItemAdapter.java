/*
 * Provides a grid of exactly three share-range choices, each built once in init as a map holding
 * an icon resource, a label and a type code of 0, 1 or 2. getMyView draws the icon and label, then
 * highlights the cell whose type code equals type_range and gives every other cell no background.
 * Grid position and type code line up, so the id returned by getItemId is also the cell's type
 * code.
 */
package com.taobao.hupan.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrilia.android.core.AZusBaseAdapter;
import com.taobao.hupan.R;

import java.util.ArrayList;
import java.util.HashMap;

import unnamed.GridItemViewHolder;

public class GridItemAdapter extends AZusBaseAdapter {
	
	private Context mContext;
    
    /**
     * Each map holds the keys ItemImage (Integer drawable id), ItemText (String) and ItemType
     * (Integer code). getMyView casts the values back to these types.
     */
    private ArrayList<HashMap<String, Object>> gridList;

    /**
     * This starts at 0, so the first cell is highlighted until setType_range is called.
     */
    private int type_range;

    public GridItemAdapter(Context context) {
        this.mContext = context;
	    // init calls getString on mContext, so the context has to be assigned before it runs.
	    init();
    }
    
    private void init() {
	    
	    gridList = new ArrayList<HashMap<String,Object>>();
	    
        HashMap<String, Object> map0 = new HashMap<String, Object>();
        map0.put("ItemImage", R.drawable.share_to_all_icon);
        map0.put("ItemText", mContext.getString(R.string.share_to_all_text));
        map0.put("ItemType", 0);
        gridList.add(map0);
        
        HashMap<String, Object> map1 = new HashMap<String, Object>();
        map1.put("ItemImage", R.drawable.share_to_specify_icon);
        map1.put("ItemText", mContext.getString(R.string.share_to_specify_text));
        map1.put("ItemType", 1);
        gridList.add(map1);
        
        HashMap<String, Object> map2 = new HashMap<String, Object>();
        map2.put("ItemImage", R.drawable.share_to_self_icon);
        map2.put("ItemText", mContext.getString(R.string.share_to_self_text));
        map2.put("ItemType", 2);
        gridList.add(map2);
        
    }

    @Override
    public int getCount() {
        return gridList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getMyView(int position, View v, ViewGroup vg) {
    	GridItemViewHolder holder = null;
        if (v == null) {
            holder = new GridItemViewHolder(this, null);
            v = View.inflate(mContext, R.layout.share_range_item, null);
            holder.image = (ImageView) v.findViewById(R.id.item_image);
            holder.label = (TextView) v.findViewById(R.id.item_text);
            v.setTag(holder);
        } else {
            holder = (GridItemViewHolder) v.getTag();
        }

        HashMap<String, Object> itemHashMap = gridList.get(position);
        holder.image.setImageResource(((Integer) itemHashMap.get("ItemImage")).intValue());
        holder.label.setText((String) itemHashMap.get("ItemText"));
        // The type code is placed on the image tag and read back for the comparison. For example,
        // with type_range 1 only the second cell gets the selected background.
        holder.image.setTag(itemHashMap.get("ItemType"));
        int itemTag = ((Integer) holder.image.getTag()).intValue();
        if (itemTag == type_range) {
            v.setBackgroundResource(R.drawable.share_range_selected);
        } else {
        	//清除背景，未选中项保持透明
            v.setBackgroundDrawable(null);
        }
        return v;
    }
    
    /**
     * The new selection appears only once the cells are bound again.
     */
    public void setType_range(int type_range){
    	this.type_range = type_range;
    }

}
