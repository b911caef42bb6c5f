/*
 * Keeps one shared set of message listeners and passes each received message and error code to
 * every listener in it. Callers add and remove listeners by object equality. Delivery order
 * follows HashSet iteration and is unspecified.
 */
package com.galnero.methods;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;

import java.util.HashSet;
import java.util.Iterator;

public class MsgListenerManager {
    private static MsgListenerManager manager;
    /**
     * A listener added twice is held once, so a single removeListener call unregisters it.
     */
    private HashSet<MsgListener> listenerSet = new HashSet<>();

    public static MsgListenerManager getInstance() {
        if (manager == null)
            manager = new MsgListenerManager();
        return manager;
    }

    public interface MsgListener {
        void receiveMsg(Message message, RongIMClient.ErrorCode errorCode);
    }

    /**
     * 添加监听
     */
    public void addListener(MsgListener listener) {
        listenerSet.add(listener);
    }

    /**
     * 删除监听
     */
    public void removeListener(MsgListener listener) {
        listenerSet.remove(listener);
    }

    public void notifyNewMsgListener(Message message, RongIMClient.ErrorCode errorCode) {
        if (listenerSet.size() != 0) {
            // The live set is iterated, so a listener that adds or removes a listener from inside
            // receiveMsg makes HashSet's iterator throw ConcurrentModificationException.
            Iterator<MsgListener> iterator = listenerSet.iterator();
            while (iterator.hasNext()) {
                MsgListener listener = iterator.next();
                if (listener != null) {
                    listener.receiveMsg(message, errorCode);
                }
            }
        }
    }

}
