package com.sample.android.trivialdrivesample.ui;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A MediatorLiveData for events: each value that is set is handed to one observer once, and
 * not again when an observer comes back or another one is added.
 */
public class SingleMediatorLiveEvent<T> extends MediatorLiveData<T> {
    private final AtomicBoolean pending = new AtomicBoolean(false);

    @Override
    public void observe(@NonNull LifecycleOwner owner, @NonNull Observer<? super T> observer) {
        super.observe(owner, once(observer));
    }

    @Override
    public void observeForever(@NonNull Observer<? super T> observer) {
        super.observeForever(once(observer));
    }

    @Override
    public void setValue(T t) {
        pending.set(true);
        super.setValue(t);
    }

    private Observer<T> once(Observer<? super T> observer) {
        return t -> {
            if (pending.compareAndSet(true, false)) {
                observer.onChanged(t);
            }
        };
    }
}
