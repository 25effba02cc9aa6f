/*
 * Shows a rating prompt for as long as the "rated" preference is false. Every button on that
 * prompt sets "rated" to true, so it stops appearing once the user picks any button. The positive
 * button first opens a second dialog, and its one button opens the store listing for this package
 * and sets "hiRated".
 */
package app.billing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import app.media.AppPrefs;

public class RatingDialog {

    /**
     * Supplies the context for both dialogs and the toasts, and launches the store intent.
     */
    public Activity activity;

    public RatingDialog(Activity activity) {
        this.activity = activity;
    }

    public void showRatingIfNeeded() {
        if (!AppPrefs.getPreferences().getBoolean("rated", false)) {
            showRatePrompt();
        }
    }

    public final void showRatePrompt() {
        AlertDialog dialog = new AlertDialog.Builder(activity).setIcon(R.mipmap.icon).setTitle(R.string.rate_now)
            .setMessage(R.string.rate_body)
            .setPositiveButton(R.string.rate, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    openStore(RatingDialog.this);
                    // The store dialog is already shown when the flag is written; commit stores it
                    // synchronously before this handler returns.
                    AppPrefs.getPreferences().edit().putBoolean("rated", true).commit();
                }
            })
            .setNegativeButton(R.string.not_now, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // The negative and neutral buttons behave the same: a thank-you toast and the
                    // flag set, so the prompt is not shown again.
                    Toast.makeText(activity, R.string.thanks_feedback, Toast.LENGTH_SHORT).show();
                    AppPrefs.getPreferences().edit().putBoolean("rated", true).commit();
                }
            })
            .setNeutralButton(R.string.not_interested, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    Toast.makeText(activity, R.string.thanks_feedback, Toast.LENGTH_SHORT).show();
                    AppPrefs.getPreferences().edit().putBoolean("rated", true).commit();
                }
            })
            .create();
        dialog.show();
    }

    /**
     * Static helper that only forwards to showStoreDialog on the given instance.
     */
    public static void openStore(RatingDialog dialog) {
        dialog.showStoreDialog();
    }

    public final void showStoreDialog() {
        AlertDialog dialog = new AlertDialog.Builder(activity).setIcon(R.mipmap.icon).setTitle(R.string.whats_new)
            .setMessage(R.string.hifi_body)
            .setPositiveButton(R.string.hifi_star, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // The market: URI points to the listing of this app's own package.
                    intent.setData(Uri.parse("market://details?id=" + activity.getPackageName()));
                    // The intent starts only when an installed activity can handle it; without one
                    // nothing opens, but "hiRated" is still set.
                    if (intent.resolveActivity(activity.getPackageManager()) != null) activity.startActivity(intent);
                    AppPrefs.getPreferences().edit().putBoolean("hiRated", true).commit();
                }
            })
            .create();
        dialog.show();
    }

}
