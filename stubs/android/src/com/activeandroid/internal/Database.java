// Stand-in for ActiveAndroid (an Android ORM): internal holder of the SQLite database and of the
// tables already made for each model class; not the real library and not part of its API.
package com.activeandroid.internal;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.activeandroid.Model;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** Internal plumbing shared by Model and the query builders. */
public final class Database {

    public static final String DATABASE_NAME = "Application.db";
    private static final int DATABASE_VERSION = 1;

    private static Context appContext;
    private static SQLiteOpenHelper helper;
    private static final Set<String> readyTables = new HashSet<>();
    private static final Map<Class<?>, TableInfo> tableInfos = new HashMap<>();

    private Database() {
    }

    public static synchronized void initialize(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context == null");
        }
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (helper != null && appContext == app) {
            return;
        }
        if (helper != null) {
            helper.close();
        }
        appContext = app;
        readyTables.clear();
        helper = new SQLiteOpenHelper(app, DATABASE_NAME, null, DATABASE_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // Tables are made on first use of each model class.
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /** The table description of a model class (cached). */
    public static synchronized TableInfo tableInfo(Class<? extends Model> type) {
        TableInfo info = tableInfos.get(type);
        if (info == null) {
            info = new TableInfo(type);
            tableInfos.put(type, info);
        }
        return info;
    }

    /**
     * The open database, with the table of {@code type} present: made with
     * CREATE TABLE IF NOT EXISTS, and given any column that a field added since.
     */
    public static synchronized SQLiteDatabase forTable(Class<? extends Model> type) {
        if (helper == null) {
            throw new IllegalStateException(
                    "ActiveAndroid.initialize(Context) must be called before using a Model or a query");
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        TableInfo info = tableInfo(type);
        if (!readyTables.contains(info.getTableName())) {
            db.execSQL(info.createTableSql());
            Set<String> present = new HashSet<>();
            try (Cursor c = db.rawQuery("PRAGMA table_info(" + TableInfo.quote(info.getTableName()) + ")", null)) {
                int nameIndex = c.getColumnIndexOrThrow("name");
                while (c.moveToNext()) {
                    present.add(c.getString(nameIndex).toLowerCase(java.util.Locale.ROOT));
                }
            }
            for (TableInfo.ColumnInfo column : info.getColumns()) {
                if (!present.contains(column.name.toLowerCase(java.util.Locale.ROOT))) {
                    db.execSQL("ALTER TABLE " + TableInfo.quote(info.getTableName()) + " ADD COLUMN "
                            + TableInfo.quote(column.name) + " " + column.sqlType);
                }
            }
            readyTables.add(info.getTableName());
        }
        return db;
    }
}
