/*
 * Stores and reads saved account records in the SQLite table t_account through one lazily created
 * instance. Every public method is synchronized, opens a database from MpgDbHelper, runs one
 * statement, and closes the cursor and the database in finally. Any exception is printed and the
 * method returns its starting value: 0, null, an empty list or false. The two SELECT queries add a
 * computed commonUsed column, and readAccount turns each row of those queries into an
 * AccountInfo2.
 */
package com.meta.android.mpg.mix.accountdb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.meta.android.mpg.account.internal.data.model.AccountInfo2;
import com.meta.android.mpg.mix.db.MpgDbHelper;
import com.meta.android.mpg.mix.util3.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据库dao 对操作进行封装
 */
public class AccountDao {

    /**
     * Created on the first getInstance call. The helper keeps the Context from that first call,
     * and contexts passed later are ignored.
     */
    private static AccountDao instance;
    private final MpgDbHelper dbHelper;

    private AccountDao(Context context) {
        dbHelper = new MpgDbHelper(context);
    }

    public static AccountDao getInstance(Context context) {
        if (instance == null) {
            instance = new AccountDao(context);
        }
        return instance;
    }

    /**
     * A fresh cursor starts before the first row, so the loop reads every row in query order. A
     * null cursor gives an empty list.
     */
    private List<AccountInfo2> readAccounts(Cursor cursor) {
        List<AccountInfo2> accounts = new ArrayList<>();

        if (cursor != null) {
            while (cursor.moveToNext()) {
                accounts.add(readAccount(cursor));
            }
        }
        return accounts;
    }

    /**
     * Reads columns by name, including commonUsed, which is not stored but is computed only by the
     * CASE expression in findAccountByUuid and listAccounts.
     */
    private AccountInfo2 readAccount(Cursor cursor) {
        long id = cursor.getInt(cursor.getColumnIndex("_id"));
        String uuid = cursor.getString(cursor.getColumnIndex("uuid"));
        String sessionId = cursor.getString(cursor.getColumnIndex("sessionid"));
        String nickName = cursor.getString(cursor.getColumnIndex("nickName"));
        String avatar = cursor.getString(cursor.getColumnIndex("avatar"));
        int number = cursor.getInt(cursor.getColumnIndex("number"));
        long timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
        // The CASE expression yields 1 or 0, so only the single flagged account maps to true.
        boolean commonUsed = cursor.getInt(cursor.getColumnIndex("commonUsed")) ==
                1;
        return new AccountInfo2(id, uuid, sessionId, nickName, avatar, number, timestamp, commonUsed);
    }

    /**
     * 存入帐号列表，已存在则替换
     */
    public synchronized long insertAccount(AccountInfo2 info) {
        // 声明一个id，标识插入是否成功
        long id = 0;

        // The result is the new row id, -1 if the Android insert fails, or 0 if an exception is
        // thrown before the insert finishes.
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();

            // 创建一个ContentValues对象
            ContentValues values = new ContentValues();
            values.put("uuid", info.uuid);
            // The account's token is stored under sessionid, and readAccount reads it back from
            // that column as the sessionId argument.
            values.put("sessionid", info.token);
            values.put("nickName", info.nickName);
            values.put("avatar", info.avatar);
            values.put("number", info.number);
            // The insert time is used instead of any timestamp on info, so saving an account again
            // moves it to the top of listAccounts.
            values.put("timestamp", System.currentTimeMillis());
            // 首先为id赋值，如果没有异常返回正常值，和数据库中的_id相对应
            if (db != null) {
                // With CONFLICT_REPLACE, a row that breaks a constraint defined on t_account is
                // deleted and the new values are inserted in its place.
                id = db.insertWithOnConflict("t_account", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                LogUtils.d("insert db ===" + id);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                // The database is closed after each call, and the next call opens it again through
                // the helper.
                db.close();
            }
        }

        return id;
    }

    public synchronized long countAccounts() {
        long count = 0;

        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = dbHelper.getReadableDatabase();
            String sql = String.format("SELECT count(*) FROM %s", "t_account");
            if (db != null) {
                cursor = db.rawQuery(sql, null);
                if (cursor != null) {
                    // count(*) always returns one row, so an empty table gives 0 rather than no
                    // row.
                    cursor.moveToFirst();
                    count = cursor.getLong(0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return count;
    }


    public synchronized AccountInfo2 findAccountByUuid(String uuid) {
        AccountInfo2 info = null;

        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = dbHelper.getReadableDatabase();
            // The inner subquery takes the uuid with the highest number and breaks ties by newest
            // timestamp. For example, with A(number 3, t=100), B(number 3, t=200) and C(number 1),
            // only B gets commonUsed 1. The flag is judged against the whole table, not only
            // against the matched uuid.
            String sql = "SELECT *, CASE WHEN uuid = (SELECT uuid FROM t_account WHERE number = (SELECT max(number) " +
                    " FROM t_account)  ORDER BY timestamp DESC LIMIT 1) THEN 1 ELSE 0 END AS commonUsed from " +
                    "t_account where uuid = ?";
            if (db != null) {
                cursor = db.rawQuery(sql, new String[]{uuid});
                // If no row has this uuid, the method returns null. If several rows share it, only
                // the first is read.
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    info = readAccount(cursor);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return info;
    }

    /**
     * 查询列表，按照最近时间排序
     */
    public synchronized List<AccountInfo2> listAccounts() {
        List<AccountInfo2> result = new ArrayList<>();

        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = dbHelper.getReadableDatabase();
            //先判断最大序号是谁，commonUsed为1的就是序号最大的账号
            String sql = "SELECT *, CASE WHEN uuid = (SELECT uuid FROM t_account WHERE number = (SELECT max(number) " +
                    " FROM t_account)  ORDER BY timestamp DESC LIMIT 1) THEN 1 ELSE 0 END AS commonUsed from " +
                    "t_account order by timestamp desc ";
            if (db != null) {
                // Rows come newest first because of the ORDER BY timestamp DESC clause.
                cursor = db.rawQuery(sql, null);
                if (cursor != null) {
                    result = readAccounts(cursor);
                    LogUtils.d("历史记录=" + result);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return result;
    }


    public synchronized boolean deleteAccount(String uuid) {
        boolean hasChange = false;

        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            if (db != null) {
                // delete returns the number of rows removed, so the method returns true when at
                // least one row had this uuid.
                int count = db.delete("t_account", "uuid = ?", new String[]{uuid});
                if (count > 0) {
                    hasChange = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }

        return hasChange;
    }
}
