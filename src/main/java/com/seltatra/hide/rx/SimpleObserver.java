/*
 * Supplies empty onSubscribe, onError and onComplete so subclasses implement only onNext; errors
 * and completion are ignored.
 */
package com.seltatra.hide.rx;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * An Observer that only needs onNext.
 */
public abstract class SimpleObserver implements Observer<Object> {

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onError(Throwable e) {
    }

    @Override
    public void onComplete() {
    }
}
