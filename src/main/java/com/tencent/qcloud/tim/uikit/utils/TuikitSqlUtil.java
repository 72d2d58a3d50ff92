/*
 * Opens one xUtils database shared through a static field and reads the stored user from it. The
 * field is set when the class loads by calling dbSql, which builds the configuration for database
 * mehoohDb at version 1; getUser returns the first stored UserBean.
 */
package com.tencent.qcloud.tim.uikit.utils;

import com.pelratix.aifeng.mehooh.bean.UserBean;

import java.io.File;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

public class TuikitSqlUtil {

    public static DbManager db = x.getDb(TuikitSqlUtil.dbSql());
    private static DbManager.DaoConfig config;

    public static DbManager.DaoConfig dbSql() {
        config = new DbManager.DaoConfig();
        config.setDbDir(new File("mehoohDb"));
        config.setDbName("mehoohDb");
        config.setDbVersion(1);
        config.setDbUpgradeListener(new DbManager.DbUpgradeListener() {
            @Override
            public void onUpgrade(DbManager db, int oldVersion, int newVersion) {

            }
        });
        return config;
    }

    /**
     * 获取用户信息
     *
     * @return 第一个用户，没有时为null
     */
    public static UserBean getUser() {
        UserBean userBean = null;
        try {
            List<UserBean> userBeanList = db.findAll(UserBean.class);
            // A null or empty result, or a database error, all leave the result null.
            if (userBeanList != null && userBeanList.size() != 0) {
                userBean = userBeanList.get(0);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return userBean;
    }
}
