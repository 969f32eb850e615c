/*
 * Builds a two-button confirmation dialog from a title, a message and left and right button texts
 * and listeners. The Builder setters store values and return the Builder for chaining. create then
 * inflates dialog_common, fills or hides views from those values and wires the buttons. The result
 * cannot be cancelled, so only its buttons close it: the right one dismisses by default, and the
 * left one does nothing unless given a listener.
 */
package com.quavovik.yydy.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.quavovik.yydy.R;

public class SheepDialog extends Dialog {
    public SheepDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private Context context;
        private String message;
        private String title;
        private DialogInterface.OnClickListener rightButtonClickListener;
        private DialogInterface.OnClickListener leftButtonClickListener;
        private String leftText;
        private String rightText;
        /**
         * The Builder holds these views and reassigns them on each create, so they always refer to
         * the most recently built dialog.
         */
        private Button btnLeft;
        private Button btnRight;
        private TextView tvTitle;
        private TextView tvMessage;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * The resource overloads of setMessage and setTitle resolve the text at call time through
         * context.getText and cast it to String.
         */
        public Builder setMessage(int message) {
            this.message = (String) context.getText(message);
            return this;
        }

        public Builder setTitle(int title) {
            this.title = (String) context.getText(title);
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }


        /**
         * leftText labels the left button, which reports BUTTON_POSITIVE. The right button uses
         * rightText and reports BUTTON_NEGATIVE.
         */
        public Builder setLeftButton(String positiveButtonText,
                                     DialogInterface.OnClickListener listener) {
            this.leftText = positiveButtonText;
            this.leftButtonClickListener = listener;
            return this;
        }


        public Builder setRightButton(String negativeButtonText,
                                      DialogInterface.OnClickListener listener) {
            this.rightText = negativeButtonText;
            this.rightButtonClickListener = listener;
            return this;
        }

        public SheepDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final SheepDialog dialog = new SheepDialog(context);
            View layout = inflater.inflate(R.layout.dialog_common, null);
            // The no-title feature must be requested before the first setContentView, because the
            // window rejects feature requests once content has been added.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(layout);
            // Neither the back key nor a touch outside the window cancels the dialog.
            dialog.setCancelable(false);
            tvTitle = (TextView) layout.findViewById(R.id.title);
            // A null or empty title hides the title view instead of leaving a blank line; the
            // message below follows the same rule.
            if (title != null && !title.isEmpty()) {
                tvTitle.setVisibility(View.VISIBLE);
                tvTitle.setText(title);
            } else {
                tvTitle.setVisibility(View.GONE);
            }
            tvMessage = (TextView) layout.findViewById(R.id.message);
            if (message != null && !message.isEmpty()) {
                tvMessage.setVisibility(View.VISIBLE);
                tvMessage.setText(message);
            } else {
                tvMessage.setVisibility(View.GONE);
            }
            btnLeft = (Button) layout.findViewById(R.id.left);
            // Labels fall back to 确定 on the left and 取消 on the right when no text was set.
            btnLeft.setText(leftText == null ? "确定" : leftText);
            // With no left listener, the left button gets no click handler, so tapping it neither
            // closes the dialog nor reports anything.
            if (leftButtonClickListener != null) {
                btnLeft.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // The listener receives the dialog itself and must dismiss it, since this
                        // click does not close it.
                        leftButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    }
                });
            }

            btnRight = (Button) layout.findViewById(R.id.right);
            btnRight.setText(rightText == null ? "取消" : rightText);
            if (rightButtonClickListener != null) {
                btnRight.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        rightButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                    }
                });
            } else {
                btnRight.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }


            // The same layout is set again; the dialog already holds it from the earlier
            // setContentView.
            dialog.setContentView(layout);
            return dialog;
        }
    }
}
