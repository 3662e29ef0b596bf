/*
 * Requests a set of runtime permissions. It first shows a dialog with the given message when
 * Android reports that a rationale should be shown for any of them.
 */
package com.galnotor.photobackgroundchanger.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.ActivityCompat;

public class PermissionHelper {


    public static void requestPermission(final Activity activity, final String[] permissions, String permissionMessage) {

        boolean showRationale = false;
        // One permission needing a rationale is enough to show the dialog for the whole set.
        for (int i = 0; i < permissions.length; i++) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i]))
                showRationale = true;
        }

        if (showRationale) {
            AlertDialog alertDialog = new AlertDialog.Builder(activity)
                    .create();
            alertDialog.setMessage(permissionMessage);
            alertDialog.setTitle("Permissions Required");
            // Only Ok goes on to request, and the result comes back to the activity under request
            // code 56.
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    ActivityCompat.requestPermissions(activity, permissions, 56);
                }
            });
            // Cancel closes the dialog without requesting, so the activity receives no permission
            // result.
            alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alertDialog.show();
        } else ActivityCompat.requestPermissions(activity, permissions, 56);
    }
}
