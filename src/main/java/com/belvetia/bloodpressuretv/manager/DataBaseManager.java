/*
 * Reads and writes health records in one SQLite database: blood pressure, weight and step rows,
 * messages, and case records ("bingli") with their image URLs in a child table. Blood-pressure,
 * weight and step rows carry a flag column: rows written from server data get 1 and rows written
 * while offline get -1. Offline blood-pressure rows also get a temporary negative _id, which
 * updateBloodPressId later swaps for the server id. Read methods walk a Cursor row by row and copy
 * columns into beans, while the query*Cursor methods hand back an open cursor that the caller must
 * close. Every method runs on the single SQLiteDatabase opened by the constructor.
 */
package com.belvetia.bloodpressuretv.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.belvetia.bloodpressure.rpc.BingLi;
import com.belvetia.bloodpressure.rpc.Message;
import com.belvetia.bloodpressure.rpc.MessageType;
import com.belvetia.bloodpressure.rpc.Step;
import com.belvetia.bloodpressure.rpc.Weight;
import com.belvetia.bloodpressuretv.bean.BloodPressInfo;
import com.belvetia.bloodpressuretv.db.DataBaseHelper;
import com.belvetia.bloodpressuretv.util.AESUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * One instance holds one open database handle for its whole life. The constructor is public, so
 * code can build extra managers that each open their own handle beside the shared one from
 * getInstance.
 */
public class DataBaseManager {

    /**
     * Kept for the object's lifetime. The database handle below comes from it.
     */
    private DataBaseHelper helper;
    /**
     * Opened once in the constructor and never reopened. Every method reads or writes through this
     * handle, and closeDB closes it.
     */
    private SQLiteDatabase database;
    /**
     * The shared manager handed out by getInstance, created on the first call.
     */
    private static DataBaseManager instance = null;


    /**
     * Opens the writable database right away, so building a manager does the open (and any schema
     * setup DataBaseHelper performs) on the calling thread.
     */
    public DataBaseManager(Context context) {
        helper = new DataBaseHelper(context);
        database = helper.getWritableDatabase();
    }

    /**
     * The method is synchronized, so two threads making the first call cannot both build a
     * manager. Only the context from the first call is used. A context passed later is ignored
     * because the stored instance is returned unchanged.
     */
    public synchronized static DataBaseManager getInstance(Context context) {
        if (instance == null) {
            instance = new DataBaseManager(context);
        }
        return instance;
    }

    /**
     * 添加血压
     *
     * @param bloodPressInfo
     * @param loc_id
     */
    public void addBloodPress(List<BloodPressInfo> bloodPressInfo, int loc_id) {
        // 开启事务
        database.beginTransaction();
        // The whole list goes in under one transaction. The values are positional and must follow
        // the bloodpress column order set in DataBaseHelper: 16 placeholders for 16 values. loc_id
        // fills the tenth slot, where the other inserts put a role id. The constant 1 fills the
        // eleventh slot, the same slot addUnUploadBloodPress fills with -1.
        try {
            for (BloodPressInfo bloodpress : bloodPressInfo) {
                // With INSERT OR IGNORE, a row that conflicts with a stored row under the table's
                // constraints is skipped, and the stored values stay as they were. No error is
                // raised for it.
                database.execSQL(
                        "INSERT OR IGNORE INTO bloodpress VALUES (?, ?, ? , ? , ? , ? , ? ,?,?, ?,?,?,?,?,?,?)",
                        new Object[] {bloodpress.getId(),
                                bloodpress.time_n,
                                bloodpress.getHigh_press(),
                                bloodpress.getLow_press(),
                                bloodpress.getHeart_rate(),
                                bloodpress.getMood(),
                                bloodpress.getRemark(), bloodpress.getLevel(),
                                bloodpress.getUser_id(),
                                loc_id, 1,bloodpress.getType(),bloodpress.getDevice_no(),bloodpress.getRemark_type(),bloodpress.getWeight(),bloodpress.getVoice_remark_time()});
            }
            // This is reached only when every insert succeeded. If the second of three items
            // throws, this line is skipped and endTransaction rolls back the first insert as well,
            // so the batch is all or nothing.
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println( e.getMessage());
        } finally {
            // Commits if the transaction was marked successful and rolls back otherwise. It sits
            // in finally so the transaction is always closed, even after an exception.
            database.endTransaction();
        }

    }

    /**
     * 添加血压
     *
     * @param bloodPressInfo
     */
    public void addUploadBloodPress(BloodPressInfo bloodPressInfo) {
        // 开启事务
        database.beginTransaction();
        try {

            // Same 16-column positional insert as addBloodPress, but the tenth slot takes the
            // bean's own role id and not a separate parameter. The flag slot gets 1.
            database.execSQL(
                    "INSERT OR IGNORE INTO bloodpress VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,  ?, ?)",
                    new Object[] { bloodPressInfo.getId(),
                            bloodPressInfo.time_n,
                            bloodPressInfo.getHigh_press(),
                            bloodPressInfo.getLow_press(),
                            bloodPressInfo.getHeart_rate(),
                            bloodPressInfo.getMood(),
                            bloodPressInfo.getRemark(), bloodPressInfo.getLevel(),
                            bloodPressInfo.getUser_id(),bloodPressInfo.getRole_id(),
                            1, bloodPressInfo.getType(),bloodPressInfo.getDevice_no(),bloodPressInfo.getRemark_type(),bloodPressInfo.getWeight(),bloodPressInfo.getVoice_remark_time()});
            // There is no catch here, so a failing insert rolls back and the exception propagates
            // to the caller.
            database.setTransactionSuccessful();
        } finally {
            // Always ends the transaction, whether or not the insert threw.
            database.endTransaction();
        }

    }

    /**
     * 更新血压
     *
     * @param bloodPressInfo
     */
    public void updateBloodPress(BloodPressInfo bloodPressInfo) {

        // Overwrites only the edited measurement fields and sets flag to 1. Mood, level, type,
        // device_no and remark_type keep their stored values.
        ContentValues values = new ContentValues();
        values.put("flag", 1);
        values.put("time", bloodPressInfo.getTime_n());
        values.put("high_press", bloodPressInfo.getHigh_press());
        values.put("low_press", bloodPressInfo.getLow_press());
        values.put("heart_rate", bloodPressInfo.getHeart_rate());
        values.put("remark", bloodPressInfo.getRemark());
        values.put("weight", bloodPressInfo.getWeight());
        // The column is named remark_voice_time, and the read methods read the value back from
        // that same column.
        values.put("remark_voice_time", bloodPressInfo.getVoice_remark_time());
        // Matches on _id alone. If no row has that id, nothing changes and no error is raised.
        try {
            //把 bloodPressInfo 的 flag属性 变为 1 表示已传
            database.update("bloodpress", values, "_id = ?",
                    new String[] { String.valueOf(bloodPressInfo.getId())});
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println( e.getMessage());
        }
    }

    /**
     * 根据数据库中是否存在 判断血压是否已经存在数据库中了
     *
     * @return
     */
    public boolean findBpExist(int id) {
        boolean flag;
        // The id is appended to the SQL as an int. The method only checks whether at least one row
        // comes back and reads no columns.
        Cursor c = database.rawQuery("SELECT * FROM bloodpress where _id = "+id, null);
        flag = c.moveToNext();
        // The cursor is closed before returning, so no cursor is left open here.
        c.close();
        return flag;
    }

