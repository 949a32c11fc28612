/*
 * Keeps event records, each a data string and a timestamp, in the t_events table through a lazily
 * created singleton over MpgDbHelper. insert adds a row, queryEvents returns the twenty rows with
 * the lowest ids, and deleteEvents removes rows by the ids of the entities it is given, such as
 * those queryEvents returned. The three public methods are synchronized on the one instance. Each
 * opens the database and closes it before returning, so no connection is held between calls.
 */
package com.meta.android.mpg.mix.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.meta.android.mpg.mix.db.MpgDbHelper;
import com.meta.android.mpg.mix.util3.AppContext;
import com.meta.android.mpg.mix.util3.AppLog;
import com.meta.android.mpg.shared.data.model.EventDataEntity;

import java.util.ArrayList;
import java.util.List;

public class EventDatabase {

    /**
     * Created on the first getInstance call, using the application context from AppContext.
     */
    private static EventDatabase instance;
    private MpgDbHelper dbHelper;

    private EventDatabase(Context context) {

        dbHelper = new MpgDbHelper(context);
    }

    public static EventDatabase getInstance() {

        if (instance == null) {
            instance = new EventDatabase(AppContext.getContext());
        }

        return instance;
    }

    /**
     * 读取事件数据
     */
    private List<EventDataEntity> readEvents(Cursor cursor) {

        // Returns an empty list for a null cursor; otherwise it walks every remaining row and maps
        // _id, data and timestamp into entities in cursor order.
        List<EventDataEntity> evetnDatas = new ArrayList<>();

        if (cursor != null) {

            while (cursor.moveToNext()) {

                int eventId = cursor.getInt(cursor.getColumnIndex("_id"));
                String data = cursor.getString(cursor.getColumnIndex("data"));
                long timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
                evetnDatas.add(new EventDataEntity(eventId, data, timestamp));
            }
        }

        return evetnDatas;
    }

    /**
     * 同步添加一条事件数据
     */
    public synchronized long insert(String data, long timestamp) {

        SQLiteDatabase db = null;
        // Stays 0 when the database is unavailable or an exception is caught;
        // SQLiteDatabase.insert itself yields -1 on failure.
        long newRowId = 0;

        try {

            db = dbHelper.getWritableDatabase();

            // 创建一个ContentValues,添加数据
            ContentValues values = new ContentValues();
            values.put("data", data);
            values.put("timestamp", timestamp);

            if (db != null) {

                // 添加数据
                newRowId = db.insert("t_events", null, values);
                AppLog.d("insert db ===" + newRowId);
            }
        } catch (Exception e) {
            AppLog.e(e);

        } finally {
            if (db != null) {
                db.close();
            }
        }

        // 返回新插入行的 id
        return newRowId;
    }

    /**
     * 同步查询最早的 20 条事件数据
     */
    public synchronized List<EventDataEntity> queryEvents() {

        SQLiteDatabase db = null;
        List<EventDataEntity> eventDatas = new ArrayList<>();
        Cursor cursor = null;

        try {

            db = dbHelper.getReadableDatabase();
            // Builds SELECT * FROM t_events ORDER BY _id ASC LIMIT 20, so the lowest ids, the
            // earliest inserted, come first.
            final String SQL = String.format(
                    "SELECT * FROM %s ORDER BY %s ASC LIMIT %s", "t_events", "_id", 20);
            if (db != null) {
                cursor = db.rawQuery(SQL, null);
                eventDatas = readEvents(cursor);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }

            if (db != null) {
                db.close();
            }
        }
        // On any caught exception, the empty list created above is returned.
        return eventDatas;
    }

    /**
     * 阻塞，在一个事务中批量删除
     */
    public synchronized boolean deleteEvents(List<EventDataEntity> eventDatas) {

        long startDeleteTime = System.currentTimeMillis();
        SQLiteDatabase db = null;
        int count = 0;
        final String SQL = String.format("DELETE FROM %s WHERE %s = ? ", "t_events",
                "_id");
        try {
            db = dbHelper.getWritableDatabase();
            if (db != null) {
                db.beginTransaction();
                // One compiled statement is rebound for each id, and the transaction commits all
                // deletes together; if any step throws, endTransaction in finally rolls them back
                // and the exception reaches the caller.
                SQLiteStatement statement = db.compileStatement(SQL);
                // The list must not be null; an empty list deletes nothing and returns false.
                for (EventDataEntity eventData : eventDatas) {
                    statement.bindLong(1, eventData.getEventId());
                    count += statement.executeUpdateDelete();
                }

                db.setTransactionSuccessful();
            }

        } finally {
            if (db != null) {
                db.endTransaction();
                db.close();
            }
        }

        long endDeleteTime = System.currentTimeMillis();
        AppLog.i("批量删除数据,执行了" + (endDeleteTime - startDeleteTime) + "ms,删除-" + count);
        // True when at least one row was removed; for example, ids that are already deleted give a
        // count of 0 and return false.
        return count > 0;
    }

}
