/*
 * Wraps each subclass layout in a shared blank shell. onCreate installs the shell and keeps its
 * content container. setContentView(int) then inflates into that container, replacing whatever was
 * there before.
 */
package com.ut.client.ui.activity.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.ViewGroup;

import com.ut.client.R;

public abstract class BaseBlankActivity<T extends BaseActivityPresenter> extends BaseActivity2<T> {

    private ViewGroup contentContainer;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // initView runs inside this call, before the container exists. Content can be set only
        // after this super call returns.
        super.onCreate(savedInstanceState);
        // super.setContentView skips the override below to install the shell itself.
        super.setContentView(R.layout.activity_blank);
        contentContainer = findViewById(R.id.fl_content);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflate into the container so the layout's root view receives its LayoutParams
        if (contentContainer != null) {
            // Clearing first makes a second call replace the content instead of stacking it.
            contentContainer.removeAllViews();
            getLayoutInflater().inflate(layoutResID, contentContainer, true);
        } else {
            throw new RuntimeException("should call super.onCreate first");
        }
    }
}
