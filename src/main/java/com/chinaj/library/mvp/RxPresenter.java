/*
 * Subclasses hand each subscription to addDisposable, and destroy clears them all after the base
 * presenter has run its own destroy, so callbacks stop with the presenter.
 */
package com.chinaj.library.mvp;

import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter;
import com.hannesdorfmann.mosby3.mvp.MvpView;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * A presenter that disposes its subscriptions when it is destroyed.
 */
public class RxPresenter<V extends MvpView> extends MvpBasePresenter<V> {
    private final CompositeDisposable disposables = new CompositeDisposable();

    protected void addDisposable(Disposable disposable) {
        disposables.add(disposable);
    }

    @Override
    public void destroy() {
        super.destroy();
        // Unlike dispose, clear leaves the container usable, so a later addDisposable is still
        // tracked.
        disposables.clear();
    }
}
