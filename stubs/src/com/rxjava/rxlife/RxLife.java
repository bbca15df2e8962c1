/*
 * Stand-in for the RxLife library (not served by any registry here): ties an Observable to a
 * screen's lifecycle. Results arrive on the main thread and the subscription is disposed when the
 * LifecycleOwner is destroyed.
 */
package com.rxjava.rxlife;

import androidx.lifecycle.LifecycleOwner;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableConverter;

public final class RxLife {
    private RxLife() {
    }

    /** For Observable.to(): the result is delivered on the main thread while owner lives. */
    public static <T> ObservableConverter<T, ObservableLife<T>> toMain(LifecycleOwner owner) {
        return (Observable<T> upstream) -> new ObservableLife<>(upstream, owner);
    }
}
