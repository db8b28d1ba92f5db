/*
 * Shows and hides one progress dialog from any thread: callers send SHOW_PROGRESS_DIALOG or
 * DISMISS_PROGRESS_DIALOG, and handleMessage acts on them on the UI thread. If no dialog was
 * given, a plain one is built on the first show and reused after that. A user cancel is passed to
 * the cancel listener.
 */
package com.my.httpapi.api.baseProgress;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Shows (message 1) and dismisses (message 2) a request's progress dialog on the main thread. The
 * dialog is the one given, or a plain "Loading..." dialog.
 */
public class ProgressDialogHandler extends Handler {
    public static final int SHOW_PROGRESS_DIALOG = 1;
    public static final int DISMISS_PROGRESS_DIALOG = 2;

    private final Context context;
    private final ProgressCancelListener cancelListener;
    private final boolean cancelable;
    private AlertDialog dialog;

    public ProgressDialogHandler(Context context, ProgressCancelListener cancelListener, boolean cancelable) {
        this(context, cancelListener, null, cancelable);
    }

    public ProgressDialogHandler(Context context, ProgressCancelListener cancelListener, AlertDialog dialog, boolean cancelable) {
        // Bound to the main looper, so handleMessage runs on the UI thread whichever thread sends
        // the message.
        super(Looper.getMainLooper());
        this.context = context;
        this.cancelListener = cancelListener;
        this.dialog = dialog;
        this.cancelable = cancelable;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == SHOW_PROGRESS_DIALOG) {
            if (dialog == null) {
                dialog = new AlertDialog.Builder(context).setMessage("Loading...").create();
            }
            dialog.setCancelable(cancelable);
            dialog.setOnCancelListener(d -> cancelListener.onCancelProgress());
            // A second show message while the dialog is already up does nothing.
            if (!dialog.isShowing()) {
                dialog.show();
            }
        } else if (msg.what == DISMISS_PROGRESS_DIALOG && dialog != null) {
            dialog.dismiss();
        }
    }
}
