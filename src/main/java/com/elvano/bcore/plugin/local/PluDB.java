/*
 * Stores FileInfo records in a database through DbUtils. The shared instance uses database
 * "bcore_plu_mod" at version 2. init must run before any other call: until then update returns
 * false and both queries return null. update copies the id of an existing row with the same name
 * before saveOrUpdate, so saving a module again replaces its row rather than adding one. Database
 * errors are printed and reported as false or null.
 */
package com.elvano.bcore.plugin.local;

import android.content.Context;

import com.elvano.android.framework.DbUtils;
import com.elvano.android.framework.db.sqlite.Selector;
import com.elvano.android.framework.exception.DbException;
import com.elvano.bcore.plugin.model.FileInfo;

import java.util.List;

public class PluDB {

    private DbUtils mDb;
    private String mName;
    private int mVersion;

    private PluDB() {
        this("bcore_plu_mod", 2);
    }

    private static class InstanceImpl {
        private static final PluDB mInstance = new PluDB();
    }

    public static final PluDB getDefault() {
        return InstanceImpl.mInstance;
    }

    public PluDB(String name, int version) {
        mName = name;
        mVersion = version;
    }

    public void init(Context context) {
        // Only the first call creates the handle; later calls keep it even when given another
        // context.
        if (mDb == null) {
            mDb = DbUtils.create(context, mName, mVersion, null);
        }
    }

    public boolean update(FileInfo info) {
        if (mDb == null) {
            return false;
        }
        try {
            // The lookup is by name only, so a new version of a module overwrites the previous
            // version's record.
            FileInfo find = mDb.findFirst(Selector.from(FileInfo.class).where("name", "=", info.getName()));
            if (find != null) {
                info.setId(find.getId());
            }
            mDb.saveOrUpdate(info);
            return true;
        } catch (DbException e) {
            e.printStackTrace();
        }
        return false;
    }

    public FileInfo queryFromName(String name) {
        if (mDb == null) {
            return null;
        }
        try {
            return mDb.findFirst(Selector.from(FileInfo.class).where("name", "=", name));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    public List<FileInfo> queryAll() {
        if (mDb == null) {
            return null;
        }
        try {
            return mDb.findAll(FileInfo.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }
}
