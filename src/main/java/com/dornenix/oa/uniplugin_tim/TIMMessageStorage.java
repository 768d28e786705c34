/*
 * In-memory cache of V2TIMMessage lists, keyed by a stream identifier passed as userID, with
 * messages matched by getMsgID. Each method fetches the stream's list, finds positions through
 * checkExists, which does a linear scan returning the first matching index, and puts the list back
 * into the map. Lists keep insertion order, except that addMessageList can prepend a batch.
 */
package com.dornenix.oa.uniplugin_tim;

import com.tencent.imsdk.v2.V2TIMMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TIMMessageStorage {
    /**
     * A key is absent until its first add; clearMessage keeps the key with an empty list.
     */
    private Map<String, ArrayList<V2TIMMessage>> messageStore;

    public TIMMessageStorage() {
        this.messageStore = new HashMap<>();
    }

    public void addMessage(V2TIMMessage msg, String userID) {
        ArrayList<V2TIMMessage> messages = messageStore.get(userID);
        if (messages == null) {
            messages = new ArrayList<>();
        }
        // An existing ID is replaced at the same index, keeping its position: [a,b,c] plus a new b
        // gives [a,new b,c]. Unknown IDs are appended.
        int index = checkExists(msg, userID);
        if (index == -1) {
            messages.add(msg);
        } else {
            messages.remove(index);
            messages.add(index, msg);
        }
        // The put is needed because a newly created list is not yet in the map.
        messageStore.put(userID, messages);
    }

    /**
     * Incoming messages are checked only against the stored list, not against each other, so two
     * entries with the same ID in msgList are both added. A null insertBefore throws when unboxed.
     */
    public void addMessageList(ArrayList<V2TIMMessage> msgList, String userID, Boolean insertBefore) {
        ArrayList<V2TIMMessage> messages = messageStore.get(userID);
        ArrayList<V2TIMMessage> newMessageList = new ArrayList<>();
        for (V2TIMMessage msg : msgList) {
            int index = checkExists(msg, userID);
            if (index == -1) {
                newMessageList.add(msg);
            }
        }
        if (messages == null) {
            messages = new ArrayList<>();
        }
        if (insertBefore) {
            // Prepending keeps the batch order: stored [c,d] plus batch [a,b] gives [a,b,c,d].
            messages.addAll(0, newMessageList);
        } else {
            messages.addAll(newMessageList);
        }
        messageStore.put(userID, messages);
    }

    /**
     * 判断指定消息是否在消息数组中存在
     *
     * @param msg：指定消息
     * @param userID：消息流的标记符
     * @return int 存在返回它的下标，不存在返回-1
     */
    public int checkExists(V2TIMMessage msg, String userID) {
        // A null message or a stream with no list is reported as not found.
        if (msg == null) {
            return -1;
        }
        ArrayList<V2TIMMessage> messages = messageStore.get(userID);
        if (messages == null) {
            return -1;
        }
        String msgInID = msg.getMsgID();
        for (int i = 0; i < messages.size(); i++) {
            V2TIMMessage originMsg = messages.get(i);
            String originMsgID = originMsg.getMsgID();
            if (originMsgID.equals(msgInID)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 清除指定消息流
     *
     * @param userID：消息流的标记符
     */
    public void clearMessage(String userID) {
        ArrayList<V2TIMMessage> messages = messageStore.get(userID);
        if (messages == null) {
            return;
        }
        // Only streams that already exist are reset; clearing an unknown userID creates nothing.
        messages = new ArrayList<>();
        messageStore.put(userID, messages);
    }

    /**
     * 删除指定消息流中的指定消息
     *
     * @param MsgIDDeleted：需要删除的消息的ID
     * @param userID：消息流的标记符
     */
    public void deleteMessage(String MsgIDDeleted, String userID) {
        ArrayList<V2TIMMessage> messages = messageStore.get(userID);
        if (messages == null) {
            return;
        }
        // Only the first message with a matching ID is removed, and the break ends the loop right
        // after the removal, which the for-each over the same list requires.
        for (V2TIMMessage msg : messages) {
            String msgID = msg.getMsgID();
            if (msgID.equals(MsgIDDeleted)) {
                messages.remove(msg);
                break;
            }
        }
        messageStore.put(userID, messages);
    }

    /**
     * 删除指定消息流中的多个消息
     * @param messageList：需要删除的消息的列表
     * @param userID：消息流的标记符
     */
    public void deleteMessageList(List<V2TIMMessage> messageList, String userID) {
        ArrayList<V2TIMMessage> messages = this.messageStore.get(userID);
        if (messages == null) {
            return;
        }

        int indexToDelete;
        Iterator<V2TIMMessage> iterator = messageList.iterator();

        while(iterator.hasNext()) {
            V2TIMMessage message = iterator.next();
            // The index is looked up again for each message, so earlier removals cannot shift a
            // later target onto the wrong element.
            indexToDelete = this.checkExists(message, userID);
            if (indexToDelete > -1) {
                messages.remove(indexToDelete);
            }
        }

        this.messageStore.put(userID, messages);
    }

    /**
     * 根据指定的消息ID，查找指定消息流下的消息
     *
     * @param messageIDInQuery：输入的消息ID
     * @param userID：消息流的标记符
     * @return V2TIMMessage
     */
    public V2TIMMessage getMessage(String messageIDInQuery, String userID) {
        // Returns the first message with a matching ID, or null when none matches or the stream is
        // absent.
        V2TIMMessage targetMessage = null;
        ArrayList<V2TIMMessage> messages = this.messageStore.get(userID);
        if (messages == null) {
            return null;
        }

        Iterator<V2TIMMessage> iterator = messages.iterator();

        while(iterator.hasNext()) {
            V2TIMMessage message = iterator.next();
            String messageID = message.getMsgID();
            if (messageID.equals(messageIDInQuery)) {
                targetMessage = message;
                break;
            }
        }

        return targetMessage;
    }

    /**
     * 更新指定消息流中的指定消息
     *
     * @param msg：输入的消息
     * @param userID：消息流的标记符
     */
    public void updateMessage(V2TIMMessage msg, String userID) {
        ArrayList<V2TIMMessage> messages = messageStore.get(userID);
        // With no list yet, the work is delegated to addMessage, which creates the list; otherwise
        // it behaves like addMessage on the existing list.
        if (messages == null) {
            this.addMessage(msg, userID);
            return;
        }
        int index = checkExists(msg, userID);
        if (index == -1) {
            messages.add(msg);
        } else {
            messages.remove(index);
            messages.add(index, msg);
        }
        messageStore.put(userID, messages);
    }
}
