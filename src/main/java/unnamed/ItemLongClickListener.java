/*
 * Long-press counterpart of ItemClickListener, with the same arguments and a boolean result.
 */
package unnamed;

import android.view.View;

import com.obrilia.android.ui.internal.HP_AdapterView;

/**
 * 项目被长按时的回调
 */
public interface ItemLongClickListener {
	boolean onItemLongClick(HP_AdapterView<?> adapterView,
			View view, int position, long id);
}
