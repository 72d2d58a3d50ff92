/*
 * Keeps one shared xUtils database handle, built from the config that dbSql returns, and reads the
 * stored user from it.
 */
package com.pelratix.aifeng.mehooh.utils;

import com.pelratix.aifeng.mehooh.bean.UserBean;

import java.io.File;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

public class SqlUtil {

    private static DbManager.DaoConfig config;
    /**
     * This is a static initialiser, so dbSql runs once, when the class is first loaded, and every
     * caller shares this handle.
     */
    public static DbManager db = x.getDb(dbSql());
    public static DbManager.DaoConfig dbSql() {
        config = new DbManager.DaoConfig();
        config.setDbDir(new File("mehoohDb"));
        config.setDbName("mehoohDb");
        config.setDbVersion(1);
        // The listener body is empty, so raising the version number runs no migration code here.
        config.setDbUpgradeListener(new DbManager.DbUpgradeListener() {
            @Override
            public void onUpgrade(DbManager db, int oldVersion, int newVersion) {
            }
        });
        return config;
    }

    public static UserBean getUser() {
        List<UserBean> userBeans = null;
        try {
            userBeans = db.findAll(UserBean.class);
            // Only the first stored row is returned. The result is null when the table is empty,
            // and also null, after the stack trace is printed, when the query throws.
            return userBeans == null || userBeans.size() == 0 ? null : userBeans.get(0);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }
}
