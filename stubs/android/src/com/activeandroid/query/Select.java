// Stand-in for ActiveAndroid (an Android ORM): start of a SELECT query, as in
// new Select().distinct().from(Type.class).where("name = ?", name).execute(); not the real library.
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Select {

    private boolean distinct;

    public Select() {
    }

    /** Makes the query SELECT DISTINCT. */
    public Select distinct() {
        distinct = true;
        return this;
    }

    public From from(Class<? extends Model> table) {
        return new From(table, distinct);
    }
}
