// Replacement for LiteOrm (com.litesuits.orm), which no registry serves: the where clause of a
// delete, with its values passed as SQL parameters.
package com.litesuits.orm.db.assit;

import java.util.ArrayList;
import java.util.List;

public class WhereBuilder {
    private final Class<?> mTableClass;
    private final StringBuilder mWhere = new StringBuilder();
    private final List<String> mArgs = new ArrayList<>();
    private String mNextJoin = "";

    public WhereBuilder(Class<?> tableClass) {
        mTableClass = tableClass;
    }

    /**
     * Joins the next condition to those before it with AND.
     */
    public WhereBuilder and() {
        mNextJoin = " AND ";
        return this;
    }

    public WhereBuilder equals(String column, Object value) {
        if (mWhere.length() > 0) {
            mWhere.append(mNextJoin.isEmpty() ? " AND " : mNextJoin);
        }
        mNextJoin = "";
        mWhere.append('"').append(column).append("\"=?");
        mArgs.add(String.valueOf(value));
        return this;
    }

    public Class<?> getTableClass() {
        return mTableClass;
    }

    public String createWhereString() {
        return mWhere.length() == 0 ? null : mWhere.toString();
    }

    public String[] transToStringArray() {
        return mArgs.toArray(new String[0]);
    }
}
