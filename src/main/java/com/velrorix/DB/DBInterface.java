/*
 * Wraps one SQLiteOpenHelper for velrorix.db, version 1, through a single shared instance. It
 * holds three tables: info keyed by target id, nodes grouped by entityType and kept in insert
 * order, and bookmark keyed by story id. init must run before any other method, because db() uses
 * the helper it creates. Single rows are upserted with REPLACE on the primary key, while a type's
 * channel list is swapped whole inside a transaction.
 */
package com.velrorix.DB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.velrorix.DB.entity.InfoConEntity;
import com.velrorix.DB.entity.NodesEntity;
import com.velrorix.DB.entity.StoryBookMarkEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The app's SQLite database: the conversation targets' info, the theater's shown channels and
 * the reader's bookmarks. init(Context) opens it; the base screens and the login manager do that.
 */
public class DBInterface {
    private static final DBInterface instance = new DBInterface();
    private SQLiteOpenHelper helper;
    private Context app;

    public static DBInterface instance() {
        return instance;
    }

    /**
     * Every component of one app shares the same application context, so only the first call
     * builds the helper and later calls return at once.
     */
    public synchronized void init(Context context) {
        if (app == context.getApplicationContext()) return;
        app = context.getApplicationContext();
        // SQLiteOpenHelper runs onCreate only when the database file has no tables yet, so the
        // three tables are created once per install.
        helper = new SQLiteOpenHelper(app, "velrorix.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE info (id TEXT PRIMARY KEY, name TEXT, relation TEXT)");
                db.execSQL("CREATE TABLE nodes (id TEXT, name TEXT, entityType TEXT)");
                db.execSQL("CREATE TABLE bookmark (storyId TEXT PRIMARY KEY, markItem TEXT, totalCount TEXT, fromMsgId TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    private SQLiteDatabase db() {
        // The helper keeps the opened database, so repeated calls here reuse one connection.
        return helper.getWritableDatabase();
    }

    /** The info of one target, or of all of them when id is null, keyed by target id. */
    public HashMap<String, InfoConEntity> getInfo(String id) {
        HashMap<String, InfoConEntity> map = new HashMap<>();
        // A null id selects every row. A given id matches at most one row, because id is the
        // primary key.
        Cursor c = id == null ? db().rawQuery("SELECT id, name, relation FROM info", null)
                : db().rawQuery("SELECT id, name, relation FROM info WHERE id = ?", new String[]{id});
        while (c.moveToNext()) {
            InfoConEntity e = new InfoConEntity();
            e.id = c.getString(0);
            e.name = c.getString(1);
            e.relation = c.getString(2);
            map.put(e.id, e);
        }
        c.close();
        return map;
    }

    public void batchInsertOrUpdateInfoConEntity(InfoConEntity info) {
        ContentValues v = new ContentValues();
        v.put("id", info.id);
        v.put("name", info.name);
        v.put("relation", info.relation);
        // On an existing id, REPLACE deletes the old row and inserts this one, so a null name or
        // relation overwrites the stored value.
        db().insertWithOnConflict("info", null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void deleteInfoConEntity(String id) {
        db().delete("info", "id = ?", new String[]{id});
    }

    /** The shown channels of a type, in the stored order. */
    public List<NodesEntity> loadAllNodesEntityByEntityType(String entityType) {
        List<NodesEntity> list = new ArrayList<>();
        // Ordering by rowid returns the channels in the order replaceNodesEntityByEntityType
        // inserted them, which is the order of its list.
        Cursor c = db().rawQuery("SELECT id, name FROM nodes WHERE entityType = ? ORDER BY rowid", new String[]{entityType});
        while (c.moveToNext()) list.add(new NodesEntity(c.getString(0), c.getString(1)));
        c.close();
        return list;
    }

    public void replaceNodesEntityByEntityType(String entityType, List<NodesEntity> nodes) {
        SQLiteDatabase db = db();
        db.beginTransaction();
        // The delete and the inserts commit together at endTransaction, so the stored list for the
        // type matches the given list exactly, including when it is empty.
        db.delete("nodes", "entityType = ?", new String[]{entityType});
        for (NodesEntity node : nodes) {
            ContentValues v = new ContentValues();
            v.put("id", node.getId());
            v.put("name", node.getName());
            v.put("entityType", entityType);
            db.insert("nodes", null, v);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    public StoryBookMarkEntity getStoryBookMarkEntityById(String storyId) {
        Cursor c = db().rawQuery("SELECT markItem, totalCount, fromMsgId FROM bookmark WHERE storyId = ?", new String[]{storyId});
        StoryBookMarkEntity mark = null;
        // storyId is the primary key, so there is at most one row; with none the method returns
        // null.
        if (c.moveToNext()) {
            mark = new StoryBookMarkEntity();
            mark.setStoryId(storyId);
            mark.setMarkItem(c.getString(0));
            mark.setTotalCount(c.getString(1));
            mark.setFromMsgId(c.getString(2));
        }
        c.close();
        return mark;
    }

    public void batchInsertOrUpdateStoryBookMarkEntity(StoryBookMarkEntity mark) {
        ContentValues v = new ContentValues();
        v.put("storyId", mark.getStoryId());
        v.put("markItem", mark.getMarkItem());
        v.put("totalCount", mark.getTotalCount());
        v.put("fromMsgId", mark.getFromMsgId());
        // REPLACE keeps one bookmark per story, and a new save overwrites every column of the old
        // one.
        db().insertWithOnConflict("bookmark", null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
