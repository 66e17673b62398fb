/*
 * Provides a persistence layer for model classes over an SQLite database. Writes are either queued
 * to a background handler thread or run on the caller's thread, and reads always run on the
 * caller's thread. Each write is encoded as a Message: its what code selects insert (1), update
 * (2), replace (3) or delete (4), and its data Bundle carries the table name and where clause. A
 * per-thread MessageListState lets callers group writes between beginTransaction and
 * endTransaction, which submits them as one message (what 100) or, if a sync write marked the
 * state pending, applies them at once through batchTransaction. After writes, dataChange posts
 * table notices and full-table reloads for in-memory models to the main-looper handler. Most
 * methods return early while no database exists, so initDataBase comes first and recycle tears
 * everything down.
 */
package com.obrilia.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import unnamed.CacheChangeNotifier;
import unnamed.LogUtils;
import unnamed.MessageListState;
import unnamed.TableChangeNotifier;

/**
 * Passed to DataBaseHandler as its listener in initDataBase; its own dataChange is also called
 * directly by batchTransaction and the sync writers after they write.
 */
public class DatabaseManager implements IDataListener
{
    /* database */
    private AppBaseDatabase hupanAppDatabase = null;

    /* hand and it's thread used to handle the insert delete and update data */
    private DataBaseHandler handler = null;

    /* instance */
    private static DatabaseManager databaseManager;

    /**
     * Cache from model class to the column used as the key for key-based updates, filled lazily by
     * getUniqueColumn.
     */
    private Map<Class<?>, String> uniqueMap = null;

    /**
     * Model classes kept in memory, each with the adapter that receives a full reload of its table
     * whenever dataChange sees that table.
     */
    private Map<Class<?>, IDataCacheChangeAdapter> tableCacheAdapter = null;

    /**
     * Table name to the listeners notified by doTableChangeNotify, kept in registration order.
     */
    public Map<String, ArrayList<IDataListener>> tableChangeListener = null;

    /**
     * Holds each thread's transaction state; because it is an instance field, state is per thread
     * and per manager.
     */
    private ThreadLocal<MessageListState> mTls = new ThreadLocal<MessageListState>();

    /**
     * Main-looper handler through which dataChange posts its notifiers; stays null if initDataBase
     * got no context.
     */
    private Handler mHandler = null;

    /**
     * Hashtable gives per-call locking on the registries and rejects null keys and values, so
     * storing a null adapter throws.
     */
    private DatabaseManager()
    {
        uniqueMap = new Hashtable<Class<?>, String>();
        tableCacheAdapter = new Hashtable<Class<?>, IDataCacheChangeAdapter>();
        tableChangeListener = new Hashtable<String, ArrayList<IDataListener>>();
    }

    /**
     * Creates a manager independent of the shared one; it still needs its own initDataBase call.
     */
    public static DatabaseManager newInstance()
    {
        return new DatabaseManager();
    }

    /**
     * Lazily creates the shared manager on first call and returns the same object until recycle
     * clears it.
     */
    public static DatabaseManager getInstance()
    {
        if (databaseManager == null)
        {
            databaseManager = new DatabaseManager();
        }
        return databaseManager;
    }

    /**
     * Catching Throwable as well means a failing close still clears the field, so a later
     * initDataBase opens a fresh database object.
     */
    private void closeDB()
    {
        if (hupanAppDatabase != null)
        {
            try
            {
                hupanAppDatabase.close();
            } catch (Exception e)
            {
                e.printStackTrace();
            } catch (Throwable e)
            {
                e.printStackTrace();
            }
            hupanAppDatabase = null;
        }
    }

    /**
     * The database object is reused if already set, but every call starts a new dbOption
     * HandlerThread and replaces the handler reference with a new DataBaseHandler.
     */
    public void initDataBase(Context context, String databaseName, int databaseVersion, List<Class<?>> modelList)
    {
        if (context != null)
        {
            // Notifications from dataChange go through this handler, so without a context they
            // cannot be delivered.
            mHandler = new Handler(context.getMainLooper());
        }

        if (hupanAppDatabase == null)
        {
            hupanAppDatabase = AppBaseDatabase.newInstance(context, databaseName, null, databaseVersion, modelList);
        }

        HandlerThread handlerThread = new HandlerThread("dbOption");
        handlerThread.start();
        handler = new DataBaseHandler(hupanAppDatabase, handlerThread.getLooper(), this);
    }

    /**
     * Unlike the other async writers, delete carries the where arguments in message.obj rather
     * than in the bundle.
     */
    public synchronized void delete(Class<?> pModle, String whereClause, String[] whereArgs)
    {
        if (pModle == null || hupanAppDatabase == null) {
            return;
        }

        String tabelName = DatabaseUtil.getTableName(pModle);
        Message message = new Message();
        message.what = 4;
        message.obj = whereArgs;

        Bundle bundle = new Bundle();
        bundle.putString("table", tabelName);
        bundle.putString("whereClause", whereClause);
        message.setData(bundle);
        // Outside a transaction the message goes straight to the background thread; inside one it
        // is appended to this thread's list and only runs at endTransaction.
        if (isWithinTransaction() == false) {
            handler.sendMessage(message);
        } else {
            mTls.get().getMessages().add(message);
        }
    }

