/*
 * FIFO queue of pending statistics items, held by a lazily created singleton. Producers append
 * with enQueue or with mark, which wraps a string map in a JSONObject, and the JZStatisticsHelper
 * poller removes items from the head with deQueue.
 */
package com.zensatra.statistics.sdk;

import java.util.LinkedList;
import java.util.Map;

import org.json.JSONObject;

/**
 * 埋点辅助队列
 */
public class MarkHelper {

    public static volatile MarkHelper markHelper;

    /**
     * Holds JSONObject and JZBaseEntity items for the poller; any other type is removed and
     * dropped when dequeued.
     */
    public final LinkedList<Object> markList = new LinkedList<>();


    public static MarkHelper getInstance() {
        if (markHelper == null) {
            synchronized (MarkHelper.class) {
                if (markHelper == null) {
                    markHelper = new MarkHelper();
                }
            }
        }
        return markHelper;
    }

    /**
     * 初始化队列，置空
     */
    public void clear() {
        //如果只是想把LinkedList的引用置为null的话可以用ll = null;但是如果想清空LinkedList则需要用ll.clear()
        markList.clear();
    }


    /**
     * 判断队列是否为空
     */
    public boolean QueueEmpty() {
        return markList.isEmpty();
    }

    /**
     * 获取队头元素
     */
    public Object QueuePeek() {
        // Throws NoSuchElementException on an empty queue, unlike deQueue, which returns null.
        return markList.getFirst();
    }

    /**
     * 获取队列的长度
     */
    public int QueueLength() {
        return markList.size();
    }

    /**
     * 入队列
     */
    public void enQueue(Object object) {
        markList.addLast(object);
    }

    /**
     * 出队列
     */
    public Object deQueue() {
        // Returning null when the queue is empty lets the poller call this on every run without
        // checking first.
        if (!markList.isEmpty()) {
            return markList.removeFirst();
        } else {
            return null;
        }
    }

    /**
     * 添加一条statistics
     */
    public void mark(Map<String, String> params) {

        // Queued as the JSONObject that the poller sends.
        enQueue(new JSONObject(params));
    }
}
