/*
 * Stores and reads chat messages in the per-user database through one shared instance from
 * getInstance. Writes are synchronized on that instance; reads are not. Every read maps rows
 * through select, and most msgID-keyed writes go through update, so a new column has to be added
 * both to add and to select. Conversation queries bind the friend's id to both placeholders of
 * CONVERSATION; the paging methods bind their two arguments separately.
 */
package com.obdario.chat.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obdario.chat.entity.ChatMessage;
import com.obdario.common.dao.BaseDao;
import com.obdario.common.db.DBManager;
import com.obdario.control.init.AppSetting;

import java.util.LinkedList;

/**
 * 聊天消息表 (tab_message). A conversation with a friend is every row the friend sent
 * (fromUserid) or received (toUserid); rows are kept in the order they were stored (_id). A
 * received message is new until its ack is set (ack 0, as ChatMessage.getMessagebyack reads it)
 * unless it was read in the open chat (state 6); for a sent message ack 1 means the friend has
 * read it.
 */
public class ChatMessageDao extends BaseDao {

    public static final String TABLE_NAME = "tab_message";

    /**
     * Rows sent by the first id or received by the second; binding the friend's id twice covers
     * both directions of the chat.
     */
    private static final String CONVERSATION = "(fromUserid=? or toUserid=?)";
    /**
     * Rows received from the friend that are not yet acked and are not in state 6.
     */
    private static final String NEW_FROM = "fromUserid=? and ack=0 and state<>6";

    /**
     * Cached instance, rebuilt by getInstance whenever the user's database object changes.
     */
    private static ChatMessageDao chatMessageDao = null;

    public ChatMessageDao(SQLiteDatabase db, Context context) {
        super(db, context);
    }

    /** One instance for the current user's database, rebuilt when the user changes. */
    public static synchronized ChatMessageDao getInstance(String userid) {
        SQLiteDatabase userDb = DBManager.getInstant().getUserDb(userid);
        // Compares object identity, so a different database object for the same user also builds a
        // new dao.
        if (chatMessageDao == null || chatMessageDao.db != userDb) {
            chatMessageDao = new ChatMessageDao(userDb, AppSetting.ThisApplication);
        }
        return chatMessageDao;
    }

    /** 保存一条消息 */
    public synchronized void add(ChatMessage cm) {
        ContentValues cv = new ContentValues();
        cv.put("msgID", cm.getMsgID());
        cv.put("showName", cm.getShowName());
        cv.put("state", cm.getState());
        cv.put("commType", cm.getCommType());
        cv.put("body", cm.getBody());
        cv.put("distance", cm.getDistance());
        // Times are stored as text and read back with getLong in select.
        cv.put("createTime", String.valueOf(cm.getCreateTime()));
        cv.put("msgSendType", cm.getMsgSendType());
        cv.put("localFileName", cm.getLocalFileName());
        cv.put("fileLength", cm.getFileLength());
        cv.put("fromUserid", cm.getFromUserid());
        cv.put("toUserid", cm.getToUserid());
        cv.put("ack", cm.getAck());
        cv.put("flowerNumber", cm.getFlowerNumber());
        cv.put("ackTime", String.valueOf(cm.getAckTime()));
        add(TABLE_NAME, cv);
    }

    /** 通过消息ID获取消息, null if none */
    public ChatMessage getChatMessageByMsgID(String msgID) {
        // Ordered by _id, so a duplicated msgID returns the earliest stored row.
        LinkedList<ChatMessage> list = select("msgID=?", new String[]{msgID}, "_id", null);
        return list.isEmpty() ? null : list.getFirst();
    }

    /** Same as getChatMessageByMsgID. */
    public ChatMessage getMessageByMsgId(String msgID) {
        return getChatMessageByMsgID(msgID);
    }

    /** The smallest _id of the conversation (0 when it is empty). */
    public int getMessageByMsgMinId(String fromUserid, String toUserid) {
        Cursor c = db.rawQuery("select min(_id) from " + TABLE_NAME + " where " + CONVERSATION,
                new String[]{fromUserid, toUserid});
        int minId = c.moveToFirst() ? c.getInt(0) : 0;
        c.close();
        return minId;
    }

