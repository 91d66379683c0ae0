/*
 * A fragment that shows nothing and forwards permission request results. onCreateView returns an
 * invisible zero-size View. onRequestPermissionsResult passes the request code, permissions and
 * grant results unchanged to the PermissionResultListener set through setResultListener. With no
 * listener set, the results are dropped.
 */
package com.ut.client.utils.record;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class PermissionFragment extends Fragment {

    private PermissionResultListener resultListener;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = new View(getActivity());
        view.setLayoutParams(new ViewGroup.LayoutParams(0, 0));
        view.setVisibility(View.INVISIBLE);
        return view;
    }

    /**
     * Only one listener is held, so setting another replaces the first.
     */
    public void setResultListener(PermissionResultListener listener) {
        this.resultListener = listener;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if(this.resultListener != null) {
            this.resultListener.onPermissionResult(requestCode, permissions, grantResults);
        }
    }

    public interface PermissionResultListener {

        void onPermissionResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults);
    }
}
