/*
 * Generic event holding a sender, a type tag of type T and a ThreadMode, which is Default unless
 * given; subclasses fix T to String and add payloads.
 */
package com.tellevan.blelibrary.event;

public class Event<T> {

    protected Object sender;
    protected T type;
    protected ThreadMode threadMode;

    public Event(Object sender, T type, ThreadMode threadMode) {
        this.sender = sender;
        this.type = type;
        this.threadMode = threadMode;
    }

    public Event(Object sender, T type) {
        this(sender, type, ThreadMode.Default);
    }

    public Object getSender() {
        return sender;
    }

    public T getType() {
        return type;
    }

    public ThreadMode getThreadMode() {
        return threadMode;
    }

    /**
     * Returns this, so the mode can be changed in the same expression that creates the event.
     */
    public Event<T> setThreadMode(ThreadMode threadMode) {
        this.threadMode = threadMode;
        return this;
    }

    public enum ThreadMode {
        Background,
        Main,
        Default
    }
}
