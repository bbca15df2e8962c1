/*
 * Consumer that receives each item together with its int index.
 */
package com.lannovo.uisdk.callback;

public interface IndexedConsumer<T> {
    void accept(int index, T data);
}
