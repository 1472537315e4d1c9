// Stand-in for the maker's helper library: mail intents and the exit prompt.
package com.chanel.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

public class EmailIntentHelper {
    private static boolean finished;

    /** Opens a mail app addressed to email with the subject and body filled in. */
    public static void sendEmail(Context context, String email, String subject, String body) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException ignore) {
        }
    }

    /**
     * Shows the exit prompt when there is prompt text and returns true; isFinished() turns true
     * once the prompt is closed. Without prompt text it returns false and shows nothing.
     */
    public static boolean showIfNeeded(Activity activity, int mode, String promptData, String source) {
        if (promptData == null || promptData.isEmpty()) {
            return false;
        }
        finished = false;
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setMessage(promptData)
                .setPositiveButton(android.R.string.ok, null)
                .create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finished = true;
            }
        });
        dialog.show();
        return true;
    }

    public static boolean isFinished() {
        return finished;
    }

    public static void setFinished(boolean value) {
        finished = value;
    }
}
