/*
 * Runnable that hands a captured data list to a cache-change adapter, but only while the database
 * manager has a table change listener set.
 */
package unnamed;

import com.obrilia.android.database.DatabaseManager;
import com.obrilia.android.database.IDataCacheChangeAdapter;

import java.util.List;

public class CacheChangeNotifier implements Runnable {

    final DatabaseManager mManager;
    final IDataCacheChangeAdapter mAdapter;
    final List mData;

    public CacheChangeNotifier(DatabaseManager databaseManager, IDataCacheChangeAdapter alistener, List list) {
        mManager = databaseManager;
        this.mAdapter = alistener;
        this.mData = list;
    }

    @Override
    public void run() {
        // When the listener is null the adapter is never called; otherwise the listener object is
        // the lock, so dataChange runs exclusively with any other block synchronized on that same
        // object.
        if (null != mManager.tableChangeListener) {
            synchronized (mManager.tableChangeListener) {
                mAdapter.dataChange(mData);
            }
        }
    }

}