    /**
     * One page of the conversation, oldest first: skipping the newest offset messages, the count
     * messages before them.
     */
    public LinkedList<ChatMessage> getMessageArray(String fromUserid, String toUserid, int offset, int count) {
        // Example: ids 1 to 50, offset 20, count 10. Descending order skips 50 to 31 and takes 30
        // to 21, and the loop turns that into 21 to 30.
        LinkedList<ChatMessage> page = select(CONVERSATION, new String[]{fromUserid, toUserid},
                "_id desc", offset + "," + count);
        LinkedList<ChatMessage> list = new LinkedList<ChatMessage>();
        for (ChatMessage cm : page) {
            // Adding each row at the front reverses the newest-first page into oldest-first.
            list.addFirst(cm);
        }
        return list;
    }

    /** 该好友发来的未读消息 */
    public LinkedList<ChatMessage> getNewChatMessageByUserid(String userid) {
        // Oldest first, by _id.
        return select(NEW_FROM, new String[]{userid}, "_id", null);
    }

    /** 未读消息数 */
    public int getNewCountByUserid(String userid) {
        Cursor c = db.rawQuery("select count(*) from " + TABLE_NAME + " where " + NEW_FROM,
                new String[]{userid});
        int count = c.moveToFirst() ? c.getInt(0) : 0;
        c.close();
        return count;
    }

    /** 清除未读: the friend's messages count as read. */
    public synchronized void clearNewCount(String userid) {
        ContentValues cv = new ContentValues();
        cv.put("ack", 1);
        // Only NEW_FROM rows change, so sent rows and state-6 rows keep their ack, and ackTime is
        // not set here, unlike in updataMessageack.
        db.update(TABLE_NAME, cv, NEW_FROM, new String[]{userid});
    }

    /** 会话中的图片消息 (commType 1) */
    public LinkedList<ChatMessage> getImageChatMessageByUserid(String userid) {
        // The friend's id is bound twice so that both directions are matched.
        return select(CONVERSATION + " and commType=1", new String[]{userid, userid}, "_id", null);
    }

    /** 会话中除通话记录 (commType 3) 以外的消息 */
    public LinkedList<ChatMessage> getNotCallChatMessageByUserid(String userid) {
        return select(CONVERSATION + " and commType<>3", new String[]{userid, userid}, "_id", null);
    }

    public synchronized void updataMessageState(String msgID, int state) {
        ContentValues cv = new ContentValues();
        cv.put("state", state);
        update(msgID, cv);
    }

    /** 状态和时长 (秒, kept in fileLength) */
    public synchronized void updataMessageState(String msgID, int state, long seconds) {
        ContentValues cv = new ContentValues();
        cv.put("state", state);
        // Duration reuses the fileLength column, so for these messages fileLength holds seconds,
        // not a size.
        cv.put("fileLength", seconds);
        update(msgID, cv);
    }

    /** 状态和本地文件 */
    public synchronized void updataMessageState(String msgID, int state, String localFileName) {
        ContentValues cv = new ContentValues();
        cv.put("state", state);
        cv.put("localFileName", localFileName);
        update(msgID, cv);
    }

    public synchronized void updataMessageBody(String msgID, String body) {
        ContentValues cv = new ContentValues();
        cv.put("body", body);
        update(msgID, cv);
    }

    public synchronized void updataMessagepath(String msgID, String localFileName) {
        ContentValues cv = new ContentValues();
        cv.put("localFileName", localFileName);
        update(msgID, cv);
    }

    /** 阅读标志, with the time it was set */
    public synchronized void updataMessageack(String msgID, int ack) {
        ContentValues cv = new ContentValues();
        cv.put("ack", ack);
        // Every ack change also stamps ackTime with the current time in milliseconds.
        cv.put("ackTime", String.valueOf(System.currentTimeMillis()));
        update(msgID, cv);
    }

