/*
 * Presenters drive the loading dialog through the view, and BaseMvpActivity already has both
 * methods with these signatures.
 */
package com.chinaj.library.mvp;

import com.hannesdorfmann.mosby3.mvp.MvpView;

/**
 * A view that can show and hide the loading dialog while its presenter works.
 */
public interface BaseMvpView extends MvpView {
    void showLoadingDialog();

    void dissmissLoadingDialog();
}
