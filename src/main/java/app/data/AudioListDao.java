/*
 * Reads and writes AudioListModel rows through an ORMLite Dao built on the shared DatabaseHelper
 * connection. The reads return either recycled or non-recycled items, newest first. The writes
 * insert or update a single model. Every method catches SQLException, prints it and reports
 * failure by returning false or null instead of throwing. If the constructor fails to create the
 * Dao, dao stays null.
 */
package app.data;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;

public class AudioListDao {
    public Dao<AudioListModel, Integer> dao = null;

    public AudioListDao(Context context) {
        try {
            // dao starts as null, so this check passes for every new object and each AudioListDao
            // builds its own Dao.
            if (dao == null) {
                DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
                dao = DaoManager.createDao(databaseHelper.getConnectionSource(), AudioListModel.class);
            }
        } catch (SQLException exception) {
            exception.printStackTrace();
        }
    }

    public boolean insertAudio(AudioListModel model) {
        try {
            // create inserts a new row keyed by the model's uuid.
            dao.create(model);
            return true;

        } catch (SQLException exception) {
            exception.printStackTrace();
            return false;
        }
    }


    public ArrayList<AudioListModel> getRecycled() {
        try {
            QueryBuilder<AudioListModel, Integer> qb = dao.queryBuilder();        //获取数据库操作
            // The second argument is ascending, so false sorts by createDate descending and the
            // newest item comes first.
            qb.orderBy("createDate", false);
            Where<AudioListModel, Integer> where = qb.where();                        //where语句
            where.eq("recycle", true);

            // On a query error the method returns null, so callers must tell that apart from an
            // empty list.
            ArrayList<AudioListModel> items = (ArrayList<AudioListModel>) where.query();        //最后查询
            return items;

        } catch (SQLException exception) {
            exception.printStackTrace();

            return null;
        }
    }

    public ArrayList<AudioListModel> getActive() {
        try {
            QueryBuilder<AudioListModel, Integer> qb = dao.queryBuilder();        //获取数据库操作
            qb.orderBy("createDate", false);
            Where<AudioListModel, Integer> where = qb.where();                        //where语句
            where.eq("recycle", false);

            // The same query as getRecycled with recycle = false, so recycled and active items
            // together cover every row.
            ArrayList<AudioListModel> items = (ArrayList<AudioListModel>) where.query();        //最后查询
            return items;

        } catch (SQLException exception) {
            exception.printStackTrace();

            return null;
        }
    }


    /**
     * update writes all columns of the row whose uuid matches; the count of changed rows is not
     * checked, so true only means that no SQLException was thrown.
     */
    public boolean updateAudio(AudioListModel model) {
        try {
            dao.update(model);
            return true;
        } catch (SQLException exception) {
            exception.printStackTrace();

            return false;
        }
    }
}
