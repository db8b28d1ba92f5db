/*
 * Callback with one method, performed, which receives an Event typed by the same T.
 */
package com.tellevan.blelibrary.event;

public interface EventListener<T> {

    void performed(Event<T> event);

}
