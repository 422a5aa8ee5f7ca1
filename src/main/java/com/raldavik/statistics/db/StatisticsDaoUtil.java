/*
 * Wraps a greenDAO session over an already opened SQLite database to insert, count, page through
 * and delete StatisticsInfo rows. The constructor builds the DaoMaster, the session and the
 * StatisticsDao once, and every other method goes through that dao. Reads are sorted by ascending
 * Time, so offset 0 gives the oldest rows, which deleteOldest relies on. Query building runs under
 * synchronized(this), and the shared allQuery is turned into a per-thread copy with
 * forCurrentThread before its limit and offset are set. Outside the constructor, failures are
 * caught and printed and come back as -1, 0 or null instead of exceptions.
 */
package com.raldavik.statistics.db;

import android.database.sqlite.SQLiteDatabase;

import com.raldavik.statistics.model.StatisticsInfo;
import com.raldavik.utils.SLog;

import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;

import java.util.List;

/**
 * description:统计信息的数据库操作类
 */
public class StatisticsDaoUtil {

    private StatisticsDao dao;

    private DaoSession daoSession;

    /**
     * Row cap used only by the no-argument getStatisticsList.
     */
    private static final int MAX_NUM = 50; //每次存取的最大 数目

    /**
     * Built lazily by whichever paging getStatisticsList runs first and then shared by both; only
     * its Time ordering is fixed, because each call sets its own limit and offset.
     */
    private Query<StatisticsInfo> allQuery;

    /**
     * @param sqLiteDatabase 创建好的数据库
     * @param dbVersion      数据库Schem的Version
     */
    public StatisticsDaoUtil(SQLiteDatabase sqLiteDatabase, int dbVersion) {
        DaoMaster daoMaster = new DaoMaster(sqLiteDatabase, dbVersion);
        daoSession = daoMaster.newSession();
        dao = new StatisticsDao(daoSession.getStaticsticsDaoConfig(), daoSession);
    }

    /**
     * 往数据库中插入一条数据
     *
     * @param item 插入的一条
     * @return 一条记录的 id
     */
    public long insert(StatisticsInfo item) {
        // A null item and a failed insert both return -1, so callers must treat -1 as not stored
        // rather than as a row id.
        if (item == null) {
            return -1;
        }
        try {
            return dao.insert(item);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * 删除一系列记录
     *
     * @param items 一系列待删除数据
     */
    public void deleteAll(List<StatisticsInfo> items) {
        try {
            // deleteInTx removes the whole list in one transaction.
            dao.deleteInTx(items);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void deleteAllById(List<Long> ids) {
        try {
            dao.deleteByKeyInTx(ids);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除所有记录
     */
    public void deleteAll() {
        try {
            dao.deleteAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * getStatisticsList(start, num) sorts by ascending Time, so offset 0 with num rows picks the
     * num oldest records; for example, num = 10 removes the ten earliest. If that read fails, the
     * null list goes to deleteAll, whose catch absorbs the error.
     */
    public void deleteOldest(int num) {
        List<StatisticsInfo> list = getStatisticsList(0, num);
        deleteAll(list);
    }


    /**
     * 根据优先级 获取数据
     */
    public List<StatisticsInfo> getStatisticsList(int start, int num, List<Integer> priorities) {
        // A missing or empty priority list returns null, not an empty list.
        if (priorities == null || priorities.size() == 0) {
            return null;
        }


        List<StatisticsInfo> list = null;
        try {
            Query<StatisticsInfo> query;
            // Only building the query is locked; the built query is bound to the calling thread
            // and run outside the lock.
            synchronized (this) {
                // A fresh query is built on each call because the IN clause depends on priorities;
                // for example, start 20, num 10, priorities [1, 2] returns the 21st to 30th rows
                // with priority 1 or 2, ordered by time.
                QueryBuilder<StatisticsInfo> queryOrg = dao.queryBuilder();
                queryOrg.where(StatisticsDao.Properties.Priority.in(priorities));
                queryOrg.offset(start);
                queryOrg.limit(num);
                queryOrg.orderAsc(StatisticsDao.Properties.Time);
                query = queryOrg.build();
            }
            if (query == null) {
                return null;
            }

            list = query.forCurrentThread().list();

        } catch (Exception e) {
            e.printStackTrace();
            SLog.e("linwb", e.getMessage());
        }
        return list;
    }

    /**
     * 获取某个位置开始的数据 （根据时间）
     *
     * @param start 起始位置
     */
    public List<StatisticsInfo> getStatisticsList(int start, int num) {
        List<StatisticsInfo> list = null;
        try {
            Query<StatisticsInfo> query;
            synchronized (this) {

                // Setting offset and limit in the builder is what lets setLimit and setOffset be
                // used on the built query later; the values given here are replaced on each call.
                if (allQuery == null) {
                    QueryBuilder<StatisticsInfo> queryOrg = dao.queryBuilder();
                    queryOrg.offset(start);
                    queryOrg.limit(num);
                    queryOrg.orderAsc(StatisticsDao.Properties.Time);
                    allQuery = queryOrg.build();
                }
                // forCurrentThread gives this thread its own instance, so the setLimit and
                // setOffset below do not change what other threads run.
                query = allQuery.forCurrentThread();
            }
            // Reset on every call because allQuery may have been built by the other overload with
            // different values.
            query.setLimit(num);
            query.setOffset(start);
            list = query.list();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 获取前MAX_NUM 条数据
     */
    public List<StatisticsInfo> getStatisticsList() {
        List<StatisticsInfo> list = null;
        try {
            Query<StatisticsInfo> query;
            synchronized (this) {

                if (allQuery == null) {
                    QueryBuilder<StatisticsInfo> queryOrg = dao.queryBuilder();
                    queryOrg.offset(0);
                    queryOrg.limit(MAX_NUM);
                    queryOrg.orderAsc(StatisticsDao.Properties.Time);
                    allQuery = queryOrg.build();

                }
                query = allQuery.forCurrentThread();

            }
            // Always starts at offset 0 with MAX_NUM, so at most the 50 oldest rows are returned.
            query.setLimit(MAX_NUM);
            query.setOffset(0);
            list = query.list();

        } catch (Exception e) {
            e.printStackTrace();
            SLog.e("linwb", e.getMessage());
        }
        return list;
    }

    /**
     * 根据id获取数据
     */
    public List<StatisticsInfo> getStatisticsList(List<Long> ids) {
        // Joins the ids into a raw SQL condition, so [3, 7, 9] gives the Id column name followed
        // by IN (3,7,9). A null list fails inside the try and returns null.
        try {
            QueryBuilder<StatisticsInfo> queryOrg = dao.queryBuilder();
            StringBuilder sb = new StringBuilder();
            sb.append(StatisticsDao.Properties.Id.name + " IN (");
            for (int i = 0; i < ids.size(); i++) {
                sb.append(ids.get(i));
                if (i != ids.size() - 1) {
                    sb.append(",");
                }

            }
            sb.append(")");
            queryOrg.where(new WhereCondition.StringCondition(sb.toString()));
            Query<StatisticsInfo> query = queryOrg.build();
            return query.forCurrentThread().list();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 获取数据条目数
     */
    public long getCount() {
        // Returns 0 both for an empty table and for a failed count.
        try {
            return dao.count();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

}
