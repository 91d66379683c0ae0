/*
 * Wraps a Toast that shows a custom layout centered on screen and reuses one TextView for every
 * message. showText sets the text and shows the toast after 100 ms, cancelling any earlier pending
 * show. Quick repeated calls therefore show only the latest text, once. showTextResource shows at
 * once.
 */
package com.ut.client.utils.toast;

import android.content.Context;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ut.client.R;
import com.ut.client.utils.StringUtils;

public class CustomToast {

    private Toast toast;
    private TextView textView;

    /**
     * Created on the constructing thread, so an instance must be built on a thread with a Looper;
     * delayed shows run there.
     */
    private Handler handler = new Handler();

    public CustomToast(Context context, int duration) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.layout_toast, null);
        textView = (TextView)view.findViewById(R.id.textView);
        toast = new Toast(context);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(duration);
        toast.setView(view);
    }

    public CustomToast(AppCompatActivity activity, int duration) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View layout = inflater.inflate(R.layout.layout_toast, (ViewGroup) activity.findViewById(R.id.layout_toast));
        textView = (TextView)layout.findViewById(R.id.textView);
        toast = new Toast(activity);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(duration);
        toast.setView(layout);
    }

    public CustomToast(AppCompatActivity activity) {
        this(activity, Toast.LENGTH_LONG);
    }

    public void showText(String text) {
        if(StringUtils.isEmpty(text)) {
            return;
        }
        textView.setText(text);
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                toast.show();
            }
        }, 100);
    }

    /**
     * Shows at once and leaves any pending delayed show from showText in place, which then shows
     * this new text.
     */
    public void showTextResource(int resId) {
        textView.setText(resId);
        toast.show();
    }
}
