/*
 * Builds the app-update dialog from a layout: it fills in the version and description, wires the
 * update and close buttons, and limits the scrollable content to 60% of the screen height. Callers
 * set values on Builder through chained setters, then call build and show the result. UpdateDialog
 * itself adds only constructors to Dialog.
 */
package com.ut.client.ui.misc.update;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qmuiteam.qmui.widget.QMUIWrapContentScrollView;
import com.ut.client.R;
import com.ut.client.utils.ScreenUtils;
import com.ut.client.utils.StringUtils;

public class UpdateDialog extends Dialog {


    public UpdateDialog(Context context) {
        super(context);
    }

    public UpdateDialog(Context context, int themeResId) {
        super(context, themeResId);
    }


    public static class Builder {
        private Context context;
        private String version;
        private String description;
        /**
         * The close icon shows unless a caller hides it, as UpdateManager does for a forced
         * update.
         */
        private boolean closeVisible = true;
        private OnClickListener updateListener;
        private OnClickListener cancelListener;
        private ClickCallback closeListener;

        private String secondaryText;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setVersion(String version) {
            this.version = version;
            return this;
        }

        public Builder setSecondaryText(String txt) {
            this.secondaryText = txt;
            return this;
        }

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder setUpdateListener(OnClickListener listener) {
            this.updateListener = listener;
            return this;
        }

        public Builder setCloseListener(ClickCallback listener) {
            this.closeListener = listener;
            return this;
        }

        public Builder setCloseVisible(boolean value) {
            this.closeVisible = value;
            return this;
        }

        public UpdateDialog build() {
            // A null context yields null instead of a dialog, so the result must be checked before
            // use.
            if (context == null) {
                return null;
            }
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            final UpdateDialog dialog = new UpdateDialog(context, R.style.custom_dialog_style);
            View layout = inflater.inflate(R.layout.dialog_update, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            // Without an update listener the update button gets no click handler. With one, the
            // listener receives this dialog and BUTTON_POSITIVE, and it must dismiss the dialog
            // itself because this handler does not.
            if (updateListener != null) {
                layout.findViewById(R.id.doUpdate).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        updateListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    }
                });
            }
            // Visibility is set whether or not a close listener exists; GONE also removes the
            // icon's space from the layout.
            layout.findViewById(R.id.ivClose).setVisibility(closeVisible ? View.VISIBLE : View.GONE);
            // The close icon dismisses the dialog only when a close listener was given; the
            // listener runs first, then the dismiss.
            if (closeListener != null) {
                layout.findViewById(R.id.ivClose).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        closeListener.onClick();
                        dialog.dismiss();
                    }
                });
            }
            TextView versionTv = layout.findViewById(R.id.versionTv);
            // A null or empty version or description leaves the layout's own text in place.
            if (!StringUtils.isEmpty(version)) {
                versionTv.setText(version);
            }
            if (!StringUtils.isEmpty(description)) {
                TextView contentTv = layout.findViewById(R.id.contentTv);
                contentTv.setText(description);
            }
            QMUIWrapContentScrollView scrollView = layout.findViewById(R.id.scroll);
            // Long descriptions scroll inside this height cap: a 2000px-tall screen gives (int)
            // (2000 * 0.6) = 1200px.
            scrollView.setMaxHeight((int) (ScreenUtils.getScreenHeight() * 0.6));
            dialog.setContentView(layout);
            return dialog;
        }
    }

    /**
     * Close action with no arguments, run just before the dialog dismisses itself.
     */
    public interface ClickCallback {
        void onClick();
    }
}
