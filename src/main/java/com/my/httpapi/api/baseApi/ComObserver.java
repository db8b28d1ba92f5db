/*
 * Observes one RxJava request and ties it to an optional progress dialog, a shared disposable
 * container and a result listener. On subscription the disposable joins the caller's
 * CompositeDisposable, so the owner can dispose every pending request at once. onStart shows the
 * dialog through handler message 1, and values go to the OnLoadingListener. Completion, error or a
 * dialog cancel each send message 2 and drop the handler. Errors are routed in this order: a
 * token-invalid error clears the activity stack, then a ProgressManageError if one was given, and
 * otherwise a toast for known types.
 */
package com.my.httpapi.api.baseApi;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;

import com.my.httpapi.api.baseApiInterface.OnLoadingListener;
import com.my.httpapi.api.baseApiInterface.ProgressManageError;
import com.my.httpapi.api.baseApiStatus.ErrorType;
import com.my.httpapi.api.baseApiStatus.ServerException;
import com.my.httpapi.api.baseApiStatus.TokenInvalidException;
import com.my.httpapi.api.baseProgress.ProgressCancelListener;
import com.my.httpapi.api.baseProgress.ProgressDialogHandler;
import com.my.httpapi.api.baseUtils.ActivityStackHelper;
import com.my.httpapi.api.baseUtils.Toast;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class ComObserver<T> extends BaseObserver<T> implements ProgressCancelListener {

    /**
     * Owned by the caller and may be null, in which case the subscription is not tracked.
     */
    private CompositeDisposable mCompositeDisposable;
    private ProgressDialogHandler mProgressDialogHandler;

    /**
     * When set, this takes over every non-token error, and no toast is shown.
     */
    private ProgressManageError progressManageError;

    private OnLoadingListener onLoadingListener;


    /**
     * A dialog handler exists only when isDialogShow is true; without it, show and dismiss do
     * nothing.
     */
    public ComObserver(CompositeDisposable mCompositeDisposable, OnLoadingListener onLoadingListener, Context context, boolean isDialogShow) {
        this.mCompositeDisposable = mCompositeDisposable;
        this.onLoadingListener = onLoadingListener;
        if (isDialogShow){
            mProgressDialogHandler = new ProgressDialogHandler(context, this, false);
        }
    }
    /**
     * Same as above, but the given AlertDialog is passed to the handler.
     */
    public ComObserver(CompositeDisposable mCompositeDisposable, OnLoadingListener onLoadingListener, AlertDialog alertDialog, Context context, boolean isDialogShow) {
        this.mCompositeDisposable = mCompositeDisposable;
        this.onLoadingListener = onLoadingListener;
        if (isDialogShow){
            mProgressDialogHandler = new ProgressDialogHandler(context, this, alertDialog, false);
        }
    }

    /**
     * Adds an error handler that replaces the default toasts.
     */
    public ComObserver(CompositeDisposable mCompositeDisposable, OnLoadingListener onLoadingListener, ProgressManageError progressManageError,Context context, boolean isDialogShow) {
        this.mCompositeDisposable = mCompositeDisposable;
        this.onLoadingListener = onLoadingListener;
        this.progressManageError = progressManageError;
        if (isDialogShow) {
            mProgressDialogHandler = new ProgressDialogHandler(context, this, false);
        }
    }
    /**
     * Combines the AlertDialog variant with a custom error handler.
     */
    public ComObserver(CompositeDisposable mCompositeDisposable, OnLoadingListener onLoadingListener, AlertDialog alertDialog, ProgressManageError progressManageError,Context context, boolean isDialogShow) {
        this.mCompositeDisposable = mCompositeDisposable;
        this.onLoadingListener = onLoadingListener;
        this.progressManageError = progressManageError;
        if (isDialogShow){
            mProgressDialogHandler = new ProgressDialogHandler(context, this, alertDialog, false);
        }
    }
    @Override
    public void onStart() {
        showProgressDialog();
    }
    @Override
    public void onSubscribe(Disposable d) {
        // The disposable is added before the superclass sees it, so it is tracked from the start
        // of the request.
        if(mCompositeDisposable != null){
            mCompositeDisposable.add(d);
        }
        super.onSubscribe(d);
    }

    @Override
    public void onError(Throwable e) {
        // The dialog is dismissed first, so it closes even when the error is then ignored.
        dismissProgressDialog();
        // Errors with a null or empty message are dropped with no toast and no callback, except
        // a token-invalid error.
        if(e != null && (e instanceof TokenInvalidException || !TextUtils.isEmpty(e.getMessage()))){
            if (e instanceof TokenInvalidException) {
                //过期
                ActivityStackHelper.clearAndFinishActivity();
            }else{
                // Reached only for errors that are not token-invalid and have a non-empty message,
                // which is what gets passed on.
                if (progressManageError != null) {
                    progressManageError.error(e.getMessage());
                    return;
                }
                e.getMessage().matches(".*[a-zA-z].*");
                // A server's failure shows its own message; of the other exceptions only these three
                // network ones produce a toast.
                if (e instanceof ServerException) {
                    Toast.show(e.getMessage());
                } else if (e instanceof SocketTimeoutException) {
                    Toast.show(ErrorType.TIME_OUT.getMessage());
                }else if(e instanceof ConnectException){
                    Toast.show(ErrorType.TIME_ERROR.getMessage());
                }else if(e instanceof UnknownHostException){
                    Toast.show(ErrorType.TIME_CANCEL.getMessage());
                }
            }
        }
    }

    @Override
    public void onNexted(T t) {
        // With no listener, the value is dropped, but the stream still runs to completion.
        if (onLoadingListener != null){
            onLoadingListener.onNext(t);
        }
    }

    @Override
    public void onCompleted() {
        dismissProgressDialog();
    }

    /**
     * The handler is built with this object as its cancel listener; cancelling only closes the
     * dialog and does not dispose the request.
     */
    @Override
    public void onCancelProgress() {
        dismissProgressDialog();
    }

    private void showProgressDialog() {
        if (mProgressDialogHandler != null) {
            // 1: show the progress dialog
            mProgressDialogHandler.obtainMessage(1).sendToTarget();
        }
    }

    private void dismissProgressDialog() {
        if (mProgressDialogHandler != null) {
            // 2: dismiss the progress dialog
            mProgressDialogHandler.obtainMessage(2).sendToTarget();
            // Clearing the handler makes dismissal run once. A later onError, onCompleted or
            // cancel finds null and does nothing, and a later onStart cannot show the dialog
            // again.
            mProgressDialogHandler = null;
        }
    }
}
