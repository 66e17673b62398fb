package unnamed;

import android.view.View;

/**
 * Called by RecycleBin each time a view is added to a scrap pile, after prepareScrapView.
 */
public interface ScrapListener {
	public void onMovedToScrapHeap(View view);
}
