/*
 * Base class for the app's screens. onCreate sets the layout from getLayout, takes the shared
 * request queue, then calls initViewId, initData and setListener in that order, so subclasses can
 * use their views and the queue in initData. It also gives subclasses a progress-dialog helper and
 * a network check.
 */
package com.tang.app.life.base;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import com.android.volley.RequestQueue;
import com.tang.app.life.util.NetworkConnectUtil;
import com.tang.app.life.view.CustomProgressDialog;

public abstract class BaseActivity extends ActionBarActivity {
    /**
     * Holds only the dialog made by the latest showProgress call.
     */
    private CustomProgressDialog mProgressDialog;
    private RequestQueue mRequestQueue;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayout());
        // Fetched before the subclass hooks run, because initData in subclasses such as
        // BrandActivity queues requests at once.
        mRequestQueue = LifeApplication.getRequestQueue();
        initViewId();
        initData();

        setListener();
    }
    protected abstract int getLayout();
    protected abstract void initData();
    protected abstract void initViewId();
    protected abstract void setListener();

    /**
     * Creates a new dialog on every call and overwrites mProgressDialog, so dismissProgressDialog
     * reaches only the newest one.
     */
    protected void showProgress(String message, boolean isCanceledOnTouchOutside, boolean isCancelable) {
        mProgressDialog = CustomProgressDialog.createDialog(this);
        mProgressDialog.setMessage(message);
        mProgressDialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside);
        mProgressDialog.setCancelable(isCancelable);
        // The cancel hook is registered only for cancelable dialogs. Otherwise
        // progressDialogCancelEvent is never called.
        if(isCancelable) {
            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
                @Override
                public void onCancel(DialogInterface dialog) {
                    progressDialogCancelEvent();
                }
            });
        }
        mProgressDialog.show();
    }

    protected void dismissProgressDialog() {
        // The null and isShowing checks let callers use this even if no dialog was ever shown or
        // it is already closed.
        if(mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Does nothing by default; subclasses override it to react when the user cancels a cancelable
     * dialog.
     */
    protected void progressDialogCancelEvent() {}

    protected RequestQueue getRequestQueue(){
        return mRequestQueue;
    }

    protected boolean isNetworkConnected() {
        return NetworkConnectUtil.isConnected(this);
    }
}
