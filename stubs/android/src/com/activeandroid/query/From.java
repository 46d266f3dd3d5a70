// Stand-in for ActiveAndroid (an Android ORM): the table and WHERE part of a SELECT query, run
// against SQLite with bound parameters; not the real library.
package com.activeandroid.query;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.activeandroid.Model;
import com.activeandroid.internal.Database;
import com.activeandroid.internal.TableInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class From {

    private final Class<? extends Model> type;
    private final boolean distinct;
    private final Where where = new Where();

    From(Class<? extends Model> type, boolean distinct) {
        if (type == null) {
            throw new IllegalArgumentException("table class == null");
        }
        this.type = type;
        this.distinct = distinct;
    }

    /**
     * Adds a condition; '?' placeholders take {@code args} as bound values. Several calls are
     * joined with AND.
     */
    public From where(String clause, Object... args) {
        where.add(clause, args);
        return this;
    }

    /** True when at least one row matches. */
    public boolean exists() {
        SQLiteDatabase db = Database.forTable(type);
        String table = TableInfo.quote(Database.tableInfo(type).getTableName());
        String sql = "SELECT EXISTS(SELECT 1 FROM " + table + where.sql() + ")";
        try (SQLiteStatement statement = db.compileStatement(sql)) {
            TableInfo.bindAll(statement, where.args());
            return statement.simpleQueryForLong() != 0;
        }
    }

    /** Runs the query; each row becomes a new record with its columns set. */
    public <T extends Model> List<T> execute() {
        SQLiteDatabase db = Database.forTable(type);
        TableInfo info = Database.tableInfo(type);
        String table = TableInfo.quote(info.getTableName());
        String sql = "SELECT " + (distinct ? "DISTINCT " : "") + "* FROM " + table + where.sql();
        final Object[] args = where.args();
        List<T> result = new ArrayList<>();
        try (Cursor cursor = db.rawQueryWithFactory((database, driver, editTable, query) -> {
            TableInfo.bindAll(query, args);
            return new SQLiteCursor(driver, editTable, query);
        }, sql, null, info.getTableName())) {
            while (cursor.moveToNext()) {
                result.add(info.<T>fromCursor(cursor));
            }
        }
        return result;
    }

    /** WHERE clauses joined with AND, and their arguments in order. */
    static final class Where {
        private final StringBuilder clauses = new StringBuilder();
        private final List<Object> args = new ArrayList<>();

        void add(String clause, Object[] clauseArgs) {
            if (clause == null || clause.trim().isEmpty()) {
                throw new IllegalArgumentException("empty where clause");
            }
            if (clauses.length() > 0) {
                clauses.append(" AND ");
            }
            clauses.append('(').append(clause).append(')');
            if (clauseArgs != null) {
                args.addAll(Arrays.asList(clauseArgs));
            }
        }

        String sql() {
            return clauses.length() == 0 ? "" : " WHERE " + clauses;
        }

        Object[] args() {
            return args.toArray();
        }
    }
}
