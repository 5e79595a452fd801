/*
 * LIFO stack over a LinkedList whose head is the top: push A then B gives getFirst B, and pop
 * returns B, then A.
 */
package com.lanrato.h5gamessdk.model;

import java.util.LinkedList;

/**
 * 页面栈：push 压入栈顶，pop 弹出栈顶，getFirst 取当前栈顶
 */
public class SDKStack<E> {
    private final LinkedList<E> list = new LinkedList<>();

    public void push(E e) {
        list.addFirst(e);
    }

    public E pop() {
        // On an empty stack this returns null instead of throwing, so a pushed null cannot be told
        // from an empty stack.
        return list.isEmpty() ? null : list.removeFirst();
    }

    public E getFirst() {
        return list.isEmpty() ? null : list.getFirst();
    }

    public int size() {
        return list.size();
    }

    public void clear() {
        list.clear();
    }
}
