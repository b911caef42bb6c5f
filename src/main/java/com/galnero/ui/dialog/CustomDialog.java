/*
 * Dialogs on the customDialog style. The Builder collects the title, message or content view, the
 * button texts and listeners, and the cancel flags. create() inflates the common layout and wires
 * it without showing it. The static helpers build and show in one step and return the dialog so
 * the caller can dismiss it later. The ad helper builds its own layout without the Builder.
 */
package com.galnero.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.galnero.R;

/**
 * The app's dialog. Callers either pass their own layout to a CustomDialog(context, theme), or
 * use the static helpers, which build the common title / message / two-button dialog.
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context, int themeResId) {
        // themeResId is the style applied to the dialog window.
        super(context, themeResId);
    }

    /**
     * A null or empty title or button text hides that part. A button with a null listener just
     * dismisses; with a listener, the listener is called and must dismiss itself.
     */
    public static Dialog showDialog(Context context, String title, String message, String positiveText,
                                    String negativeText, DialogInterface.OnClickListener positiveListener,
                                    DialogInterface.OnClickListener negativeListener) {
        // Cancelable stays at the Builder default of true, and touch-outside is left to the dialog
        // and style default.
        Dialog dialog = new Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(positiveText, positiveListener)
                .setNegativeButton(negativeText, negativeListener).create();
        dialog.show();
        return dialog;
    }

    /**
     * Like showDialog, with contentView in place of the message.
     */
    public static Dialog showOtherViewDialog(Context context, String title, View contentView, String positiveText,
                                             String negativeText, DialogInterface.OnClickListener positiveListener,
                                             DialogInterface.OnClickListener negativeListener) {
        Builder builder = new Builder(context).setTitle(title)
                .setPositiveButton(positiveText, positiveListener)
                .setNegativeButton(negativeText, negativeListener);
        // Set on the field directly because the Builder has no setter for it. The outer class can
        // reach this private field.
        builder.contentView = contentView;
        Dialog dialog = builder.create();
        dialog.show();
        return dialog;
    }

    /**
     * The home ad: the image (from Glide's cache once it has been preloaded) and a close button
     * below it. A tap on the image goes to imageClickListener, which decides about dismissing.
     */
    public static Dialog showMainAdViewDialog(Activity activity, String imageUrl,
                                              View.OnClickListener imageClickListener) {
        final CustomDialog dialog = new CustomDialog(activity, R.style.customDialog);
        View layout = View.inflate(activity, R.layout.dialog_main_ad, null);
        ImageView ivAdImage = (ImageView) layout.findViewById(R.id.ivAdImage);
        ivAdImage.setOnClickListener(imageClickListener);
        // The close button always dismisses, whatever the image listener does.
        layout.findViewById(R.id.tvAdClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(layout);
        // DiskCacheStrategy.SOURCE keeps the downloaded source on disk, so an earlier load of the
        // same URL lets the image come from cache.
        Glide.with(activity).load(imageUrl).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(ivAdImage);
        // Shown only after the content view is set, so the window opens with its layout in place.
        dialog.show();
        return dialog;
    }

    public static class Builder {
        private Context context;
        private String title;
        private String message;
        private String positiveText;
        private String negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;
        private View contentView;
        /**
         * Dialogs can be cancelled with back unless setCancelable(false) is called.
         */
        private boolean cancelable = true;
        /**
         * Boxed on purpose: null means the touch-outside setting of the dialog is left untouched,
         * and only an explicit call changes it.
         */
        private Boolean cancelOnTouchOutside;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setCancelOnTouchOutside(boolean cancelOnTouchOutside) {
            this.cancelOnTouchOutside = cancelOnTouchOutside;
            return this;
        }

        /**
         * Builds the dialog without showing it.
         */
        public CustomDialog create() {
            final CustomDialog dialog = new CustomDialog(context, R.style.customDialog);
            View layout = View.inflate(context, R.layout.dialog_custom_common, null);

            TextView tvTitle = (TextView) layout.findViewById(R.id.tvDialogTitle);
            tvTitle.setText(title);
            // An empty title hides the title view completely instead of leaving a blank line.
            tvTitle.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);

            TextView tvMessage = (TextView) layout.findViewById(R.id.tvDialogMessage);
            // With a content view the message text is not set at all. The content frame is emptied
            // first, so whatever the layout placed there gives way to contentView.
            if (contentView != null) {
                FrameLayout flContent = (FrameLayout) layout.findViewById(R.id.flDialogContent);
                flContent.removeAllViews();
                // A view can have only one parent, so contentView must not already be attached
                // elsewhere or addView throws.
                flContent.addView(contentView, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            } else {
                tvMessage.setText(message);
            }

            boolean hasPositive = !TextUtils.isEmpty(positiveText);
            boolean hasNegative = !TextUtils.isEmpty(negativeText);
            setButton(dialog, (TextView) layout.findViewById(R.id.tvDialogPositive), positiveText,
                    positiveListener, DialogInterface.BUTTON_POSITIVE);
            setButton(dialog, (TextView) layout.findViewById(R.id.tvDialogNegative), negativeText,
                    negativeListener, DialogInterface.BUTTON_NEGATIVE);
            // The divider between the buttons shows only when both buttons are present.
            layout.findViewById(R.id.vDialogButtonDivider)
                    .setVisibility(hasPositive && hasNegative ? View.VISIBLE : View.GONE);

            dialog.setContentView(layout);
            dialog.setCancelable(cancelable);
            // Applied only when setCancelOnTouchOutside was called.
            if (cancelOnTouchOutside != null) {
                dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
            }
            return dialog;
        }

        private void setButton(final CustomDialog dialog, TextView button, String text,
                               final DialogInterface.OnClickListener listener, final int which) {
            // A hidden button gets no click listener.
            if (TextUtils.isEmpty(text)) {
                button.setVisibility(View.GONE);
                return;
            }
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // which carries BUTTON_POSITIVE or BUTTON_NEGATIVE, so one listener can
                        // serve both buttons and tell them apart.
                        listener.onClick(dialog, which);
                    } else {
                        dialog.dismiss();
                    }
                }
            });
        }
    }
}
