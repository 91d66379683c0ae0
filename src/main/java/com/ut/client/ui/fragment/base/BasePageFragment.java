/*
 * Lazy-loading base for fragments: onLazyLoad runs only once both userVisible and viewCreated are
 * true, whichever of setUserVisibleHint and onActivityCreated comes first. The dataLoaded flag
 * then blocks further calls unless tryLoadData is given true.
 */
package com.ut.client.ui.fragment.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * 仅供继承的基类
 */
public abstract class BasePageFragment extends Fragment{
    protected boolean userVisible;
    protected boolean dataLoaded;
    protected boolean viewCreated;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        viewCreated = true;
        tryLazyLoad();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        userVisible = isVisibleToUser;
        tryLazyLoad();
    }

    public boolean tryLazyLoad(){
        return tryLoadData(false);
    }

    public boolean tryLoadData(boolean forceReload){
        // With forceReload set, the call still needs the fragment to be visible and created, but
        // it ignores dataLoaded.
        if (userVisible && viewCreated && (!dataLoaded || forceReload)){
            onLazyLoad();
            // Marks the data as loaded and returns true only after onLazyLoad has returned.
            return (dataLoaded = true);
        }
        return false;
    }

    public void onLazyLoad(){};
}
