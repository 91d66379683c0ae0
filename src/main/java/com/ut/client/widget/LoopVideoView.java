/*
 * Sets the looping flag on every data source before passing it to JzvdStd's setUp, so each clip
 * set up here plays in a loop.
 */
package com.ut.client.widget;

import android.content.Context;
import android.util.AttributeSet;

import cn.jzvd.JZDataSource;
import cn.jzvd.JzvdStd;

/**
 * JzvdStd player whose video starts over when it reaches the end.
 */
public class LoopVideoView extends JzvdStd {

    public LoopVideoView(Context context) {
        super(context);
    }

    public LoopVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setUp(JZDataSource jzDataSource, int screen) {
        jzDataSource.looping = true;
        super.setUp(jzDataSource, screen);
    }
}