    /**
     * Starts or restarts this thread's transaction. Every call installs a new empty list, which is
     * why the bulk sync methods call it only when isWithinTransaction is false.
     */
    public void beginTransaction()
    {
        MessageListState state = mTls.get();

        if (state == null) {
            state = new MessageListState(this);
            mTls.set(state);
        }

        long tid = Thread.currentThread().getId();

        // An active state stamped with another thread id means an earlier transaction was never
        // ended; its queued messages are discarded by rollBack before the state is reused.
        if (state.isActive() == true && tid != state.getStamp()) {
            LogUtils.logError("DataBase", "App forget endTransaction within threadId=" + state.getStamp());
            rollBack();
        }

        state.setStamp(tid);
        state.setMessages(new ArrayList<Message>());
        state.setActive(true);
    }

    /**
     * Discards queued messages without running them and marks the state inactive; a stamp of -1
     * means no owning thread. It expects beginTransaction to have run on this thread, since it
     * uses the state from mTls.get() directly.
     */
    public void rollBack()
    {
        if (mTls == null) {
            return;
        }
        MessageListState state = mTls.get();
        state.getMessages().clear();
        state.setMessages(null);
        state.setActive(false);
        state.setStamp(-1);
    }

    /**
     * True only when this thread has a state and it is active; threads that never called
     * beginTransaction get false.
     */
    private boolean isWithinTransaction()
    {
        boolean result;
        if (mTls == null) {
            result = false;
        } else {
            MessageListState state = mTls.get();
            result = (state == null ? false : state.isActive());
        }

        return result;
    }

