/*
 * Wraps android.app.AlertDialog.Builder so callers chain setters on an SDK type. Each setter
 * forwards to the platform builder and returns this. create hands back the platform dialog without
 * showing it.
 */
package com.ixdetro.adsdk.utils;

import android.content.Context;
import android.content.DialogInterface;

/**
 * A plain platform alert dialog behind a builder, so it works on any activity theme.
 */
public final class AlertDialog {

    private AlertDialog() {
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        /**
         * Takes its styling from the theme of the context passed to newBuilder.
         */
        private final android.app.AlertDialog.Builder builder;

        /**
         * Private, so instances come only from AlertDialog.newBuilder.
         */
        private Builder(Context context) {
            builder = new android.app.AlertDialog.Builder(context);
        }

        public Builder setTitle(int titleId) {
            builder.setTitle(titleId);
            return this;
        }

        /**
         * The int overloads take string resource ids, which the platform builder resolves through
         * the context. The CharSequence overloads take ready text.
         */
        public Builder setMessage(int messageId) {
            builder.setMessage(messageId);
            return this;
        }

        public Builder setMessage(CharSequence message) {
            builder.setMessage(message);
            return this;
        }

        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            builder.setPositiveButton(textId, listener);
            return this;
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            builder.setPositiveButton(text, listener);
            return this;
        }

        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            builder.setNegativeButton(textId, listener);
            return this;
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            builder.setNegativeButton(text, listener);
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            builder.setCancelable(cancelable);
            return this;
        }

        /**
         * Runs when the user cancels the dialog. That can happen only while the dialog is
         * cancelable, which is the platform default unless setCancelable(false) was called.
         */
        public Builder setOnCancelListener(DialogInterface.OnCancelListener listener) {
            builder.setOnCancelListener(listener);
            return this;
        }

        /**
         * Each call builds a new dialog from the current settings, and the caller has to show it.
         */
        public android.app.AlertDialog create() {
            return builder.create();
        }
    }
}
