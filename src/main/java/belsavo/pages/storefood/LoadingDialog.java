package belsavo.pages.storefood;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * The modal wait dialog shown while a screen talks to the backend; it can't be cancelled.
 */
public class LoadingDialog {
    private Activity activity;
    private ProgressDialog dialog;

    public LoadingDialog(Activity activity) {
        this.activity = activity;
    }

    public void startLoadingDialog() {
        dialog = new ProgressDialog(activity);
        dialog.setMessage("جاري التحميل...");
        dialog.setCancelable(false);
        dialog.show();
    }

    public void dismessDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
