// Stand-in for PhotoMovie's renderer for a GLTextureView (com.hw.photomovie.render): ties a movie renderer to its view.
package com.hw.photomovie.render;

public class c_2 {
    private final GLTextureView view;

    public c_2(GLTextureView view) {
        this.view = view;
    }

    public GLTextureView getView() {
        return view;
    }
}
