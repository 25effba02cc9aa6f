package com.jalmebex.mediadownloader.dialog;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.jalmebex.mediadownloader.R;

/**
 * Explains the refused storage permission. The user asks for it again, or goes on without it.
 */
public class PermissionDialog extends DialogFragment {
    private PermissionResultListener mListener;

    public static PermissionDialog newInstance(PermissionResultListener listener) {
        PermissionDialog dialog = new PermissionDialog();
        dialog.mListener = listener;
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        final AlertDialog dialog = new AlertDialog.Builder(requireContext())
                .setTitle(R.string.permission_title)
                .setMessage(R.string.permission_body)
                .setPositiveButton(R.string.ask_again, null)
                .setNegativeButton(R.string.continue_without, (d, which) -> mListener.onPermissionResult(false))
                .create();
        // Asking again keeps the dialog open, so the answer still reaches this fragment.
        dialog.setOnShowListener(d -> dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(
                v -> requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2)));
        return dialog;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Refused again: the dialog stays for the user to go on without it.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            dismissAllowingStateLoss();
            mListener.onPermissionResult(true);
        }
    }

    public interface PermissionResultListener {
        void onPermissionResult(boolean isGranted);
    }
}
