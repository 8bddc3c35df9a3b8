/*
 * Subclasses can rely on a fixed order: by the time initVariable, initView and initData run,
 * mContext is set, the window flag is applied and the layout is inflated, so findViewById already
 * works in initView. EventBus registration comes before these hooks and is undone in onDestroy,
 * which checks isRegistered, so screens that never registered skip it. The loading dialog is
 * created lazily, once per screen, and then reused.
 */
package com.chinaj.library.mvp;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;

import com.hannesdorfmann.mosby3.mvp.MvpActivity;
import com.hannesdorfmann.mosby3.mvp.MvpPresenter;
import com.hannesdorfmann.mosby3.mvp.MvpView;

import org.greenrobot.eventbus.EventBus;

/**
 * Base screen: sets the layout, binds EventBus when asked, then runs initVariable, initView and initData.
 */
public abstract class BaseMvpActivity<V extends MvpView, P extends MvpPresenter<V>> extends MvpActivity<V, P> {
    protected String TAG = getClass().getSimpleName();
    protected Context mContext;
    private ProgressDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        if (isHideStatusBar()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(getLayoutId());
        if (isBindEventBus()) {
            EventBus.getDefault().register(this);
        }
        initVariable();
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        // Dismissed before super.onDestroy so a showing dialog is closed while its window still
        // exists.
        dissmissLoadingDialog();
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    protected abstract int getLayoutId();

    protected abstract void initVariable();

    protected abstract void initView();

    protected abstract void initData();

    /**
     * Default true: every screen is fullscreen unless it overrides this.
     */
    protected boolean isHideStatusBar() {
        return true;
    }

    protected boolean isBindEventBus() {
        return false;
    }

    public void showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setMessage("加载中...");
        }
        // Showing a dialog on a finishing activity can fail with a bad-token window error, so a
        // finishing screen just skips it and keeps the dialog for later.
        if (!isFinishing()) {
            loadingDialog.show();
        }
    }

    public void dissmissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
}
