/*
 * Base Android activity that caches resources on create, sets fullscreen window flags, starts
 * other activities by class with optional extras, and checks network connectivity. netTest passes
 * the system ConnectivityManager to UrlLoader.isAvailable. On failure it shows a dialog whose
 * retry button reruns netTest and whose exit button finishes the activity. On success it calls the
 * netTestPass hook.
 */
package libs.common.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.WindowManager;

import libs.common.net.UrlLoader;

public abstract class BaseActivity extends Activity {
    /**
     * Holds the last failure dialog so a later netTest call can dismiss it before showing another.
     */
    private AlertDialog netAlert = null;

    /**
     * Set only in onCreate, so subclasses should read it after calling super.onCreate.
     */
    protected Resources res;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        res = getResources();
    }

    protected void setFullscreen(boolean enable) {
        // Each branch sets a single flag through its own mask, leaving other window flags
        // unchanged.
        if (enable)
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        else
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
    }

    public void startActivity(Class<?> cls) {
        startActivity(cls, null);
    }

    public void startActivity(Class<?> cls, Bundle bundle) {
        final Intent intent = new Intent();
        intent.setClass(this, cls);
        // With a null bundle the activity starts with no extras.
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    public void netTest() {
        // Dismissing first keeps repeated calls from stacking dialogs.
        if (this.netAlert != null && this.netAlert.isShowing())
            this.netAlert.dismiss();

        final ConnectivityManager manager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (!UrlLoader.isAvailable(manager)) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("網路連線失敗!");
            builder.setPositiveButton("重試", new OnClickListener() {
                @Override
                public void onClick(DialogInterface di, int which) {
                    netTest();
                }
            });
            builder.setNegativeButton("結束", new OnClickListener() {
                @Override
                public void onClick(DialogInterface di, int which) {
                    finish();
                }
            });
            // The back key cannot close it, so the user must choose retry or exit.
            builder.setCancelable(false);
            this.netAlert = builder.create();
            this.netAlert.show();
        } else
            netTestPass();
    }

    // Called by netTest() when the network is available.
    protected void netTestPass() {
    }
}
