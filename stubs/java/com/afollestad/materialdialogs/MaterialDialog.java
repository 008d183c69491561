// Stand-in for the MaterialDialogs library (com.afollestad.materialdialogs): an AlertDialog with the
// short Builder member names the app calls.
package com.afollestad.materialdialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

public class MaterialDialog extends AlertDialog {

    public interface SingleButtonCallback {
        void onClick(MaterialDialog dialog, DialogAction which);
    }

    protected MaterialDialog(Context context) {
        super(context);
    }

    private void addButton(int which, CharSequence text, final SingleButtonCallback callback, final DialogAction action) {
        if (text == null) return;
        // The dialog dismisses itself after the listener returns.
        setButton(which, text, (dialog, w) -> {
            if (callback != null) callback.onClick(this, action);
        });
    }

    public static class Builder {
        private final Context context;
        private CharSequence title, content, positiveText, neutralText, negativeText;
        private SingleButtonCallback onPositive, onNegative, onNeutral;
        private boolean cancelable = true;

        public Builder(Context context) {
            this.context = context;
        }

        /** Title. */
        public Builder a(int titleRes) {
            title = context.getText(titleRes);
            return this;
        }

        /** Content text. */
        public Builder b(int contentRes) {
            content = context.getText(contentRes);
            return this;
        }

        /** Positive button text. */
        public Builder c(int textRes) {
            return c(context.getText(textRes));
        }

        public Builder c(CharSequence text) {
            positiveText = text;
            return this;
        }

        /** Negative button text. */
        public Builder d(int textRes) {
            return e(context.getText(textRes));
        }

        /** Neutral button text. */
        public Builder d(CharSequence text) {
            neutralText = text;
            return this;
        }

        /** Negative button text. */
        public Builder e(CharSequence text) {
            negativeText = text;
            return this;
        }

        /** On positive. */
        public Builder a(SingleButtonCallback callback) {
            onPositive = callback;
            return this;
        }

        /** On negative. */
        public Builder b(SingleButtonCallback callback) {
            onNegative = callback;
            return this;
        }

        /** On neutral. */
        public Builder c(SingleButtonCallback callback) {
            onNeutral = callback;
            return this;
        }

        /** Cancelable. */
        public Builder a(boolean value) {
            cancelable = value;
            return this;
        }

        /** Builds the dialog. */
        public MaterialDialog b() {
            MaterialDialog dialog = new MaterialDialog(context);
            if (title != null) dialog.setTitle(title);
            if (content != null) dialog.setMessage(content);
            dialog.setCancelable(cancelable);
            dialog.addButton(DialogInterface.BUTTON_POSITIVE, positiveText, onPositive, DialogAction.POSITIVE);
            dialog.addButton(DialogInterface.BUTTON_NEUTRAL, neutralText, onNeutral, DialogAction.NEUTRAL);
            dialog.addButton(DialogInterface.BUTTON_NEGATIVE, negativeText, onNegative, DialogAction.NEGATIVE);
            return dialog;
        }
    }
}
