/*
 * Carries a table name from a database write to the main looper, where DatabaseManager notifies
 * that table's listeners.
 */
package unnamed;

import com.obrilia.android.database.DatabaseManager;

/**
 * Posted to the main looper after a table was written: tells the table's IDataListeners.
 */
public class TableChangeNotifier implements Runnable {

    final DatabaseManager mManager;
    final String mTableName;

    public TableChangeNotifier(DatabaseManager databaseManager, String tableName) {
        mManager = databaseManager;
        mTableName = tableName;
    }

    @Override
    public void run() {
        // The listener is checked when the task runs, since it may be removed between posting and
        // running.
        if (null != mManager.tableChangeListener) {
            mManager.doTableChangeNotify(mTableName);
        }
    }
}
