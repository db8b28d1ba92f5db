/*
 * Builds a confirmation dialog through a fluent builder: the setters only store values, and
 * create() inflates dialog_custom, fills it and hides each part that was never set. The message,
 * picture and each button are optional: a null message or button text, or an image id of 0, makes
 * that view GONE. Each shown button calls its listener with the dialog and BUTTON_POSITIVE or
 * BUTTON_NEGATIVE, then dismisses the dialog. The window is sized after the content is set.
 */
package com.tellevan.ble_floodlight.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.tellevan.ble_floodlight.R;
import com.tellevan.blelibrary.model.Constant;

/**
 * Confirmation dialog with a title, an optional message, an optional lamp picture and two
 * buttons. Each button calls its listener, then closes the dialog.
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {
        private final Context context;
        private String title;
        private String message;
        /**
         * 0 means no picture, and create() then hides the image view; as an int field it starts at
         * 0, so there is no picture unless setImage is called with a known type.
         */
        private int imageResId;
        private String positiveText;
        private String negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;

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

        /**
         * Shows the picture of the lamp type given by its fwtype; an unknown type shows none.
         */
        public Builder setImage(int fwtype) {
            // The default case sets 0 again, so a later call with an unknown fwtype clears a
            // picture chosen by an earlier call.
            switch (fwtype) {
                case Constant.FloodLight:
                    imageResId = R.drawable.icon_24838;
                    break;
                case Constant.PlantLight:
                    imageResId = R.drawable.icon_24839;
                    break;
                case Constant.FloodLight_DIY:
                    imageResId = R.drawable.icon_24840;
                    break;
                case Constant.PlantLight_Panel:
                    imageResId = R.drawable.icon_24841;
                    break;
                case Constant.XiDingLight_CCT:
                    imageResId = R.drawable.icon_24844;
                    break;
                case Constant.skyLight_CCT:
                    imageResId = R.drawable.icon_24845;
                    break;
                default:
                    imageResId = 0;
                    break;
            }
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

        public CustomDialog create() {
            final CustomDialog dialog = new CustomDialog(context, R.style.MyDialogStyle);
            // Must come before setContentView, because Android throws when a window feature is
            // requested after content has been added.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            View layout = LayoutInflater.from(context).inflate(R.layout.dialog_custom, null);

            ((TextView) layout.findViewById(R.id.tv_custom_dialog_title)).setText(title);

            TextView tvMessage = layout.findViewById(R.id.tv_custom_dialog_message);
            if (message != null) {
                tvMessage.setText(message);
            } else {
                tvMessage.setVisibility(View.GONE);
            }

            ImageView ivImage = layout.findViewById(R.id.iv_custom_dialog_image);
            if (imageResId != 0) {
                ivImage.setImageResource(imageResId);
            } else {
                ivImage.setVisibility(View.GONE);
            }

            // Each button gets its text, its listener and the which value that the listener will
            // receive.
            bindButton(dialog, layout.findViewById(R.id.tv_custom_dialog_positive), positiveText,
                    positiveListener, DialogInterface.BUTTON_POSITIVE);
            bindButton(dialog, layout.findViewById(R.id.tv_custom_dialog_negative), negativeText,
                    negativeListener, DialogInterface.BUTTON_NEGATIVE);

            dialog.setContentView(layout);
            // Most of the screen width, leaving a margin at each side.
            int width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.85f);
            // Set after setContentView so that this size is the one used; on a 1080 px wide screen
            // the width is (int)(1080 * 0.85) = 918 px, and the height follows the content.
            dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            return dialog;
        }

        private void bindButton(final CustomDialog dialog, TextView button, String text,
                                final DialogInterface.OnClickListener listener, final int which) {
            // A null text hides the button and attaches no click handler, so if both texts are
            // null the dialog has no button at all.
            if (text == null) {
                button.setVisibility(View.GONE);
                return;
            }
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A button that has text but no listener still closes the dialog.
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    }
                    // Runs after the listener, so the listener sees the dialog still open and can
                    // read its state before it closes.
                    dialog.dismiss();
                }
            });
        }
    }
}
