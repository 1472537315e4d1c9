// Stand-in for material-dialogs' MaterialDialog: its Builder (obfuscated names) builds an android AlertDialog.
package com.afollestad.materialdialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class MaterialDialog extends AlertDialog {

    public interface SingleButtonCallback {
        void onClick(MaterialDialog dialog, DialogAction which);
    }

    protected MaterialDialog(Builder builder) {
        super(builder.context);
        if (builder.content != null) {
            setMessage(builder.content);
        }
        setCancelable(builder.cancelable);
        addButton(BUTTON_POSITIVE, builder.positiveText, DialogAction.POSITIVE, builder.onPositive);
        addButton(BUTTON_NEGATIVE, builder.negativeText, DialogAction.NEGATIVE, builder.onNegative);
        addButton(BUTTON_NEUTRAL, builder.neutralText, DialogAction.NEUTRAL, builder.onNeutral);
    }

    private void addButton(int which, CharSequence text, final DialogAction action,
                           final SingleButtonCallback callback) {
        if (text == null) {
            return;
        }
        setButton(which, text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int button) {
                if (callback != null) {
                    callback.onClick(MaterialDialog.this, action);
                }
            }
        });
    }

    public static class Builder {
        private final Context context;
        private CharSequence content;
        private CharSequence positiveText;
        private CharSequence negativeText;
        private CharSequence neutralText;
        private SingleButtonCallback onPositive;
        private SingleButtonCallback onNegative;
        private SingleButtonCallback onNeutral;
        private boolean cancelable = true;

        public Builder(Context context) {
            this.context = context;
        }

        /** content(int) */
        public Builder a(int contentRes) {
            content = context.getText(contentRes);
            return this;
        }

        /** cancelable(boolean) */
        public Builder a(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /** positiveText(int) */
        public Builder b(int textRes) {
            return b(context.getText(textRes));
        }

        /** positiveText(CharSequence) */
        public Builder b(CharSequence text) {
            positiveText = text;
            return this;
        }

        /** negativeText(int) */
        public Builder c(int textRes) {
            return d(context.getText(textRes));
        }

        /** neutralText(CharSequence) */
        public Builder c(CharSequence text) {
            neutralText = text;
            return this;
        }

        /** negativeText(CharSequence) */
        public Builder d(CharSequence text) {
            negativeText = text;
            return this;
        }

        /** onPositive */
        public Builder a(SingleButtonCallback callback) {
            onPositive = callback;
            return this;
        }

        /** onNegative */
        public Builder b(SingleButtonCallback callback) {
            onNegative = callback;
            return this;
        }

        /** onNeutral */
        public Builder c(SingleButtonCallback callback) {
            onNeutral = callback;
            return this;
        }

        /** build() */
        public MaterialDialog b() {
            return new MaterialDialog(this);
        }
    }
}
