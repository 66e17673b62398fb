/*
 * Click callback given the adapter view, the clicked item's view, its position and its row id.
 */
package unnamed;

import android.view.View;

import com.obrilia.android.ui.internal.HP_AdapterView;

/**
 * 项目被单击时的回调
 */
public interface ItemClickListener {
    void onItemClick(HP_AdapterView<?> parent,
            View view,
            int position,
            long id);
}
