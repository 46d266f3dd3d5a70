// Stand-in for ActiveAndroid (an Android ORM): the table and WHERE part of a DELETE query, run
// against SQLite with bound parameters; not the real library.
package com.activeandroid.query;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.activeandroid.Model;
import com.activeandroid.internal.Database;
import com.activeandroid.internal.TableInfo;

public final class DeleteFrom {

    private final Class<? extends Model> type;
    private final From.Where where = new From.Where();

    DeleteFrom(Class<? extends Model> type) {
        if (type == null) {
            throw new IllegalArgumentException("table class == null");
        }
        this.type = type;
    }

    /** Adds a condition with bound '?' arguments; several calls are joined with AND. */
    public DeleteFrom where(String clause, Object... args) {
        where.add(clause, args);
        return this;
    }

    /** Deletes the matching rows (all rows without a where) and returns how many went. */
    public int execute() {
        SQLiteDatabase db = Database.forTable(type);
        String table = TableInfo.quote(Database.tableInfo(type).getTableName());
        try (SQLiteStatement statement = db.compileStatement("DELETE FROM " + table + where.sql())) {
            TableInfo.bindAll(statement, where.args());
            return statement.executeUpdateDelete();
        }
    }
}