    public synchronized void updataMessageFlowersNumber(String msgID, int flowerNumber) {
        ContentValues cv = new ContentValues();
        cv.put("flowerNumber", flowerNumber);
        update(msgID, cv);
    }

    /** Makes the message the newest of the table (last _id, created now). */
    public synchronized void moveToEnd(String msgID) {
        // The new _id is one past the current maximum, so ordering by _id and the paging in
        // getMessageArray show this message last.
        db.execSQL("update " + TABLE_NAME + " set _id=(select max(_id)+1 from " + TABLE_NAME
                + "), createTime=? where msgID=?", new Object[]{String.valueOf(System.currentTimeMillis()), msgID});
    }

    /** 发出的阅后即焚视频 (commType 10) 对方已读后标记为已焚 (state 6) */
    public synchronized void firedSendOutVideoMessage() {
        ContentValues cv = new ContentValues();
        cv.put("state", 6);
        // Works on the whole table, not on one conversation: every sent commType-10 row with ack 1
        // becomes state 6.
        db.update(TABLE_NAME, cv, "commType=10 and msgSendType='send' and ack=1", null);
    }

    public synchronized void delMessage(String msgID) {
        del(TABLE_NAME, "msgID=?", new String[]{msgID});
    }

    /** 删除与该好友的全部消息 */
    public synchronized void delAllMessage(String userid) {
        del(TABLE_NAME, CONVERSATION, new String[]{userid, userid});
    }

    /** Deletes the rest of this message's conversation, keeping the message itself. */
    public synchronized void delNotThisMsgId(String msgID) {
        // Nothing is deleted when the msgID is unknown.
        ChatMessage cm = getChatMessageByMsgID(msgID);
        if (cm != null) {
            // Both ends have to be among the message's two users. Example: for a message from A to
            // B, rows A→B and B→A are deleted, except this msgID.
            del(TABLE_NAME, "fromUserid in (?,?) and toUserid in (?,?) and msgID<>?",
                    new String[]{cm.getFromUserid(), cm.getToUserid(), cm.getFromUserid(), cm.getToUserid(), msgID});
        }
    }

    private void update(String msgID, ContentValues cv) {
        db.update(TABLE_NAME, cv, "msgID=?", new String[]{msgID});
    }

    /**
     * Every read method ends here: all columns in the given order and limit, with the cursor
     * closed before the list is returned.
     */
    private LinkedList<ChatMessage> select(String selection, String[] args, String orderBy, String limit) {
        LinkedList<ChatMessage> list = new LinkedList<ChatMessage>();
        Cursor c = query(TABLE_NAME, null, selection, args, null, null, orderBy, limit);
        while (c.moveToNext()) {
            ChatMessage cm = new ChatMessage();
            cm.set_ID(c.getInt(c.getColumnIndex("_id")));
            cm.setMsgID(c.getString(c.getColumnIndex("msgID")));
            cm.setShowName(c.getString(c.getColumnIndex("showName")));
            cm.setState(c.getInt(c.getColumnIndex("state")));
            cm.setCommType(c.getInt(c.getColumnIndex("commType")));
            cm.setBody(c.getString(c.getColumnIndex("body")));
            cm.setDistance(c.getString(c.getColumnIndex("distance")));
            cm.setCreateTime(c.getLong(c.getColumnIndex("createTime")));
            cm.setMsgSendType(c.getString(c.getColumnIndex("msgSendType")));
            cm.setLocalFileName(c.getString(c.getColumnIndex("localFileName")));
            cm.setFileLength(c.getLong(c.getColumnIndex("fileLength")));
            cm.setFromUserid(c.getString(c.getColumnIndex("fromUserid")));
            cm.setToUserid(c.getString(c.getColumnIndex("toUserid")));
            cm.setAck(c.getInt(c.getColumnIndex("ack")));
            cm.setFlowerNumber(c.getInt(c.getColumnIndex("flowerNumber")));
            cm.setAckTime(c.getLong(c.getColumnIndex("ackTime")));
            list.add(cm);
        }
        c.close();
        return list;
    }
}
