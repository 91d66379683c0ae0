// Stand-in for PhotoMovie (com.hw.photomovie): the list of photos of a movie, in showing order.
package com.hw.photomovie.c;

import java.util.ArrayList;
import java.util.List;

public class d_2 {
    private final List<b_2> photos;

    public d_2(List<? extends b_2> photos) {
        this.photos = new ArrayList<b_2>(photos);
    }

    public List<b_2> getPhotos() {
        return photos;
    }
}