    /**
     * Detaches the queued list before dispatching, so writes issued afterwards are not added to
     * it. An empty list only resets the state; otherwise all messages are wrapped into one message
     * with what 100 and handed over together.
     */
    public void endTransaction()
    {
        MessageListState state = mTls.get();

        if (state == null || state.isActive() == false) {
            return;
        }

        ArrayList<Message> messages = state.getMessages();
        state.setMessages(null);

        if (messages.size() == 0) {
            state.setActive(false);
            // 莫忘撤销标记位
            state.setStamp(-1);
            return;
        }

        Message msg = new Message();
        msg.what = 100;
        msg.obj = messages;

        // pending is set by the sync writers when they queue inside a transaction; the batch then
        // runs here on the caller's thread, so their rows are written by the time endTransaction
        // returns.
        if (state.isPending() == false) {
            // 没有读写锁纷争, 正常的消息递交
            handler.sendMessage(msg);
        } else {
            try {
                // 有读写锁的状态, 所有的数据库操作就不在DatabaseHandler线程中执行
                batchTransaction(msg);
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        // Reached even when batchTransaction threw, because its exceptions are caught above, so
        // the state never stays active after a failed batch.
        state.setStamp(-1);
        state.setActive(false);
    }

    /**
     * Applies every queued message inside one SQLite transaction, so a failure in any step commits
     * none of them; the exception then propagates to endTransaction's catch.
     */
    @SuppressWarnings("unchecked")
    private void batchTransaction(Message msg)
    {
        SQLiteDatabase db = hupanAppDatabase.getWritableDatabase();
        if (db == null) {
            return;
        }

        // A set so each table touched by the batch is notified once: three inserts into one table
        // and a delete from another yield two dataChange calls.
        HashSet<String> tabables = new HashSet<String>();

        db.beginTransaction();
        try {
            ArrayList<Message> msgList = (ArrayList<Message>)msg.obj;

            for (Message item : msgList) {
                Bundle bundle = item.getData();

                if (bundle != null) {
                    String tabelName = bundle.getString("table");

                    if (tabelName != null) {
                        tabables.add(tabelName);
                    }
                }

                // 1 insert, 2 update, 3 replace, 4 delete
                switch (item.what) {
                    // Codes other than these four fall through the switch and are skipped without
                    // error.
                    case 1:
                        DatabaseUtil.insertNoTx(item, db);
                        break;
                    case 4:
                        DatabaseUtil.deleteNoTx(item, db);
                        break;
                    case 3:
                        DatabaseUtil.replaceNoTx(item, db);
                        break;
                    case 2:
                        DatabaseUtil.updateNoTx(item, db);
                        break;
                }
            }

            // 数据通知表活动
            Iterator<String> iter = tabables.iterator();

            // Notifications are issued on this thread while the SQLite transaction is still open,
            // before it is marked successful.
            while (iter != null && iter.hasNext()) {
                String tabelName = iter.next();
                dataChange(tabelName);
            }

            // Marked successful only after every step and notification, so any earlier exception
            // makes endTransaction in finally roll the whole batch back.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * New column values travel in message.obj, the where clause and args in the bundle; a null
     * where clause is passed on as is.
     */
    public synchronized void update(Class<?> pModle, ContentValues pValues, String pWhereClause, String[] pWhereArgs)
    {
        if (hupanAppDatabase == null || pModle == null || pValues == null)
        {
            return;
        }

        Message message = new Message();
        String tabelName = DatabaseUtil.getTableName(pModle);
        message.what = 2;
        message.obj = pValues;

        Bundle bundle = new Bundle();
        bundle.putString("table", tabelName);
        bundle.putString("whereClause", pWhereClause);
        bundle.putStringArray("whereArgs", pWhereArgs);
        message.setData(bundle);
        if (isWithinTransaction() == false) {
            handler.sendMessage(message);
        } else {
            mTls.get().getMessages().add(message);
        }
    }

    /**
     * Key-based update: with key column id and pValues holding id=7 it sends clause "id = ?" with
     * args {"7"}. If no key column is found, nothing is sent.
     */
    public synchronized void update(Class<?> pModle, ContentValues pValues)
    {
        if (pModle == null || pValues == null) {
            return;
        }
        String uniqueCol = getUniqueColumn(pModle);
        if (!TextUtils.isEmpty(uniqueCol)) {
            update(pModle, pValues, uniqueCol + " = ?", new String[] { pValues.getAsString(uniqueCol) });
        }
    }

    /**
     * Sends all rows in one message: obj holds the ContentValues array and whereArgs is a parallel
     * array holding each row's key value, under one shared clause.
     */
    public synchronized void update(Class<?> pModle, ContentValues[] pValues)
    {
        if (hupanAppDatabase == null || pModle == null || pValues == null || pValues.length <= 0)
        {
            return;
        }

        Message message = new Message();
        String tabelName = DatabaseUtil.getTableName(pModle);

        message.what = 2;
        message.obj = pValues;

        Bundle bundle = new Bundle();
        String uniqueCol = getUniqueColumn(pModle);

        // The message and bundle built above are simply dropped when the model has no key column.
        if (TextUtils.isEmpty(uniqueCol)) {
            return;
        }

        String whereClause = uniqueCol + " = ?";
        String[] whereArgs = new String[pValues.length];

        // Null rows keep a null argument at the same index, so values and arguments stay aligned
        // by position.
        for (int i = 0; i < pValues.length; i++) {
            if (pValues[i] != null) {
                whereArgs[i] = pValues[i].getAsString(uniqueCol);
            }
        }

        bundle.putString("table", tabelName);
        bundle.putString("whereClause", whereClause);
        bundle.putStringArray("whereArgs", whereArgs);
        message.setData(bundle);
        if (isWithinTransaction() == false) {
            handler.sendMessage(message);
        } else {
            mTls.get().getMessages().add(message);
        }
    }

    /**
     * Null list elements become null slots in the array passed on; the model class itself is
     * checked by the array overload.
     */
    public synchronized <T extends IContentValues<T>> void update(Class<T> pModle, List<T> pContentValue)
    {
        if (hupanAppDatabase == null || pContentValue == null || pContentValue.size() <= 0)
        {
            return;
        }

        ContentValues[] tempValues = new ContentValues[pContentValue.size()];
        for (int i = 0; i < tempValues.length; i++)
        {
            T icv = pContentValue.get(i);
            if (icv != null)
            {
                tempValues[i] = icv.getContentValues();
            }
        }
        update(pModle, tempValues);
    }

    /**
     * Only the table name goes in the bundle; the row itself is message.obj.
     */
    public synchronized void insert(Class<?> pModle, ContentValues pValues)
    {
        if (hupanAppDatabase == null || pModle == null || pValues == null)
        {
            return;
        }

        Message message = new Message();
        String tabelName = DatabaseUtil.getTableName(pModle);
        message.what = 1;
        message.obj = pValues;

        Bundle bundle = new Bundle();
        bundle.putString("table", tabelName);
        message.setData(bundle);

        if (isWithinTransaction() == false) {
            handler.sendMessage(message);
        } else {
            mTls.get().getMessages().add(message);
        }
    }

    /**
     * All rows travel in one message as an array; null elements are not filtered here.
     */
    public synchronized void insert(Class<?> pModle, ContentValues[] pValues)
    {
        if (hupanAppDatabase == null || pModle == null || pValues == null || pValues.length <= 0)
        {
            return;
        }

        Message message = new Message();
        String tabelName = DatabaseUtil.getTableName(pModle);
        message.what = 1;
        message.obj = pValues;

        Bundle bundle = new Bundle();
        bundle.putString("table", tabelName);
        message.setData(bundle);
        if (isWithinTransaction() == false) {
            handler.sendMessage(message);
        } else {
            mTls.get().getMessages().add(message);
        }
    }

    /**
     * Converts each model to ContentValues in list order, leaving null slots for null elements,
     * then sends them as one insert message.
     */
    public synchronized <T extends IContentValues<T>> void insert(Class<T> pModle, List<T> pContentValue)
    {
        if (hupanAppDatabase == null || pContentValue == null)
        {
            return;
        }

        int len = pContentValue.size();
        if (len <= 0)
        {
            return;
        }

        ContentValues[] tempValues = new ContentValues[len];
        for (int i = 0; i < len; i++)
        {
            T icv = pContentValue.get(i);
            if (icv != null)
            {
                tempValues[i] = icv.getContentValues();
            }
        }
        insert(pModle, tempValues);
    }

    /**
     * Uses code 3; inside a batch, code 3 is applied with DatabaseUtil.replaceNoTx.
     */
    public synchronized void replace(Class<?> pModle, ContentValues pValues)
    {
        if (hupanAppDatabase == null || pModle == null || pValues == null)
        {
            return;
        }

        Message message = new Message();
        String tabelName = DatabaseUtil.getTableName(pModle);
        message.what = 3;
        message.obj = pValues;

        Bundle bundle = new Bundle();
        bundle.putString("table", tabelName);
        message.setData(bundle);
        if (isWithinTransaction() == false) {
            handler.sendMessage(message);
        } else {
            mTls.get().getMessages().add(message);
        }
    }

    /**
     * Only the model and values are checked here; this overload and the list overload below do not
     * look at whether the database exists.
     */
    public synchronized void replace(Class<?> pModle, ContentValues[] pValues)
    {
        if (pModle == null || pValues == null || pValues.length <= 0)
        {
            return;
        }

        Message message = new Message();
        String tabelName = DatabaseUtil.getTableName(pModle);
        message.what = 3;
        message.obj = pValues;

        Bundle bundle = new Bundle();
        bundle.putString("table", tabelName);
        message.setData(bundle);

        if (isWithinTransaction() == false) {
            handler.sendMessage(message);
        } else {
            mTls.get().getMessages().add(message);
        }
    }

    /**
     * Converts the list the same way as the insert list overload and sends one replace message for
     * all rows.
     */
    public synchronized <T extends IContentValues<T>> void replace(Class<T> pModle, List<T> pContentValue)
    {
        if (pContentValue == null)
        {
            return;
        }

        int len = pContentValue.size();
        if (len <= 0)
        {
            return;
        }

        ContentValues[] tempValues = new ContentValues[len];
        for (int i = 0; i < len; i++)
        {
            T icv = pContentValue.get(i);
            if (icv != null)
            {
                tempValues[i] = icv.getContentValues();
            }
        }
        replace(pModle, tempValues);
    }

    /**
     * Shorthand with all columns and no grouping, ordering or limit; like the full form it returns
     * null, not an empty list, when nothing matches.
     */
    public synchronized <T extends IContentValues<T>> List<T> select(Class<T> pModle, String pSelection, String[] pSelectionArgs)
    {
        return select(pModle, null, pSelection, pSelectionArgs, null, null, null, null);
    }

    /**
     * Counts rows by running the whole query and reading the cursor's count, so every clause
     * applies, limit included: limit "10" caps the count at 10. Returns 0 when the model has no
     * table name or no database is open.
     */
    public synchronized <T extends IContentValues<T>> int selectCount(Class<T> pModle,
            String[] columns,
            String pSelection,
            String[] pSelectionArgs,
            String pGroupBy,
            String pHaving,
            String pOrderBy,
            String limit)
    {
        String tabelName = DatabaseUtil.getTableName(pModle);
        int cnt = 0;
        if (TextUtils.isEmpty(tabelName)) {
            return cnt;
        }

        if (hupanAppDatabase == null) {
            return cnt;
        }

        SQLiteDatabase db = hupanAppDatabase.getReadableDatabase();
        if (db != null)
        {
            Cursor cursor = db.query(tabelName, columns, pSelection, pSelectionArgs, pGroupBy, pHaving, pOrderBy, limit);
            cnt = cursor.getCount();
            cursor.close();
        }
        return cnt;
    }

    /**
     * Runs on the caller's thread against the readable database, so writes still queued on the
     * handler thread or in an open transaction are not visible yet. Returns null for no table
     * name, no database, no rows, or a model class that cannot be instantiated.
     */
    public synchronized <T extends IContentValues<T>> List<T> select(Class<T> pModle,
            String[] columns,
            String pSelection,
            String[] pSelectionArgs,
            String pGroupBy,
            String pHaving,
            String pOrderBy,
            String limit)
    {
        String tabelName = DatabaseUtil.getTableName(pModle);
        if (TextUtils.isEmpty(tabelName))
        {
            return null;
        }

        if (hupanAppDatabase == null)
        {
            return null;
        }

        List<T> contentValueList = null;
        SQLiteDatabase db = hupanAppDatabase.getReadableDatabase();
        int cnt = 0;
        Cursor cursor = null;
        if (db != null)
        {
            cursor = db.query(tabelName, columns, pSelection, pSelectionArgs, pGroupBy, pHaving, pOrderBy, limit);
            cnt = cursor.getCount();
        }
        if (cnt > 0)
        {
            T t = null;
            try
            {
                // A throwaway instance made through the public no-argument constructor acts as the
                // row factory; getModels then builds one model per cursor row.
                t = pModle.newInstance();
            } catch (IllegalAccessException e)
            {
                e.printStackTrace();
            } catch (InstantiationException e)
            {
                e.printStackTrace();
            }
            if (t != null && cursor != null)
            {
                contentValueList = new ArrayList<T>();
                while (cursor.moveToNext())
                {
                    T cv = t.getModels(cursor);
                    contentValueList.add(cv);
                }
            }
        }
        if (cursor != null)
        {
            cursor.close();
        }
        return contentValueList;
    }

    /**
     * Same query as select but converts only the first row, so pOrderBy decides which row is
     * returned; null when the query yields no rows.
     */
    public synchronized <T extends IContentValues<T>> T selectSingle(Class<T> pModle,
            String[] columns,
            String pSelection,
            String[] pSelectionArgs,
            String pGroupBy,
            String pHaving,
            String pOrderBy,
            String limit)
    {
        String tabelName = DatabaseUtil.getTableName(pModle);
        if (TextUtils.isEmpty(tabelName))
        {
            return null;
        }

        if (hupanAppDatabase == null)
        {
            return null;
        }

        T cv = null;
        SQLiteDatabase db = hupanAppDatabase.getReadableDatabase();
        int cnt = 0;
        Cursor cursor = null;
        if (db != null)
        {
            cursor = db.query(tabelName, columns, pSelection, pSelectionArgs, pGroupBy, pHaving, pOrderBy, limit);
            cnt = cursor.getCount();
        }
        if (cnt > 0)
        {
            T t = null;
            try
            {
                t = pModle.newInstance();
            } catch (IllegalAccessException e)
            {
                e.printStackTrace();
            } catch (InstantiationException e)
            {
                e.printStackTrace();
            }
            if (t != null)
            {
                // Positions on the first row, because the query leaves the cursor before its first
                // row.
                cursor.moveToFirst();
                cv = t.getModels(cursor);
            }
        }
        if (cursor != null)
        {
            cursor.close();
        }
        return cv;
    }

    /**
     * Resolves the key column for key-based updates and caches it per model. It takes the first
     * field marked unique in the field map's iteration order; if none is unique, it falls back to
     * the first field seen with a non-null annotation. HashMap iteration order is unspecified, so
     * with several candidates the choice follows that order. Returns null when no fields are
     * found, which callers treat as having no key.
     */
    private String getUniqueColumn(Class<?> pModle)
    {
        String uniqueCol = uniqueMap.get(pModle);
        if (TextUtils.isEmpty(uniqueCol))
        {
            String firstUniqueCol = "";
            HashMap<DatabaseField, String> fieldMap = DatabaseUtil.getDatabaseFields(pModle);
            if (fieldMap != null && fieldMap.size() > 0)
            {
                Iterator<Map.Entry<DatabaseField, String>> iter = fieldMap.entrySet().iterator();
                if (iter != null)
                {
                    while (iter.hasNext())
                    {
                        Map.Entry<DatabaseField, String> entry = iter.next();
                        DatabaseField key = entry.getKey();
                        if (key != null)
                        {
                            if (TextUtils.isEmpty(firstUniqueCol))
                            {
                                firstUniqueCol = key.columnName();
                            }
                            if (key.unique())
                            {
                                uniqueCol = key.columnName();
                                uniqueMap.put(pModle, uniqueCol);
                                break;
                            }
                        }
                    }
                }
                // An empty result is not cached, so a model without usable fields is looked up
                // again on every call.
                if (TextUtils.isEmpty(uniqueCol) && !TextUtils.isEmpty(firstUniqueCol))
                {
                    uniqueMap.put(pModle, firstUniqueCol);
                    uniqueCol = firstUniqueCol;
                }
            }
        }
        return uniqueCol;
    }

    /**
     * Tears down in order: stop the handler and its thread, close the database, then drop the
     * registries under the instance lock. Afterwards the maps are null; of the methods here, only
     * registeTableChangeListener recreates its map.
     */
    public void recycle()
    {
        if (handler != null)
        {
            try {
                handler.recycle();
                // Quitting the looper ends the dbOption thread; messages still queued on it are
                // not processed.
                handler.getLooper().quit();
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Throwable e) {
                e.printStackTrace();
            }

            handler = null;
        }

        closeDB();

        synchronized (this)
        {
            if (uniqueMap != null)
            {
                uniqueMap.clear();
                uniqueMap = null;
            }

            if (tableCacheAdapter != null)
            {
                Iterator<Map.Entry<Class<?>, IDataCacheChangeAdapter>> iterTa = tableCacheAdapter.entrySet().iterator();
                while (iterTa != null && iterTa.hasNext())
                {
                    Map.Entry<Class<?>, IDataCacheChangeAdapter> entry = iterTa.next();
                    IDataCacheChangeAdapter adapter = entry.getValue();
                    // Each in-memory model's adapter is recycled before the map is dropped.
                    adapter.recycle();
                }
                tableCacheAdapter.clear();
                tableCacheAdapter = null;
            }

            if (tableChangeListener != null)
            {
                tableChangeListener.clear();
                tableChangeListener = null;
            }

            // Clears the shared instance whether or not it is this object.
            if (databaseManager != null)
            {
                databaseManager = null;
            }

            if (mHandler != null)
            {
                mHandler = null;
            }
        }
    }

    /**
     * Listeners are appended per table name; registering the same listener twice adds it twice,
     * and it is then notified twice.
     */
    public void registeTableChangeListener(String pTableName, IDataListener pDataListener)
    {
        if (pTableName != null && pDataListener != null)
        {
            if (tableChangeListener == null)
            {
                tableChangeListener = new Hashtable<String, ArrayList<IDataListener>>();
            }

            synchronized(tableChangeListener) {
                if (tableChangeListener.containsKey(pTableName))
                {
                    ArrayList<IDataListener> table = tableChangeListener.get(pTableName);
                    table.add(pDataListener);
                } else {
                    ArrayList<IDataListener> table = new ArrayList<IDataListener>();
                    table.add(pDataListener);
                    tableChangeListener.put(pTableName.toString(), table);
                }
            }
        }
    }

    /**
     * ArrayList.remove drops only the first matching entry, so a listener added twice needs two
     * calls; an emptied list stays in the map.
     */
    public void unregisteTableChangeListener(String pTableName, IDataListener pDataListener)
    {
        if (pTableName != null && pDataListener != null)
        {
            if (tableChangeListener != null)
            {
                synchronized(tableChangeListener) {
                    if (tableChangeListener.containsKey(pTableName))
                    {
                        ArrayList<IDataListener> table = tableChangeListener.get(pTableName);
                        table.remove(pDataListener);
                    }
                }
            }
        }
    }

    /**
     * Calls every listener for the table on the current thread while holding the map's lock, so
     * registering or unregistering from another thread waits until the loop ends.
     */
    public void doTableChangeNotify(String pTableName)
    {
        if (tableChangeListener != null)
        {
            ArrayList<IDataListener> table = tableChangeListener.get(pTableName);
            if (table != null)
            {
                synchronized(tableChangeListener) {
                    for (IDataListener item : table) {
                        item.dataChange(pTableName);
                    }
                }
            }
        }
    }

    /**
     * Scans the registered in-memory models under the instance lock and uses only the first whose
     * table name matches. It then posts a table-change notice to the main thread. If a model
     * matched, it reloads that whole table on the calling thread and posts the fresh list to the
     * model's adapter; the list is null when the table is empty.
     */
    @Override
    public void dataChange(String pTableName)
    {
        if (TextUtils.isEmpty(pTableName))
        {
            return;
        }

        IDataCacheChangeAdapter adapter = null;
        Class dataModle = null;

        synchronized(this)
        {
            Iterator<Map.Entry<Class<?>, IDataCacheChangeAdapter>> iter = tableCacheAdapter.entrySet().iterator();
            if (iter != null && !TextUtils.isEmpty(pTableName))
            {
                while (iter.hasNext())
                {
                    Map.Entry<Class<?>, IDataCacheChangeAdapter> entry = iter.next();
                    if (entry != null)
                    {
                        Class<?> entryModle = entry.getKey();
                        String tn = DatabaseUtil.getTableName(entryModle);
                        if (pTableName.equals(tn))
                        {
                            dataModle = entryModle;
                            adapter = entry.getValue();
                            break;
                        }
                    }
                }
            }
        }

        // Needs mHandler, which exists only when initDataBase was given a context.
        mHandler.post(new TableChangeNotifier(this, pTableName));

        if (dataModle != null)
        {
            // A null selection loads every row, so each change to a cached table costs a full
            // table read.
            List<?> contentValueList = select(dataModle, null, null);
            mHandler.post(new CacheChangeNotifier(this, adapter, contentValueList));
        }
    }

    /**
     * Only the first registration per model takes effect; later ones, even with a different
     * adapter, are ignored. The adapter gets the initial list on the caller's thread, an empty
     * list rather than null when the table has no rows.
     */
    public <T extends IContentValues<T>> void registerModelInMemory(Class<T> pDataModel, IDataCacheChangeAdapter pAdapter)
    {
        if (pDataModel != null && tableCacheAdapter.containsKey(pDataModel) == false)
        {
            List<T> contentValueList = select(pDataModel, null, null);

            if (contentValueList == null)
            {
                contentValueList = new ArrayList<T>();
            }

            tableCacheAdapter.put(pDataModel, pAdapter);
            pAdapter.dataChange(contentValueList);
        }
    }

    /**
     * Outside a transaction the row is written on the caller's thread in its own SQLite
     * transaction, and its row id is returned. Inside a transaction the message is queued and the
     * state is marked pending, so endTransaction runs the batch on this thread; -1 is returned
     * because no row exists yet. Any exception is printed and also yields -1.
     */
    public long syncInsert(Class<?> pModle, ContentValues pValues, boolean pDataCompareFlag)
    {
        long rid = -1;

        try {
            if (hupanAppDatabase == null || pModle == null || pValues == null) {
                return rid;
            }

            Message message = new Message();
            String tabelName = DatabaseUtil.getTableName(pModle);
            message.what = 1;
            message.obj = pValues;

            Bundle bundle = new Bundle();
            bundle.putString("table", tabelName);
            message.setData(bundle);

            if (isWithinTransaction() == false) {
                SQLiteDatabase db = hupanAppDatabase.getWritableDatabase();
                if (db == null) {
                    return rid;
                }

                db.beginTransaction();
                try {
                    rid = DatabaseUtil.insertNoTx(message, db);
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }

                // step into readLock area
                if (pDataCompareFlag) {
                    // A false pDataCompareFlag lets bulk callers skip per-row notifications and
                    // notify once at the end.
                    dataChange(tabelName);
                }
            } else {
                MessageListState state = mTls.get();
                state.setPending(true); // for read Lock;
                state.getMessages().add(message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return rid;
    }

    /**
     * Groups all rows into one transaction: if none is open, it begins one, then ends it in
     * finally and notifies once. Every row is queued with pending set, so endTransaction applies
     * them on this thread. When the caller already has a transaction open, rows are only queued.
     * Returns 0 unless input is missing or an exception escapes, which give -1.
     */
    public int syncInsert(Class<?> pModle, ContentValues[] pValues)
    {
        int ret = -1;

        try {
            if (hupanAppDatabase == null || pModle == null || pValues == null || pValues.length <= 0) {
                return ret;
            }

            boolean deferTransaction = false;
            if (isWithinTransaction() == false) {
                // 事务继承性 for insert transaction
                beginTransaction();
                deferTransaction = true;
            }

            try {
                for (ContentValues item : pValues) {
                    // Each null element is skipped by the single-row call, which returns -1 before
                    // queuing anything.
                    syncInsert(pModle, item, false);
                }
            } finally {
                if (deferTransaction) {
                    // batchTransaction has already notified this table, so this call notifies it a
                    // second time; it also runs when the loop threw.
                    endTransaction();

                    // step into readLock area
                    dataChange(DatabaseUtil.getTableName(pModle));
                }
            }

            ret = 0;
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Null elements become null slots, which the per-row call skips.
     */
    public <T extends IContentValues<T>> void syncInsert(Class<T> pModle, List<T> pContentValue)
    {
        if (hupanAppDatabase == null || pContentValue == null) {
            return;
        }

        int len = pContentValue.size();
        if (len <= 0) {
            return;
        }

        ContentValues[] tempValues = new ContentValues[len];
        for (int i = 0; i < len; i++) {
            T icv = pContentValue.get(i);
            if (icv != null) {
                tempValues[i] = icv.getContentValues();
            }
        }

        syncInsert(pModle, tempValues);
    }

    /**
     * Convenience form that notifies after the write.
     */
    public long syncInsert(Class<?> pModle, ContentValues pContentValue)
    {
        return syncInsert(pModle, pContentValue, true);
    }

    /**
     * Returns -1 when there is no database or the writable database is null, but 0 for a null
     * model or values as well as after a write or queuing. It has no catch, so exceptions from the
     * write reach the caller.
     */
    public int syncReplace(Class<?> pModle, ContentValues pValues, boolean pDataCompareFlag)
    {
        int ret = -1;
        if (hupanAppDatabase == null) {
            return ret;
        }

        if (pModle == null || pValues == null) {
            return 0;
        }

        Message message = new Message();
        String tabelName = DatabaseUtil.getTableName(pModle);
        message.what = 3;
        message.obj = pValues;

        Bundle bundle = new Bundle();
        bundle.putString("table", tabelName);
        message.setData(bundle);

        if (isWithinTransaction() == false) {
            SQLiteDatabase db = hupanAppDatabase.getWritableDatabase();
            if (db == null) {
                return ret;
            }

            db.beginTransaction();
            try {
                DatabaseUtil.replaceNoTx(message, db);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }

            // step into readLock area
            if (pDataCompareFlag) {
                dataChange(tabelName);
            }
        } else {
            // Marking pending makes endTransaction apply the batch on the caller's thread instead
            // of the handler thread.
            MessageListState state = mTls.get();
            state.setPending(true); // for readLock
            state.getMessages().add(message);
        }

        ret = 0;

        return ret;
    }

    /**
     * Same batching scheme as the array syncInsert; a null element reaches the single-row call,
     * which returns 0 without queuing anything.
     */
    public int syncReplace(Class<?> pModle, ContentValues[] pValues)
    {
        int ret = -1;

        try {
            if (pModle == null || pValues == null) {
                return -1;
            } else {
                boolean deferTransaction = false;

                if (isWithinTransaction() == false) {
                    // 事务继承性 for replace transanction
                    beginTransaction();
                    deferTransaction = true;
                }

                try {
                    for (ContentValues item : pValues) {
                        syncReplace(pModle, item, false);
                    }
                } finally {
                    if (deferTransaction) {
                        endTransaction();

                        // step into readLock area
                        dataChange(DatabaseUtil.getTableName(pModle));
                    }
                }
            }

            ret = 0;
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Converts the list to an array, leaving null slots for null elements, and passes it to the
     * array form, which opens a transaction if needed.
     */
    public synchronized <T extends IContentValues<T>> void syncReplace(Class<T> pModle, List<T> pContentValue)
    {
        if (pContentValue == null)
        {
            return;
        }

        int len = pContentValue.size();
        if (len <= 0)
        {
            return;
        }

        ContentValues[] tempValues = new ContentValues[len];
        for (int i = 0; i < len; i++)
        {
            T icv = pContentValue.get(i);
            if (icv != null)
            {
                tempValues[i] = icv.getContentValues();
            }
        }

        syncReplace(pModle, tempValues);
    }

    /**
     * Key-based update with notification; the three-argument form below shows how the key is
     * chosen.
     */
    public int syncUpdate(Class<?> pModle, ContentValues pValues) {
        return syncUpdate(pModle, pValues, true);
    }

    public int syncUpdate(Class<?> pModle, ContentValues pValues, String pWhereClause, String[] pWhereArgs)
    {
        return syncUpdate(pModle, pValues, pWhereClause, pWhereArgs, true);
    }

    /**
     * Returns -1 when there is no database or an exception occurs, and 0 for a null model or
     * values and after a write or queue. Inside a transaction it only queues and sets pending, so
     * the where clause is evaluated when the batch runs.
     */
    public int syncUpdate(Class<?> pModle, ContentValues pValues, String pWhereClause, String[] pWhereArgs, boolean pDataCompareFlag)
    {
        if (hupanAppDatabase == null) {
            return -1;
        }

        int ret = -1;

        try {
            if (pModle == null || pValues == null) {
                return 0;
            }

            Message message = new Message();
            String tabelName = DatabaseUtil.getTableName(pModle);
            message.what = 2;
            message.obj = pValues;

            Bundle bundle = new Bundle();
            bundle.putString("table", tabelName);
            bundle.putString("whereClause", pWhereClause);
            bundle.putStringArray("whereArgs", pWhereArgs);
            message.setData(bundle);

            if (isWithinTransaction() == false) {
                SQLiteDatabase db = hupanAppDatabase.getWritableDatabase();
                if (db == null) {
                    return -1;
                }
                db.beginTransaction();
                try {
                    DatabaseUtil.updateNoTx(message, db);
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }

                // step into readLock area
                if (pDataCompareFlag) {
                    dataChange(tabelName);
                }
            } else {
                MessageListState state = mTls.get();
                state.setPending(true); // for readLock
                state.getMessages().add(message);
            }

            ret = 0;
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Updates the row whose key column equals the value in pValues: for key column code holding
     * "A1", the clause is "code = ?" with args {"A1"}. Returns -1 when the model has no key
     * column; if pValues lacks that column, getAsString gives a null argument.
     */
    public int syncUpdate(Class<?> pModle, ContentValues pValues, boolean pDataCompareFlag)
    {
        if (pModle == null || pValues == null) {
            return -1;
        }

        String uniqueCol = getUniqueColumn(pModle);

        if (TextUtils.isEmpty(uniqueCol)) {
            return -1;
        }

        return syncUpdate(pModle, pValues, uniqueCol + " = ?", new String[] { pValues.getAsString(uniqueCol) }, pDataCompareFlag);
    }

    /**
     * Same batching scheme as the array syncInsert, with each row matched through its own key
     * value.
     */
    public int syncUpdate(Class<?> pModle, ContentValues[] pValues)
    {
        int ret = -1;

        try {
            if (pModle == null || pValues == null) {
                return -1;
            } else {
                boolean deferTransaction = false;
                if (isWithinTransaction() == false) {
                    // 事务继承性 for update transaction
                    beginTransaction();
                    deferTransaction = true;
                }

                try {
                    for (ContentValues item : pValues)
                    {
                        // Each row uses the key-based form with notification off; the single
                        // dataChange after endTransaction covers them all.
                        syncUpdate(pModle, item, false);
                    }
                } finally {
                    if (deferTransaction) {
                        endTransaction();

                        // step into readLock area
                        dataChange(DatabaseUtil.getTableName(pModle));
                    }
                }
            }

            ret = 0;
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Converts the list to ContentValues in order, leaving null slots for null elements, and
     * passes it to the array form.
     */
    public <T extends IContentValues<T>> void syncUpdate(Class<?> pModle, List<T> pContentValue)
    {
        if (hupanAppDatabase == null || pContentValue == null)
        {
            return;
        }

        int len = pContentValue.size();
        if (len <= 0)
        {
            return;
        }

        ContentValues[] tempValues = new ContentValues[len];
        for (int i = 0; i < len; i++)
        {
            T icv = pContentValue.get(i);
            if (icv != null)
            {
                tempValues[i] = icv.getContentValues();
            }
        }

        syncUpdate(pModle, tempValues);
    }

    /**
     * Deletes on the caller's thread when no transaction is open, carrying the where args in
     * message.obj as delete does. Inside a transaction the message is only queued and pending is
     * left as it is, so the batch runs here or on the handler thread depending on other sync calls
     * in the same transaction.
     */
    public int syncDelete(Class<?> pModle, String pWhereClause, String[] pWhereArgs)
    {
        if (pModle == null) {
            return -1;
        }

        if (hupanAppDatabase == null) {
            return -1;
        }

        int ret = -1;
        String tableName = null;

        try {
            tableName = DatabaseUtil.getTableName(pModle);
            Message message = new Message();
            message.what = 4;
            message.obj = pWhereArgs;

            Bundle bundle = new Bundle();
            bundle.putString("table", tableName);
            bundle.putString("whereClause", pWhereClause);
            message.setData(bundle);

            if (isWithinTransaction() == false) {
                SQLiteDatabase db = hupanAppDatabase.getWritableDatabase();
                if (db == null) {
                    return ret;
                }

                db.beginTransaction();
                try {
                    DatabaseUtil.deleteNoTx(message, db);
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            } else {
                // When queued, the row is removed only when the transaction ends, but the
                // dataChange call after this block still runs now.
                mTls.get().getMessages().add(message);
            }

            // step into readLock area
            dataChange(tableName);

            ret = 0;
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return ret;
    }
}