    /**
     * 添加上传无网未传的血压
     *
     * @param bloodPressInfo
     */
    public int addUnUploadBloodPress(BloodPressInfo bloodPressInfo) {
        // 开启事务
        database.beginTransaction();
        // The temporary id is one below the smallest negative id among all rows, whatever their
        // flag, so offline rows count down from -2. With -2 and -5 stored, getNegativeMinId
        // returns -5 and this row gets -6. With none stored, the row gets -2.
        int _id = getNegativeMinId() - 1;
        // The id is computed inside the transaction but before the insert. Two calls that run at
        // the same time on separate threads could therefore read the same minimum.
        try {
            try {
                // Uses the 16-column positional order. The computed negative id replaces the
                // bean's id, and -1 in the flag slot marks the row as unsent.
                database.execSQL(
                        "INSERT OR IGNORE INTO bloodpress VALUES ( ? , ? , ? , ? , ? , ? , ? , ? , ? , ? , ? , ? , ? , ? , ?, ?)",
                        new Object[] { _id,
                                bloodPressInfo.getTime_n(),
                                bloodPressInfo.getHigh_press(),
                                bloodPressInfo.getLow_press(),
                                bloodPressInfo.getHeart_rate(),
                                bloodPressInfo.getMood(),
                                bloodPressInfo.getRemark(),
                                bloodPressInfo.getLevel(),
                                bloodPressInfo.getUser_id(),bloodPressInfo.getRole_id(),
                                -1, bloodPressInfo.getType(),bloodPressInfo.getDevice_no(),bloodPressInfo.getRemark_type(),bloodPressInfo.getWeight(),bloodPressInfo.getVoice_remark_time()});
                // Marks the transaction successful only when the insert did not throw. The inner
                // catch prints the error and lets the code fall through to endTransaction, which
                // then rolls back.
                database.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Throwable e) {
        }
        // Runs after both try blocks, not in a finally block.
        database.endTransaction();
        // Returns the computed id whether the row was stored, ignored as a conflict, or rolled
        // back after an error.
        return _id;
    }

    /**
     * 更新血压id 无网时以负数id存入数据库，上传成功后更新为真实的 id
     * flag变为 1
     *
     * @param _id
     * @param id
     */
    public void updateBloodPressId(int _id, int id) {
        // Rewrites the key of the row found by its temporary id and sets flag to 1. For example,
        // with _id = -6 and id = 1234, the offline row becomes row 1234. It then leaves the _id <
        // 0 set that getUnUploadBloodPressList reads and the flag = -1 set that getBpList reads.
        ContentValues values = new ContentValues();
        values.put("_id", id);
        values.put("flag", 1);
        database.update("bloodpress", values, "_id = ?",
                new String[] { String.valueOf(_id)});
    }

    /**
     * 根据id删除bp
     *
     * @param id
     */
    public void deleteBloodPress(int id) {
        // Works for temporary negative ids and server ids alike, since it matches _id exactly.
        database.delete("bloodpress", "_id = ?",
                new String[] { String.valueOf(id)});
    }

    /**
     * 根据member的id删除无网未传的血压数据
     *
     * @param friendId
     */
    public void deleteBloodPressByMember(int friendId) {
        try {
            // The _id < 0 condition limits the delete to rows still holding a temporary offline id
            // for this member. Rows already renumbered by updateBloodPressId are kept.
            database.delete("bloodpress", "id_member = ? and _id < 0",
                    new String[] { String.valueOf(friendId) });
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println(e.getMessage());
        }
    }

    /**
     * 根据role的id删除血压数据
     *
     * @param role_id
     */
    public void deleteBloodPressByRoleId(String role_id) {
        try {
            // Removes every row for the role, sent and unsent. String.valueOf turns a null role_id
            // into the text "null", so rows whose role_id is SQL NULL are not matched.
            database.delete("bloodpress", "role_id = ? ",
                    new String[] { String.valueOf(role_id) });
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println(e.getMessage());
        }
    }

    /**
     * 根据role的id查询已传血压的游标
     *
     * @param fId
     * @return
     */
    public Cursor queryTheCursor(int fId) {
        // Returns only rows marked sent (flag 1) for the given role_id. The cursor stays open and
        // the caller must close it, as getMinAndMaxId does.
        Cursor c = database.rawQuery(
                "SELECT * FROM bloodpress where flag=1 and role_id =" + (fId), null);
        return c;
    }

    /**
     * 查询无网的血压列表
     * @param friendId
     * @return
     */
    public List<BloodPressInfo> getUnUploadBloodPressList(int friendId) {
        // Selects unsent rows by their negative _id, not by flag, for the given id_member.
        List<BloodPressInfo> bPressInfos = new ArrayList<BloodPressInfo>();
        Cursor cursor = database
                .rawQuery(
                        "SELECT * FROM bloodpress where id_member =" + (friendId) + " and _id < 0 ", null);
        while (cursor.moveToNext()) {
            BloodPressInfo bloodPressInfo = new BloodPressInfo();
            bloodPressInfo.setId(cursor.getInt(cursor.getColumnIndex("_id")));
            bloodPressInfo.setTime_n(cursor.getLong(cursor.getColumnIndex("time")));
            bloodPressInfo.setHigh_press(cursor.getString(cursor
                    .getColumnIndex("high_press")));
            bloodPressInfo.setLow_press(cursor.getString(cursor
                    .getColumnIndex("low_press")));
            bloodPressInfo.setHeart_rate(cursor.getString(cursor
                    .getColumnIndex("heart_rate")));
            bloodPressInfo.setMood(cursor.getString(cursor
                    .getColumnIndex("mood")));
            bloodPressInfo.setRemark(cursor.getString(cursor
                    .getColumnIndex("remark")));
            // level is read as text and parsed. A null or non-numeric value throws
            // NumberFormatException out of this method. remark_type further down is parsed the
            // same way.
            bloodPressInfo
                    .setLevel(Byte.parseByte(cursor.getString(cursor.getColumnIndex("level"))));
            bloodPressInfo.setUser_id(cursor.getInt(cursor
                    .getColumnIndex("id_member")));
            bloodPressInfo.setDevice_no(cursor.getString(cursor
                    .getColumnIndex("device_no")));
            // type is parsed as an int and then cast to byte, so values outside -128..127 wrap.
            // For example, 300 becomes 44.
            bloodPressInfo.setType((byte) Integer.parseInt(cursor.getString(cursor
                    .getColumnIndex("type"))));
            bloodPressInfo.setWeight(cursor.getString(cursor
                    .getColumnIndex("weight")));
            bloodPressInfo.setRemark_type(Byte.parseByte(cursor.getString(cursor.getColumnIndex("remark_type"))));
            // role_id is not copied into the bean by this reader. Callers get only the fields set
            // above.
            bloodPressInfo.setVoice_remark_time(cursor.getInt(cursor.getColumnIndex("remark_voice_time")));

            bPressInfos.add(bloodPressInfo);
        }
        cursor.close();
        return bPressInfos;
    }

    /**
     * 根据fid查询血压列表
     *
     * @param friendId
     * @return
     */
    public List<BloodPressInfo> getBpList(int friendId) {
        // Selects unsent rows by flag = -1 for the member. A row from addUnUploadBloodPress
        // matches this and the _id < 0 filter until updateBloodPressId sets its flag to 1.
        List<BloodPressInfo> bPressInfos = new ArrayList<BloodPressInfo>();
        Cursor cursor = database
                .rawQuery(
                        "SELECT * FROM bloodpress where id_member =" + (friendId) + " and flag = -1", null);
        while (cursor.moveToNext()) {
            BloodPressInfo bloodPressInfo = new BloodPressInfo();
            bloodPressInfo.setId(cursor.getInt(cursor.getColumnIndex("_id")));
            bloodPressInfo.setTime_n(cursor.getLong(cursor.getColumnIndex("time")));
            bloodPressInfo.setHigh_press(cursor.getString(cursor
                    .getColumnIndex("high_press")));
            bloodPressInfo.setLow_press(cursor.getString(cursor
                    .getColumnIndex("low_press")));
            bloodPressInfo.setHeart_rate(cursor.getString(cursor
                    .getColumnIndex("heart_rate")));
            bloodPressInfo.setMood(cursor.getString(cursor
                    .getColumnIndex("mood")));
            bloodPressInfo.setRemark(cursor.getString(cursor
                    .getColumnIndex("remark")));
            bloodPressInfo
                    .setLevel(Byte.parseByte(cursor.getString(cursor.getColumnIndex("level"))));
            bloodPressInfo.setUser_id(cursor.getInt(cursor
                    .getColumnIndex("id_member")));
            bloodPressInfo.setDevice_no(cursor.getString(cursor
                    .getColumnIndex("device_no")));
            bloodPressInfo.setType((byte) Integer.parseInt(cursor.getString(cursor
                    .getColumnIndex("type"))));
            bloodPressInfo.setWeight(cursor.getString(cursor
                    .getColumnIndex("weight")));
            bloodPressInfo.setRemark_type(Byte.parseByte(cursor.getString(cursor.getColumnIndex("remark_type"))));
            bloodPressInfo.setVoice_remark_time(cursor.getInt(cursor.getColumnIndex("remark_voice_time")));

            bPressInfos.add(bloodPressInfo);
        }
        cursor.close();
        return bPressInfos;
    }

    /**
     * 根据fid查询血压列表
     *
     * @param friendId
     * @return
     */
    public List<BloodPressInfo> getBloodPressList(int friendId) {
        // Filters on role_id, newest first, and includes rows with any flag.
        List<BloodPressInfo> bPressInfos = new ArrayList<BloodPressInfo>();
        Cursor cursor = database
                .rawQuery(
                        "SELECT * FROM bloodpress where role_id =" + (friendId) + " order by time desc", null);
        while (cursor.moveToNext()) {
            BloodPressInfo bloodPressInfo = new BloodPressInfo();
            bloodPressInfo.setId(cursor.getInt(cursor.getColumnIndex("_id")));
            bloodPressInfo.setTime_n(cursor.getLong(cursor.getColumnIndex("time")));
            bloodPressInfo.setHigh_press(cursor.getString(cursor
                    .getColumnIndex("high_press")));
            bloodPressInfo.setLow_press(cursor.getString(cursor
                    .getColumnIndex("low_press")));
            bloodPressInfo.setHeart_rate(cursor.getString(cursor
                    .getColumnIndex("heart_rate")));
            bloodPressInfo.setMood(cursor.getString(cursor
                    .getColumnIndex("mood")));
            bloodPressInfo.setRemark(cursor.getString(cursor
                    .getColumnIndex("remark")));
            bloodPressInfo
                    .setLevel(Byte.parseByte(cursor.getString(cursor.getColumnIndex("level"))));
            bloodPressInfo.setUser_id(cursor.getInt(cursor
                    .getColumnIndex("id_member")));
            // This reader fills role_id but leaves device_no and type unset.
            bloodPressInfo.setRole_id(cursor.getString(cursor
                    .getColumnIndex("role_id")));
            bloodPressInfo.setWeight(cursor.getString(cursor
                    .getColumnIndex("weight")));
            bloodPressInfo.setRemark_type(Byte.parseByte(cursor.getString(cursor.getColumnIndex("remark_type"))));
            bloodPressInfo.setVoice_remark_time(cursor.getInt(cursor.getColumnIndex("remark_voice_time")));

            bPressInfos.add(bloodPressInfo);
        }
        cursor.close();
        return bPressInfos;
    }

    /**
     * 根据时间段查询血压
     *
     * @param dateFrom
     * @param dateTo
     * @param memberId
     * @return
     */
    public List<BloodPressInfo> getBloodPressList(String dateFrom,
                                                  String dateTo, int memberId) {

        // Both bounds go through AESUtil.getStringToDateTime and are spliced into the SQL inside
        // quotes. Both ends are inclusive, and rows come back oldest first for the role_id.
        List<BloodPressInfo> bPressInfos = new ArrayList<BloodPressInfo>();
        Cursor cursor = database
                .rawQuery(
                        "SELECT * FROM bloodpress where role_id =" + (memberId) + " and time>= '"
                                + (AESUtil.getStringToDateTime(dateFrom))
                                + "' and time<= '"
                                + (AESUtil.getStringToDateTime(dateTo))
                                + "' order by time asc", null);
        while (cursor.moveToNext()) {
            BloodPressInfo bloodPressInfo = new BloodPressInfo();
            bloodPressInfo.setId(cursor.getInt(cursor.getColumnIndex("_id")));
            bloodPressInfo.setTime_n(cursor.getLong(cursor.getColumnIndex("time")));
            bloodPressInfo.setHigh_press(cursor.getString(cursor
                    .getColumnIndex("high_press")));
            bloodPressInfo.setLow_press(cursor.getString(cursor
                    .getColumnIndex("low_press")));
            bloodPressInfo.setHeart_rate(cursor.getString(cursor
                    .getColumnIndex("heart_rate")));
            bloodPressInfo.setMood(cursor.getString(cursor
                    .getColumnIndex("mood")));
            bloodPressInfo.setRemark(cursor.getString(cursor
                    .getColumnIndex("remark")));
            bloodPressInfo
                    .setLevel(Byte.parseByte(cursor.getString(cursor.getColumnIndex("level"))));
            bloodPressInfo.setUser_id(cursor.getInt(cursor
                    .getColumnIndex("id_member")));
            bloodPressInfo.setWeight(cursor.getString(cursor
                    .getColumnIndex("weight")));
            bloodPressInfo.setRemark_type(Byte.parseByte(cursor.getString(cursor.getColumnIndex("remark_type"))));
            bloodPressInfo.setVoice_remark_time(cursor.getInt(cursor.getColumnIndex("remark_voice_time")));
            bPressInfos.add(bloodPressInfo);
        }
        cursor.close();
        return bPressInfos;
    }




    /**
     * 根据时间段和时段查询血压 flag: 1 上, 2 中, 3 下, 其他 全部; dateFrom 为 "0" 时不限时间
     */
    public List<BloodPressInfo> getBloodPressListByTimeAndCategory(
            String dateFrom, String dateTo, int memberId, int flag) {

        // A dateFrom of exactly "0" drops both date bounds. A null dateFrom throws
        // NullPointerException at equals. Every branch here filters on id_member, unlike the Asc
        // variant below, which uses role_id.
        List<BloodPressInfo> bPressInfos = new ArrayList<BloodPressInfo>();
        Cursor cursor;
        if(!dateFrom.equals("0")){
            // Each time bucket formats time with strftime(..., 'unixepoch', 'localtime'). The
            // stored time is read as seconds since the epoch and turned into a device-local
            // "HH:MM" string, then compared as text. Seconds are dropped, so 12:00:30 formats as
            // "12:00" and falls in bucket 1.
            if (flag == 1) {
                // 如果是在「上」的话
                cursor = database
                        .rawQuery(
                                "SELECT * FROM bloodpress where id_member =" + (memberId) + " and time>= ?"
                                        + " and time<= ?"
                                        + " and strftime('%H:%M',time,'unixepoch','localtime')>='00:00' and strftime('%H:%M',time,'unixepoch','localtime')<='12:00' order by time desc",
                                new String[] { dateFrom, dateTo });
            } else if (flag == 2) {
                // 如果是在「中」的话
                cursor = database
                        .rawQuery(
                                "SELECT * FROM bloodpress where id_member =" + (memberId) + " and time>= ?"
                                        + " and time<= ?"
                                        + " and strftime('%H:%M',time,'unixepoch','localtime')>'12:00' and strftime('%H:%M',time,'unixepoch','localtime')<='20:00' order by time desc",
                                new String[] { dateFrom, dateTo });
            } else {
                // %H runs only 00 to 23, so "<= '24:00'" always holds. Bucket 3 covers "20:01"
                // through "23:59".
                if (flag == 3) {
                    // 如果是在「下」的话
                    cursor = database
                            .rawQuery(
                                    "SELECT * FROM bloodpress where id_member =" + (memberId) + " and time>= ?"
                                            + " and time<= ?"
                                            + " and strftime('%H:%M',time,'unixepoch','localtime')>'20:00' and strftime('%H:%M',time,'unixepoch','localtime')<='24:00' order by time desc",
                                    new String[] { dateFrom, dateTo });
                } else {

                    // Any flag other than 1, 2 or 3, such as 0, applies only the date bounds.
                    cursor = database
                            .rawQuery("SELECT * FROM bloodpress where id_member =" + (memberId) + " and time>= ?"
                                    + " and time<= ?"
                                    + " order by time desc",
                                    new String[] { dateFrom, dateTo });
                }

            }
        }else{
            // Same three hour buckets as above, but with no date bounds because dateFrom was "0".
            if (flag == 1) {
                // 如果是在「上」的话
                cursor = database
                        .rawQuery(
                                "SELECT * FROM bloodpress where id_member =" + (memberId) + " and strftime('%H:%M',time,'unixepoch','localtime')>='00:00' and strftime('%H:%M',time,'unixepoch','localtime')<='12:00' order by time desc", null);
            } else if (flag == 2) {
                // 如果是在「中」的话
                cursor = database
                        .rawQuery(
                                "SELECT * FROM bloodpress where id_member =" + (memberId) + " and strftime('%H:%M',time,'unixepoch','localtime')>'12:00' and strftime('%H:%M',time,'unixepoch','localtime')<='20:00' order by time desc", null);
            } else {

                if (flag == 3) {
                    // 如果是在「下」的话
                    cursor = database
                            .rawQuery(
                                    "SELECT * FROM bloodpress where id_member =" + (memberId) + " and strftime('%H:%M',time,'unixepoch','localtime')>'20:00' and strftime('%H:%M',time,'unixepoch','localtime')<='24:00' order by time desc", null);
                } else {
                    // No date and no hour filter: every row of the member, newest first.
                    cursor = database.rawQuery("SELECT * FROM bloodpress where id_member =" + (memberId)+" order by time desc", null);
                }

            }
        }

        // The row-to-bean copy matches getBloodPressList(String, String, int). role_id, type and
        // device_no are left unset.
        while (cursor.moveToNext()) {
            BloodPressInfo bloodPressInfo = new BloodPressInfo();
            bloodPressInfo.setId(cursor.getInt(cursor.getColumnIndex("_id")));
            bloodPressInfo.setTime_n(cursor.getLong(cursor.getColumnIndex("time")));
            bloodPressInfo.setHigh_press(cursor.getString(cursor
                    .getColumnIndex("high_press")));
            bloodPressInfo.setLow_press(cursor.getString(cursor
                    .getColumnIndex("low_press")));
            bloodPressInfo.setHeart_rate(cursor.getString(cursor
                    .getColumnIndex("heart_rate")));
            bloodPressInfo.setMood(cursor.getString(cursor
                    .getColumnIndex("mood")));
            bloodPressInfo.setRemark(cursor.getString(cursor
                    .getColumnIndex("remark")));
            bloodPressInfo
                    .setLevel(Byte.parseByte(cursor.getString(cursor.getColumnIndex("level"))));
            bloodPressInfo.setUser_id(cursor.getInt(cursor
                    .getColumnIndex("id_member")));
            bloodPressInfo.setWeight(cursor.getString(cursor
                    .getColumnIndex("weight")));
            bloodPressInfo.setRemark_type(Byte.parseByte(cursor.getString(cursor.getColumnIndex("remark_type"))));
            bloodPressInfo.setVoice_remark_time(cursor.getInt(cursor.getColumnIndex("remark_voice_time")));

            bPressInfos.add(bloodPressInfo);
        }
        cursor.close();
        return bPressInfos;
    }
    /**
     * Filters on role_id and returns rows oldest first. A dateFrom of "0" drops the date bounds.
     * Otherwise the bounds go through AESUtil.getStringToDateTime and are quoted, as in the
     * three-argument getBloodPressList.
     */
    public List<BloodPressInfo> getBloodPressListByTimeAndCategoryAsc(
            String dateFrom, String dateTo, int memberId, int flag) {

        List<BloodPressInfo> bPressInfos = new ArrayList<BloodPressInfo>();
        Cursor cursor;
        if(!dateFrom.equals("0")){
                cursor = database.rawQuery("SELECT * FROM bloodpress where role_id =" + (memberId) + " and time>= '"
                                + (AESUtil.getStringToDateTime(dateFrom))
                                + "' and time<= '"
                                + (AESUtil.getStringToDateTime(dateTo))
                                + "' order by time asc", null);
        }else{
                    cursor = database.rawQuery("SELECT * FROM bloodpress where role_id =" + (memberId)+" order by time asc", null);
                }

        while (cursor.moveToNext()) {
            BloodPressInfo bloodPressInfo = new BloodPressInfo();
            bloodPressInfo.setId(cursor.getInt(cursor.getColumnIndex("_id")));
            bloodPressInfo.setTime_n(cursor.getLong(cursor.getColumnIndex("time")));
            bloodPressInfo.setHigh_press(cursor.getString(cursor
                    .getColumnIndex("high_press")));
            bloodPressInfo.setLow_press(cursor.getString(cursor
                    .getColumnIndex("low_press")));
            bloodPressInfo.setHeart_rate(cursor.getString(cursor
                    .getColumnIndex("heart_rate")));
            bloodPressInfo.setMood(cursor.getString(cursor
                    .getColumnIndex("mood")));
            bloodPressInfo.setRemark(cursor.getString(cursor
                    .getColumnIndex("remark")));
            bloodPressInfo
                    .setLevel(Byte.parseByte(cursor.getString(cursor.getColumnIndex("level"))));
            bloodPressInfo.setUser_id(cursor.getInt(cursor
                    .getColumnIndex("id_member")));
            // Unlike the descending variant, this reader also fills role_id.
            bloodPressInfo.setRole_id( cursor.getString(cursor
                    .getColumnIndex("role_id")));
            bloodPressInfo.setWeight(cursor.getString(cursor
                    .getColumnIndex("weight")));
            bloodPressInfo.setRemark_type(Byte.parseByte(cursor.getString(cursor.getColumnIndex("remark_type"))));
            bloodPressInfo.setVoice_remark_time(cursor.getInt(cursor.getColumnIndex("remark_voice_time")));

            bPressInfos.add(bloodPressInfo);
        }
        cursor.close();
        return bPressInfos;
    }

    /**
     * 获取当前fid下已传的血压的最大ID和最小ID
     *
     * @param fid
     * @return
     */
    public int[] getMinAndMaxId(int fid) {

        // With no rows, both values stay 0 and the result is {0, 0}.
        int[] value = new int[2];
        int min = 0;
        int max = 0;

        // fid is matched against role_id, and only rows with flag 1 are included, through
        // queryTheCursor.
        Cursor c = queryTheCursor(fid);
        // The first row sets both min and max, so the loop below only needs to compare. For ids 7,
        // 3, 9 this gives min 7 and max 7, then 3 lowers min and 9 raises max, for a result of {3,
        // 9}.
        if (c.moveToNext()) {
            min = c.getInt(c.getColumnIndex("_id"));
            max = c.getInt(c.getColumnIndex("_id"));
        }

        while (c.moveToNext()) {
            int mid = c.getInt(c.getColumnIndex("_id"));
            if (mid < min) {
                min = mid;
            }
            if (mid > max) {
                max = mid;
            }
        }
        // Closes the cursor that queryTheCursor left open.
        c.close();
        value[0] = min;
        value[1] = max;
        return value;
    }

    /**
     * 根据flag查询血压的游标
     * @param flag
     * @return
     */
    public Cursor queryTheFlag(int flag) {
        // Returns an open cursor over every row with that flag, across all members and roles. The
        // caller must close it.
        Cursor c = database.rawQuery(
                "SELECT * FROM bloodpress where flag =" + (flag), null);
        return c;
    }

    /**
     * 获取无网未传的血压的最小负数ID
     *
     * @return
     */
    public int getNegativeMinId() {

        // Starting at -1 keeps the result at -1 or below even when nothing matches, so the id
        // handed out by addUnUploadBloodPress is always -2 or lower.
        // Every row with a negative _id counts, whatever its flag (unsent rows are the _id < 0 rows).
        int mid = -1;
        // The SQL already returns only negative ids, so the first row read is taken as the
        // starting minimum.
        Cursor c = database.rawQuery("SELECT _id FROM bloodpress where _id < 0", null);
        while (c.moveToNext()) {
            if (c.getInt(c.getColumnIndex("_id")) < 0) {
                mid = c.getInt(c.getColumnIndex("_id"));
                break;
            }
        }

        // Scans the remaining rows for a smaller id. For rows -3, -7, -2, the first loop takes -3,
        // this loop lowers it to -7, and -7 is returned.
        while (c.moveToNext()) {
            int max = c.getInt(c.getColumnIndex("_id"));
            if (max < mid) {
                mid = max;
            }
        }
        c.close();
        return mid;
    }

    /**
     * 添加上传体重
     *
     * @param weightInfo
     */
    public void addUploadWeight(Weight weightInfo) {
        // 开启事务
        database.beginTransaction();
        // Upserts one weight keyed on time plus user. findWeight and gaiWeight run inside this
        // transaction. The transaction findWeight opens is nested and commits only when this outer
        // one ends.
        try {
            // When a row already exists for this time and user, only weight_kg is overwritten. Its
            // id, remark and flag stay as stored.
            if (findWeight(weightInfo.getTime(), weightInfo.getUser_id())) {
                gaiWeight(weightInfo.getTime(), weightInfo.getWeight(), weightInfo.getUser_id());
            } else {
                // Six positional values in weight column order (id, weight, time, remark, user,
                // flag), with flag 1 for server data.
                database.execSQL(
                        "INSERT OR IGNORE INTO weight VALUES (?, ?, ? , ? , ?,?)",
                        new Object[] { weightInfo.getId(),
                                weightInfo.getWeight(), weightInfo.getTime(),
                                weightInfo.getBeizhu(), weightInfo.getUser_id(),
                                1 });
            }
            // Marks success only after the lookup and the write both completed without an
            // exception.
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }

    }

    /**
     * Opens its own transaction, so it works as a standalone call and also nested inside
     * addUploadWeight.
     */
    public boolean findWeight(long time, int friendId) {
        database.beginTransaction();
        try {
            Cursor cursor = null;
            boolean result = false;
            // time and friendId are appended as numbers. The result is true when at least one row
            // matches both exactly.
            cursor = database.rawQuery("SELECT * FROM weight where friend_id =" + (friendId) + " and time = " + (time), null );
            result = cursor.moveToNext();
            cursor.close();
            database.setTransactionSuccessful();
            return result;
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Matches on time and friend_id, so only that friend's row at this time is changed.
     */
    public void gaiWeight(long time, double wei, int friendId) {
        // Only weight_kg is written. The update's row count is discarded, so a call that matches
        // nothing does nothing silently.
        ContentValues values = new ContentValues();
        values.put("weight_kg", wei);
        database.update("weight", values, "time = ? and friend_id = ?",
                new String[] {String.valueOf(time), String.valueOf(friendId) });
    }

    /**
     * 添加体重
     *
     * @param weightInfos
     */
    public void addWeight(List<Weight> weightInfos) {

        // Each item is written through addUploadWeight in its own transaction. If the third item
        // throws, the first two stay stored and the exception reaches the caller. A null list
        // throws NullPointerException.
        if (!weightInfos.isEmpty()) {
            for (int index = 0; index < weightInfos.size(); index++) {
                addUploadWeight(weightInfos.get(index));
            }
        }
    }

    /**
     * 根据id删除weight
     *
     * @param id
     */
    public void deleteWeight(int id) {
        // Deletes by _id only, whatever the row's flag or user.
        database.delete("weight", "_id = ?",
                new String[] { String.valueOf(id) });
    }

    /**
     * 将数据库中的id更新为修改后的备注
     *
     * @param id
     * @param remark
     */
    public void updataWeight(int id, String remark) {
        // Changes only the remark column of the row with this _id.
        ContentValues values = new ContentValues();
        values.put("remark", remark);
        database.update("weight", values, "_id = ?",
                new String[] { String.valueOf(id) });
    }

    /**
     * 根据fid查询体重列表
     *
     * @param friendId
     * @return
     */
    public List<Weight> getWeightList(int friendId) {
        // Returns every weight row for the user, sent or unsent, newest first.
        List<Weight> weightInfos = new ArrayList<Weight>();
        Cursor cursor = database
                .rawQuery(
                        "SELECT * FROM weight where friend_id =" + (friendId) + " order by time desc", null);
        while (cursor.moveToNext()) {
            Weight weightInfo = new Weight();
            weightInfo.setId(cursor.getInt(cursor.getColumnIndex("_id")));
            weightInfo.setTime(cursor.getLong(cursor.getColumnIndex("time")));
            weightInfo.setWeight(cursor.getDouble(cursor
                    .getColumnIndex("weight_kg")));
            weightInfo.setBeizhu(cursor.getString(cursor
                    .getColumnIndex("remark")));
            weightInfo.setUser_id(cursor.getInt(cursor
                    .getColumnIndex("friend_id")));
            weightInfos.add(weightInfo);
        }
        cursor.close();
        return weightInfos;
    }

    /**
     * 根据时间段查询体重
     *
     * @param dateFrom
     * @param dateTo
     * @param friendId
     * @return
     */

    public List<Weight> getWeightList(String dateFrom, String dateTo,
                                      int friendId) {

        List<Weight> weightInfos = new ArrayList<Weight>();
        // Unlike the blood-pressure range queries, the bounds are converted to longs with
        // AESUtil.getStringToDatess and compared as unquoted numbers. Both ends are inclusive, and
        // rows come back oldest first.
        long from = AESUtil.getStringToDatess(dateFrom);
        long to = AESUtil.getStringToDatess(dateTo);
        Cursor cursor = database.rawQuery("SELECT * FROM weight where friend_id =" + (friendId) + " and time>= " + (from) + " and time<= " + (to) + " order by time asc", null);
        while (cursor.moveToNext()) {
            Weight weightInfo = new Weight();
            weightInfo.setId(cursor.getInt(cursor.getColumnIndex("_id")));
            weightInfo.setTime(cursor.getLong(cursor.getColumnIndex("time")));
            weightInfo.setWeight(cursor.getDouble(cursor
                    .getColumnIndex("weight_kg")));
            weightInfo.setBeizhu(cursor.getString(cursor
                    .getColumnIndex("remark")));
            weightInfo.setUser_id(cursor.getInt(cursor
                    .getColumnIndex("friend_id")));
            weightInfos.add(weightInfo);
        }
        cursor.close();
        return weightInfos;
    }

    /**
     * 根据fid查询体重的游标
     *
     * @param fId
     * @return
     */
    public Cursor queryWeightCursor(int fId) {
        // Returns an open cursor over all weight rows of the user. The caller must close it, as
        // getWeightMMId does.
        Cursor c = database
                .rawQuery("SELECT * FROM weight where friend_id =" + (fId), null);
        return c;
    }

    /**
     * 获取当前fid下的体重的最大ID和最小ID
     *
     * @param fid
     * @return
     */
    public int[] getWeightMMId(int fid) {

        // Only positive ids count. If the user has none, the result is {0, 0}.
        int[] value = new int[2];
        int min = 0;
        int max = 0;

        Cursor c = queryWeightCursor(fid);
        // Skips rows until the first positive id, which seeds both min and max. For ids -2, 5, 3,
        // 8: -2 is skipped and 5 seeds both values. The loop below lowers min to 3 and raises max
        // to 8, giving {3, 8}.
        while (c.moveToNext()) {
            if (c.getInt(c.getColumnIndex("_id")) > 0) {
                min = c.getInt(c.getColumnIndex("_id"));
                max = c.getInt(c.getColumnIndex("_id"));
                break;
            }
        }

        // Keeps reading from where the first loop stopped and ignores any further non-positive
        // ids.
        while (c.moveToNext()) {
            int mid = c.getInt(c.getColumnIndex("_id"));
            if (mid > 0) {
                if (mid < min) {
                    min = mid;
                }
                if (mid > max) {
                    max = mid;
                }
            }
        }
        c.close();
        value[0] = min;
        value[1] = max;
        return value;
    }

    /**
     * 添加上传步数
     *
     * @param stepInfo
     */
    public void addUploadStep(Step stepInfo) {
        // 开启事务
        database.beginTransaction();
        // Same upsert pattern as addUploadWeight, keyed on time plus user. An existing row gets
        // only its step count replaced, and a new row is inserted with flag 1.
        try {
            if (findStep(stepInfo.getTime(), stepInfo.getUser_id())) {
                updataStep(stepInfo.getCount(), stepInfo.getTime(),
                        stepInfo.getUser_id());
            } else {
                // Six positional values in step column order (id, count, time, remark, user,
                // flag).
                database.execSQL(
                        "INSERT OR IGNORE INTO step VALUES (?, ?, ? , ? , ?,?)",
                        new Object[] { stepInfo.getId(), stepInfo.getCount(),
                                stepInfo.getTime(), stepInfo.getBeizhu(),
                                stepInfo.getUser_id(), 1 });
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }

    }

    /**
     * Updates the count of the row for this exact time and user. It shares a name with
     * updataStep(int, String), which edits a remark, and Java picks between them by argument
     * types.
     */
    public void updataStep(int stepCount, long time, int friendId) {
        ContentValues values = new ContentValues();
        values.put("step_bu", stepCount);
        database.update("step", values, "time = ? and friend_id = ?",
                new String[] {String.valueOf(time), String.valueOf(friendId)});
    }

    /**
     * 判断该时间的步数是否已经存在数据库中了
     *
     * @return
     */
    public boolean findStep(long time, int friendId) {
        // Runs the lookup in its own transaction so it can nest inside addUploadStep.
        database.beginTransaction();
        try {
            Cursor cursor = null;
            boolean result = false;
             cursor = database.rawQuery("SELECT * FROM step where friend_id =" + (friendId) + " and time = " + (time), null );
            result = cursor.moveToNext();
            cursor.close();
            database.setTransactionSuccessful();
            return result;
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Returns step_bu of the first unsent (flag -1) row at exactly this time, across all users. It
     * returns 0 when there is none. The finally block still ends the transaction after the return
     * value is computed.
     */
    public int findStepNum(long time) {
        int stepNum = 0;
        database.beginTransaction();
        try {
            Cursor cursor = null;
            cursor = database.rawQuery("SELECT * FROM step where flag=-1 and time = " + (time), null );
            if(cursor.moveToNext()){
                stepNum = cursor.getInt(cursor.getColumnIndex("step_bu"));
            }
            cursor.close();
            database.setTransactionSuccessful();
            return stepNum;
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Matches on time alone, so every user's step row at that time gets the new count. With rows
     * at the same time for users 3 and 4, both are changed.
     */
    public void gaiStep(long time, int bu) {
        ContentValues values = new ContentValues();
        values.put("step_bu", bu);
        database.update("step", values, "time = ? ",
                new String[] {String.valueOf(time) });
    }

    /**
     * Unlike findStep(long, int), this checks for a row at this time for any user and any flag.
     */
    public boolean findStep(long time) {
        boolean flag = false;
        database.beginTransaction();
        try {
            Cursor cursor = null;
            cursor = database.rawQuery("SELECT * FROM step where time = " + (time), null );
            if(cursor.moveToNext()){
                flag = true;
            }
            cursor.close();
            database.setTransactionSuccessful();
            return flag;
        } finally {
            database.endTransaction();
        }
    }

    /**
     * 添加上传无网的步数
     *
     * @param stepInfo
     */
    public void addUnUploadStep(Step stepInfo) {
        // 开启事务
        database.beginTransaction();
        // Keyed on time only. If any step row already exists at that time, whatever its user or
        // flag, its count is overwritten and its flag stays as it was. Otherwise a new row is
        // inserted with flag -1.
        try {
            if (findStep(stepInfo.getTime())) {
                gaiStep(stepInfo.getTime(), stepInfo.getCount());
            } else {
                // The id comes from the bean as given. This method does not call getUnStepMinId.
                database.execSQL(
                        "INSERT OR IGNORE INTO step VALUES (?, ?, ? , ? , ?,?)",
                        new Object[] { stepInfo.getId(), stepInfo.getCount(),
                                stepInfo.getTime(), stepInfo.getBeizhu(),
                                stepInfo.getUser_id(),
                                -1});
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }

    }

    /**
     * 根据时间删除步数
     *
     * @param time
     */
    public void deleteUnUploadStep(long time) {
        // Deletes every step row at that time, for all users and flags.
        database.delete("step", "time = ?",
                new String[] { time+""});
    }

    /**
     * 查询无网未传步数的游标
     *
     * @return
     */
    public Cursor queryUnStepCursor() {
        // Open cursor over all unsent step rows of every user. The caller must close it.
        Cursor c = database
                .rawQuery("SELECT * FROM step where flag = -1", null);
        return c;
    }

    /**
     * 获取无网上传的步数的负数ID
     *
     * @return
     */
    public int getUnStepMinId() {
        // Starts at 0, so with no negative id among unsent rows the method returns -1.
        int min = 0;

        Cursor c = queryUnStepCursor();
        // The first negative id seeds the minimum. If none is found, this loop consumes the whole
        // cursor and the loop below has nothing left to read.
        while (c.moveToNext()) {
            if (c.getInt(c.getColumnIndex("_id")) < 0) {
                min = c.getInt(c.getColumnIndex("_id"));
                break;
            }
        }

        // Lowers the minimum from the remaining rows. For unsent ids -4, 10, -9: -4 seeds the
        // minimum, 10 is not lower, and -9 is, so the method returns -10.
        while (c.moveToNext()) {
            int mid = c.getInt(c.getColumnIndex("_id"));
            if (mid < min) {
                min = mid;
            }
        }
        c.close();
        return min - 1;
    }

    public Step getUnStep(long time) {
        Step stepInfo = new Step();
        Cursor cursor = null;
        boolean flag = false;
        // Looks for an unsent row strictly before the given time. There is no ORDER BY, so when
        // several rows match, SQLite's scan order decides which one is returned.
        cursor = database.rawQuery("SELECT * FROM step where flag = -1 and time < " + time, null );
        flag = cursor.moveToNext();
        if (flag){
            // Only count, time and user are copied. The returned Step keeps its default id and
            // remark.
            stepInfo.setCount(cursor.getInt(cursor.getColumnIndex("step_bu")));
            stepInfo.setTime(cursor.getLong(cursor.getColumnIndex("time")));
            stepInfo.setUser_id(cursor.getInt(cursor.getColumnIndex("friend_id")));
        } else {
            // Returns null when no unsent row is older than the given time, so callers must check
            // the result.
            stepInfo = null;
        }
        cursor.close();
        return stepInfo;
    }

    /**
     * 添加计步
     *
     * @param stepInfos
     */
    public void addStep(List<Step> stepInfos) {

        // Each step goes through addUploadStep in its own transaction, so one item's failure does
        // not undo the items written before it.
        if (!stepInfos.isEmpty()) {
            for (int index = 0; index < stepInfos.size(); index++) {
                addUploadStep(stepInfos.get(index));
            }
        }
    }

    /**
     * 根据id删除step
     *
     * @param id
     */
    public void deleteStep(int id) {
        // Deletes by _id regardless of flag or user.
        database.delete("step", "_id = ?",
                new String[] { String.valueOf(id) });
    }

    /**
     * 将数据库中的id更新为修改后的备注step
     *
     * @param id
     * @param remark
     */
    public void updataStep(int id, String remark) {
        // Only the remark column of that row changes.
        ContentValues values = new ContentValues();
        values.put("remark", remark);
        database.update("step", values, "_id = ?",
                new String[] { String.valueOf(id) });
    }

    /**
     * 根据fid查询计步列表
     *
     * @param friendId
     * @return
     */
    public List<Step> getStepList(int friendId) {
        // All step rows of the user, sent and unsent, newest first.
        List<Step> stepInfos = new ArrayList<Step>();
        Cursor cursor = database.rawQuery("SELECT * FROM step where friend_id =" + (friendId) + " order by time desc", null);
        while (cursor.moveToNext()) {
            Step stepInfo = new Step();
            stepInfo.setId(cursor.getInt(cursor.getColumnIndex("_id")));
            stepInfo.setTime(cursor.getLong(cursor.getColumnIndex("time")));
            stepInfo.setCount(cursor.getInt(cursor.getColumnIndex("step_bu")));
            stepInfo.setBeizhu(cursor.getString(cursor.getColumnIndex("remark")));
            stepInfo.setUser_id(cursor.getInt(cursor.getColumnIndex("friend_id")));
            stepInfos.add(stepInfo);
        }
        cursor.close();
        return stepInfos;
    }

    /**
     * 根据传入的时间范围获取计步数量
     *
     */

    public int getStep(long start, long end, int friendId) {
        int count = 0;
        // The range is inclusive at both ends and limited to one user.
        String sql = "SELECT * FROM step where time <= " + end + " and time >= " + start + " and friend_id = " + friendId;
        Cursor cursor = database.rawQuery(sql, null);
        // Each row overwrites count, so the result is step_bu of the last row read. Without ORDER
        // BY, that row follows SQLite's scan order. The result is 0 when nothing matches.
        while (cursor.moveToNext()) {
            count = cursor.getInt(cursor.getColumnIndex("step_bu"));
        }
        cursor.close();
        return count;
    }

    /**
     * 根据fid查询计步的游标
     *
     * @param fId
     * @return
     */
    public Cursor queryStepCursor(int fId) {
        // Open cursor over all step rows of the user. The caller must close it, as getStepMMId
        // does.
        Cursor cursor = database.rawQuery("SELECT * FROM step where friend_id = " + fId, null);
        return cursor;
    }

    /**
     * 获取当前fid下的计步的最大ID和最小ID
     *
     * @param fid
     * @return
     */
    public int[] getStepMMId(int fid) {

        // Same algorithm as getWeightMMId on the step table: only positive ids count, and {0, 0}
        // is returned when there are none.
        int[] value = new int[2];
        int min = 0;
        int max = 0;

        Cursor c = queryStepCursor(fid);
        // The first positive id seeds both bounds, and non-positive ids before it are skipped.
        while (c.moveToNext()) {
            if (c.getInt(c.getColumnIndex("_id")) > 0) {
                min = c.getInt(c.getColumnIndex("_id"));
                max = c.getInt(c.getColumnIndex("_id"));
                break;
            }
        }

        while (c.moveToNext()) {
            int mid = c.getInt(c.getColumnIndex("_id"));
            if (mid > 0) {
                if (mid < min) {
                    min = mid;
                }
                if (mid > max) {
                    max = mid;
                }
            }
        }
        c.close();
        value[0] = min;
        value[1] = max;
        return value;
    }

    /**
     * 添加消息
     *
     * @param meList
     */
    public void addMessage(List<Message> meList) {
        // 开启事务
        database.beginTransaction();
        // All messages go in under one transaction. A null getCate() throws a
        // NullPointerException, which rolls back the whole batch and propagates, because this
        // method has no catch.
        try {
            for (Message message : meList) {
                // Ten positional values in message column order. The category is stored as its int
                // value and turned back into a type by MessageType.findByValue in getMessageList.
                database.execSQL(
                        "INSERT OR IGNORE INTO message VALUES (?, ?, ? , ? , ? , ? , ? , ?,? ,?)",
                        new Object[] { message.getMessageId(), message.getCate().getValue(),
                                message.getTitle(), message.getSummary(),
                                message.getTime_n(), message.getContent(),
                                message.getImage_small(), message.getImage_big(),
                                message.getUrl(), message.getQuestion_id()});
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }

    }

    /**
     * 根据id删除message
     *
     * @param id
     */
    public void deleteMessage(int id) {
        // The message key column is message_id, not _id as in the other tables.
        database.delete("message", "message_id = ?",
                new String[] { String.valueOf(id) });
    }

    /**
     * 删除全部message
     */
    public void deleteMessage() {
        // A null where-clause deletes every row in the message table.
        database.delete("message", null, null);
    }

    /**
     * 获取消息列表
     *
     * @return
     */
    public List<Message> getMessageList() {
        List<Message> messageList = new ArrayList<Message>();
        // No ORDER BY and no filter, so every message comes back in SQLite's scan order.
        Cursor cursor = database.rawQuery("SELECT * FROM message", null);
        while (cursor.moveToNext()) {
            Message message = new Message();
            message.setMessageId(cursor.getInt(cursor.getColumnIndex("message_id")));
            message.setCate(MessageType.findByValue(cursor.getInt(cursor
                    .getColumnIndex("cate"))));
            message.setTitle(cursor.getString(cursor.getColumnIndex("title")));
            message.setSummary(cursor.getString(cursor.getColumnIndex("summary")));
            message.setTime_n(cursor.getLong(cursor.getColumnIndex("time_n")));
            message.setContent(cursor.getString(cursor.getColumnIndex("content")));
            message.setImage_small(cursor.getString(cursor.getColumnIndex("image_small")));
            message.setImage_big(cursor.getString(cursor.getColumnIndex("image_big")));
            message.setUrl(cursor.getString(cursor.getColumnIndex("url")));
            message.setQuestion_id(cursor.getInt(cursor.getColumnIndex("question_id")));

            messageList.add(message);
        }
        cursor.close();
        return messageList;
    }

    /**
     * 添加病历数据
     *
     * @param bl
     */
    public long addBingLi(BingLi bl, String userId) {
        // The image URLs are written to bingli_image before the record itself is inserted. A null
        // image list throws before anything reaches bingli. SQLiteDatabase.insert returns the new
        // row id, or -1 when the insert fails, and that value is returned as is.
        ContentValues values = new ContentValues();
        values.put("_id", bl.getId());
        values.put("t_flag", bl.getTflag());
        values.put("time", bl.getTime());
        values.put("remark", bl.getRemark());
        values.put("image_url", bl.getUrl());
        values.put("type", bl.getType());
        values.put("user_id", userId);
        addBingLiImageUrl(bl.getId(), bl.getImg_url());
        long result = database.insert("bingli", null, values);
        return result;
    }

    /**
     * 添加病历数据--集合
     *
     * @param list
     */
    public void addBingLiList(List<BingLi> list, String userId) {
        // There is no transaction, so each record and its images are written on their own. insert
        // reports a failure by returning -1, which is not checked, so the loop goes on. An
        // exception, for example from a null image list, stops the loop and is printed. Records
        // written before it stay stored.
        try{
            for(BingLi bl: list){
                ContentValues values = new ContentValues();
                values.put("_id", bl.getId());
                values.put("t_flag", bl.getTflag());
                values.put("time", bl.getTime());
                values.put("remark", bl.getRemark());
                values.put("image_url", bl.getUrl());
                values.put("type", bl.getType());
                values.put("user_id", userId);
                addBingLiImageUrl(bl.getId(), bl.getImg_url());
                database.insert("bingli", null, values);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 获取数据库中最大的t_flag值
     */
    public int getBingLiMaxTflag(String userId){
        int flag = 0;
        try{
            // Sorting t_flag descending and reading only the first row gives the user's highest
            // t_flag. The method returns 0 when the user has no records or the query throws.
            Cursor cursor = database.rawQuery("SELECT * FROM bingli where user_id = ? order by t_flag desc",
                    new String[] { userId });
            if(cursor.moveToNext()){
                flag = cursor.getInt(cursor.getColumnIndex("t_flag"));
            }
            cursor.close();
        }catch(Exception e){
            e.printStackTrace();
        }

        return flag;
    }

    /**
     * 修改病历数据
     *
     * @param bl
     * @param userId
     * @return
     */
    public int updateBingLi(BingLi bl, String userId) {
        // All image rows of the record are deleted and re-added from the bean before the record
        // row is updated. The update matches _id and user_id together and returns the number of
        // rows changed. The images are replaced even when that number is 0.
        ContentValues values = new ContentValues();
        values.put("_id", bl.getId());
        values.put("t_flag", bl.getTflag());
        values.put("time", bl.getTime());
        values.put("remark", bl.getRemark());
        values.put("image_url", bl.getUrl());
        values.put("type", bl.getType());
        values.put("user_id", userId);
        deleteBingLiImageUrl(bl.getId());
        addBingLiImageUrl(bl.getId(), bl.getImg_url());
        int result = database.update("bingli", values, "_id = ? and user_id = ?",
                new String[]{String.valueOf(bl.getId()), userId});
        return result;
    }

    /**
     * 通过userId获取病历list
     *
     * @param userId
     * @param type 病历类型
     * @return
     */
    public List<BingLi> getBingLiList(String userId, int type) {
        // The list is created only after rawQuery succeeds. If the query throws SQLException, the
        // method returns null, not an empty list.
        List<BingLi> list = null;
        try {
            // userId is bound as a parameter, while type is appended as a number. Rows come back
            // newest first.
            Cursor cursor = database.rawQuery("select * from bingli where user_id = ?" +
                    " and type = " + type + " order by time desc", new String[] { userId });
            list = new ArrayList<BingLi>();
            while (cursor.moveToNext()) {
                BingLi bl = new BingLi();
                int id = cursor.getInt(cursor.getColumnIndex("_id"));
                bl.setId(id);
                bl.setUrl(cursor.getString(cursor.getColumnIndex("image_url")));
                // time is read with getInt, although the blood-pressure readers use getLong for
                // their time column.
                bl.setTime(cursor.getInt(cursor.getColumnIndex("time")));
                bl.setRemark(cursor.getString(cursor.getColumnIndex("remark")));
                bl.setType((byte) cursor.getInt(cursor.getColumnIndex("type")));
                bl.setTflag(cursor.getInt(cursor.getColumnIndex("t_flag")));
                // Runs one extra query per record to fill in its image URLs, so n records cost n +
                // 1 queries.
                bl.setImg_url(getBingLiImageUrlList(id));
                list.add(bl);
            }
            cursor.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 删除病历数据
     * @param bl
     */
    public void deleteBingLi(BingLi bl,String user_id) {
        // The record is deleted only if it belongs to user_id, but its images are then deleted by
        // id alone, whether or not a record row was removed.
        database.delete("bingli", "user_id = ? and _id = ?",
                new String[] { user_id, String.valueOf(bl.getId())});
        deleteBingLiImageUrl(bl.getId());
    }

    /**
     * 获取图片Url
     *
     * @param id
     */
    public List<String> getBingLiImageUrlList(int id) {
        // image_id holds the owning record's _id. URLs come back in scan order, with no ORDER BY.
        Cursor cursor = database.rawQuery("select * from bingli_image where image_id = " + id,null);
        List<String> list = new ArrayList<String>();
        while(cursor.moveToNext()){
            list.add(cursor.getString(cursor.getColumnIndex("image_url")));
        }
        cursor.close();
        return list;
    }

    /**
     * 添加图片Url
     *
     * @param id
     * @param list
     */
    public void addBingLiImageUrl(int id,List<String> list) {
        // Inserts one bingli_image row per URL, linked by image_id. An empty list inserts nothing,
        // and a null list throws NullPointerException. Nothing stops the same URL from being
        // stored twice.
        for(int i = 0;i<list.size();i++){
            ContentValues values = new ContentValues();
            values.put("image_id", id);
            values.put("image_url", list.get(i));
            database.insert("bingli_image", null, values);
        }
    }
    /**
     * 删除病历图片
     *
     * @param id
     */
    public void deleteBingLiImageUrl(int id) {
        // Removes every image row linked to the record id.
        database.delete("bingli_image", "image_id = ?",
                new String[] { String.valueOf(id) });
    }

    /* 关闭数据库*/
    public void closeDB() {
        // Closes the shared handle. getInstance keeps returning this same manager afterwards, and
        // the constructor's open is not repeated, so any later call runs against the closed
        // database.
        database.close();
    }
}
