package com.jalmebex.mediadownloader.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.safedk.android.utils.Logger;
import com.jalmebex.mediadownloader.R;
import com.jalmebex.mediadownloader.activity.MainActivity;

import app.media.AppPrefs;
import app.billing.ApiRequest;
import app.billing.BillingManager;
import app.billing.NetworkUtils;

public class PurchaseDialog extends DialogFragment implements View.OnClickListener {

    private MainActivity mActivity;
    private Runnable mCallback;

    private void _onPurchaseFailure(int responseCode, String debugMessage) {
        final Context context = this.mActivity;
        String message = debugMessage;
        switch (responseCode) {
            case 2: // service unavailable
                if (!NetworkUtils.isConnected(context)) {
                    message = context.getString(R.string.no_network_connection);
                }
                break;
            case -1: // service disconnected
                if (!NetworkUtils.isConnected(context)) {
                    message = context.getString(R.string.no_network_connection);
                } else {
                    message = context.getString(R.string.check_network_connection);
                }
                break;
            case 3: // billing unavailable
                message = context.getString(R.string.error_not_support_purchase);
        }

        if (responseCode == 3) {
            // Needs to prompt user to update/install Google Play Services.
            if (getActivity() == null)
                return;

            GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
            int status = googleApiAvailability.isGooglePlayServicesAvailable(getActivity());
            if (status != ConnectionResult.SUCCESS && googleApiAvailability.isUserResolvableError(status)) {
                // If the user is in a position to resolve the error, display an error dialog
                googleApiAvailability.getErrorDialog(getActivity(), status, 9000).show();

                Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
            } else {
                new AlertDialog.Builder(getActivity())
                        .setIcon(R.mipmap.icon)
                        .setCancelable(false)
                        .setTitle(R.string.purchase_title)
                        .setMessage(getActivity().getString(R.string.unresolvable_play_services) + '\n' + message)
                        .setPositiveButton(R.string.upgrade_play_services, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface di, int which) {
                                di.dismiss();
                                Uri mUri = Uri.parse("market://details?id=com.google.android.gms");
                                safedkStartActivity(PurchaseDialog.this, new Intent(Intent.ACTION_VIEW, mUri));
                            }
                        })
                        .create()
                        .show();
            }
        } else {
            if (getActivity() == null)
                return;

            new AlertDialog.Builder(getActivity())
                    .setIcon(R.mipmap.icon)
                    .setTitle(R.string.unresolvable_play_services)
                    .setMessage(message)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface di, int which) {
                            di.dismiss();
                        }
                    })
                    .create()
                    .show();
        }
    }

    public static PurchaseDialog newInstance(Runnable callback) {
        PurchaseDialog fragment = new PurchaseDialog();
        fragment.mCallback = callback;
        return fragment;
    }

    private void purchase(final String sku) {
        BillingManager.getInstance().connect(new BillingManager.ResultCallback() {
            @Override
            public void onResult(boolean success, int responseCode, String debugMessage) {
                if (success) {
                    BillingManager.getInstance().purchaseItem(getActivity(), sku, new BillingManager.PurchaseListener() {
                        @Override
                        public void onPurchased(String jwt, String originJson, String sku) {
                            // Update plans and dismiss
                            int plans = 0;
                            if ("plan1".equals(sku)) {
                                plans = 5;
                            } else if ("plan2".equals(sku)) {
                                plans = 10;
                            } else if ("plan3".equals(sku)) {
                                plans = 20;
                            } else if ("plan4".equals(sku)) {
                                plans = 50;
                            }

                            AppPrefs.addCount(plans);

                            // Toast ok
                            Toast.makeText(getContext(), R.string.purchase_succeed, Toast.LENGTH_LONG).show();

                            // Report the purchase
                            ApiRequest request = ApiRequest.create("purchase");
                            request.putString("order_id", jwt);
                            request.putString("sku", sku);
                            request.send(null);

                            // Dismiss
                            dismiss();

                            // Run callback
                            if (mCallback != null)
                                mCallback.run();
                        }

                        @Override
                        public void onError(int responseCode, String debugMessage) {
                            _onPurchaseFailure(responseCode, debugMessage);
                        }

                        @Override
                        public void onCancelled() {

                        }
                    });
                } else {
                    _onPurchaseFailure(responseCode, debugMessage);
                }
            }
        });
    }

    /**
     * Called when a fragment is first attached to its context.
     * {@link #onCreate(Bundle)} will be called after this.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mActivity = (MainActivity) context;
        mActivity.setMaskVisible(true, false);
    }

    /**
     * Called when a view has been clicked.
     *
     * @param view The view that was clicked.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnClose:
                dismiss();
                break;
            case R.id.plan1:
                purchase("plan1");
                break;
            case R.id.plan2:
                purchase("plan2");
                break;
            case R.id.plan3:
                purchase("plan3");
                break;
            case R.id.plan4:
                purchase("plan4");
                break;
        }
    }

    /**
     * Called to have the fragment instantiate its user interface view.
     * This is optional, and non-graphical fragments can return null. This will be called between
     * {@link #onCreate(Bundle)} and {@link #onActivityCreated(Bundle)}.
     * <p>A default View can be returned by calling {@code super.onCreateView(inflater, container, savedInstanceState)}
     * in your implementation.</p>
     *
     * @param inflater           The LayoutInflater object that can be used to inflate any views
     *                           in the fragment.
     * @param container          If non-null, this is the parent view that the fragment's UI
     *                           should be attached to. The fragment should not add the view
     *                           itself, but this can be used to generate the LayoutParams of
     *                           the view.
     * @param savedInstanceState If non-null, this fragment is being re-constructed from a previous
     *                           saved state as given here.
     * @return Return the View for the fragment's UI, or null.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_plan, container, false);
    }

    /**
     * Called when the dialog is dismissed.
     *
     * @param dialog The dialog that was dismissed will be passed into the
     *               method.
     */
    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        mActivity.setMaskVisible(false, true);
    }

    /**
     * Called when the Fragment is visible to the user.  This is generally
     * tied to {@code Activity.onStart} of the containing
     * Activity's lifecycle.
     */
    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Called immediately after {@link #onCreateView(LayoutInflater, ViewGroup, Bundle)}
     * has returned, but before any saved state has been restored in to the view.
     * This gives subclasses a chance to initialize themselves once
     * they know their view hierarchy has been completely created.  The fragment's
     * view hierarchy is not however attached to its parent at this point.
     *
     * @param view               The View returned by {@link #onCreateView(LayoutInflater, ViewGroup, Bundle)}.
     * @param savedInstanceState If non-null, this fragment is being re-constructed from a previous
     *                           saved state as given here.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // View init
        Button plan1 = view.findViewById(R.id.plan1);
        Button plan2 = view.findViewById(R.id.plan2);
        Button plan3 = view.findViewById(R.id.plan3);
        Button plan4 = view.findViewById(R.id.plan4);

        view.findViewById(R.id.btnClose).setOnClickListener(this);
        plan1.setOnClickListener(this);
        plan2.setOnClickListener(this);
        plan3.setOnClickListener(this);
        plan4.setOnClickListener(this);

        // Billing setup
        final BillingManager manager = BillingManager.getInstance();
        manager.connect(new SkuLoadCallback(this, view, plan1, plan2, plan3, plan4));
    }

    // Logs the call, then starts the activity from the fragment
    public static void safedkStartActivity(Fragment fragment, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroidx/fragment/app/Fragment;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        fragment.startActivity(intent);
    }
}
