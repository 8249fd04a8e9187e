/*
 * Reads and writes ClipListModel rows through an ORMLite Dao on the shared DatabaseHelper
 * connection. getActive returns non-recycled clips, newest first. saveClip writes changes to an
 * existing row. A SQLException is printed and turned into null or false.
 */
package app.data;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;

public class ClipListDao {
    public Dao<ClipListModel, Integer> dao = null;

    public ClipListDao(Context context) {
        try {
            // dao starts as null, so each ClipListDao creates its own Dao here.
            if (dao == null) {
                DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
                dao = DaoManager.createDao(databaseHelper.getConnectionSource(), ClipListModel.class);
            }
        } catch (SQLException exception) {
            exception.printStackTrace();
        }
    }

    public ArrayList<ClipListModel> getActive() {
        try {
            QueryBuilder<ClipListModel, Integer> qb = dao.queryBuilder();        //获取数据库操作
            // false sorts by createDate descending, so the newest clip comes first.
            qb.orderBy("createDate", false);
            Where<ClipListModel, Integer> where = qb.where();                        //where语句
            where.eq("recycle", false);

            ArrayList<ClipListModel> items = (ArrayList<ClipListModel>) where.query();        //最后查询
            return items;

        } catch (SQLException exception) {
            exception.printStackTrace();

            // null means the query failed, which is not the same as no active clips.
            return null;
        }
    }

    /**
     * saveClip calls update, so it only changes a row whose uuid already exists and never inserts
     * one; true only means that no SQLException was thrown.
     */
    public boolean saveClip(ClipListModel model) {
        try {
            dao.update(model);
            return true;
        } catch (SQLException exception) {
            exception.printStackTrace();

            return false;
        }
    }
}
