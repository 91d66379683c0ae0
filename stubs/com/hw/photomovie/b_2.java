// Stand-in for PhotoMovie (com.hw.photomovie, a GL renderer; here drawn on a Canvas): a photo movie, i.e. the
// photos and the timed segments that show them.
package com.hw.photomovie;

import com.hw.photomovie.c.d_2;
import com.hw.photomovie.h.MovieSegment;

import java.util.ArrayList;
import java.util.List;

public class b_2<T> {
    private final d_2 photoSource;
    private final List<MovieSegment> segments;

    public b_2(d_2 photoSource, List<MovieSegment> segments) {
        this.photoSource = photoSource;
        this.segments = new ArrayList<>(segments);
    }

    public d_2 getPhotoSource() {
        return photoSource;
    }

    public List<MovieSegment> getSegments() {
        return segments;
    }

    /** Length of the movie in ms. */
    public int getDuration() {
        int total = 0;
        for (MovieSegment segment : segments) {
            total += segment.getDuration();
        }
        return total;
    }
}
