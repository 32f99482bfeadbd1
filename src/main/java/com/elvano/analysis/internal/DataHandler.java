/*
 * Singleton that stores pending events in one SQLite table. init picks the database file by
 * region. save inserts an event and writes the row id back into it, query returns the oldest rows,
 * and deleteUpTo removes rows through a given id. Every method is synchronized on the instance, so
 * the ReportHandler timer thread's reads and deletes never interleave with saves from other
 * threads. init must run first, or save drops events and query returns an empty list.
 */
package com.elvano.analysis.internal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elvano.analysis.AnalysisLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：事件的本地存储（SQLite），上报成功后由 ReportHandler 删除
 */
public class DataHandler {

    private static final String TAG = "DataHandler";
    private static final String TABLE = "event";
    private SQLiteOpenHelper helper;

    private static final DataHandler mInstance = new DataHandler();

    public static DataHandler getInstance() {
        return mInstance;
    }

    /**
     * 国内、海外各用一个数据库
     */
    public synchronized void init(Context context, boolean isForeign) {
        // The file is opened lazily on the first getWritableDatabase or getReadableDatabase call,
        // and onCreate builds the table only then. Calling init again replaces the helper.
        helper = new SQLiteOpenHelper(context, isForeign ? "analysis_foreign.db" : "analysis.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // AUTOINCREMENT keeps ids strictly increasing and never reused, which the "id <=
                // ?" delete relies on so it never removes a newer row.
                db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, event_id TEXT,"
                        + " event_label TEXT, description TEXT, stack TEXT, extra TEXT, time INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public synchronized void save(InternalInfo info) {
        if (helper == null) {
            AnalysisLog.w(TAG, "save before init, dropped");
            return;
        }
        ContentValues values = new ContentValues();
        values.put("event_id", info.getEventId());
        values.put("event_label", info.getEventLabel());
        values.put("description", info.getDescription());
        values.put("stack", info.getStack());
        values.put("extra", info.getExtra());
        values.put("time", info.getTime());
        try {
            // insert returns the new row id, or -1 on failure. That value goes into info either
            // way.
            info.setId(helper.getWritableDatabase().insert(TABLE, null, values));
        } catch (Exception e) {
            AnalysisLog.e(TAG, "save failed: " + e);
        }
    }

    /** 最早保存的 limit 条事件 */
    synchronized List<InternalInfo> query(int limit) {
        List<InternalInfo> list = new ArrayList<>();
        if (helper == null) {
            return list;
        }
        // Orders by id ascending and applies the limit. Example: with 120 rows and limit 50, the
        // rows with the 50 smallest ids come back. Null columns read back as null strings.
        try (Cursor cursor = helper.getReadableDatabase().query(TABLE, null, null, null, null, null, "id",
                String.valueOf(limit))) {
            while (cursor.moveToNext()) {
                InternalInfo info = new InternalInfo();
                info.setId(cursor.getLong(cursor.getColumnIndexOrThrow("id")));
                info.setEventId(cursor.getString(cursor.getColumnIndexOrThrow("event_id")));
                info.setEventLabel(cursor.getString(cursor.getColumnIndexOrThrow("event_label")));
                info.setDescription(cursor.getString(cursor.getColumnIndexOrThrow("description")));
                info.setStack(cursor.getString(cursor.getColumnIndexOrThrow("stack")));
                info.setExtra(cursor.getString(cursor.getColumnIndexOrThrow("extra")));
                info.setTime(cursor.getLong(cursor.getColumnIndexOrThrow("time")));
                list.add(info);
            }
        } catch (Exception e) {
            AnalysisLog.e(TAG, "query failed: " + e);
        }
        return list;
    }

    /** 删除 id 不大于 lastId 的事件（已上报） */
    synchronized void deleteUpTo(long lastId) {
        try {
            // Before init the helper is null, and the resulting exception is caught and only
            // logged here.
            helper.getWritableDatabase().delete(TABLE, "id <= ?", new String[]{String.valueOf(lastId)});
        } catch (Exception e) {
            AnalysisLog.e(TAG, "delete failed: " + e);
        }
    }
}
