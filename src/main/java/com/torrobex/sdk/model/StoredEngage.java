/*
 * Holds a stored engagement entry: an id, a package name, and start and end values kept as longs.
 * Every value is fixed by the constructor and only read after that.
 */
package com.torrobex.sdk.model;

public class StoredEngage {
    int mID = 0;
    String mPackageName = null;
    long mStart = 0;
    long mEnd = 0;

    public StoredEngage(int id, String packageName, long start, long end) {
        mID = id;
        mPackageName = packageName;
        mStart = start;
        mEnd = end;
    }

    public int getID() {
        return mID;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public long getStart() {
        return mStart;
    }

    public long getEnd() {
        return mEnd;
    }

}
