// Stand-in for PhotoMovie's movie renderer (com.hw.photomovie.render): holds the movie a recorder or view draws;
// frames are drawn on a Canvas.
package com.hw.photomovie.render;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.hw.photomovie.c.d_2;
import com.hw.photomovie.h.MovieSegment;

import java.util.ArrayList;
import java.util.List;

public class b_2 {
    private final c_2 target;
    private com.hw.photomovie.b_2 movie;
    private List<Bitmap> photos;

    /** A renderer drawing for the same view as other (used before recording). */
    public b_2(c_2 other) {
        this.target = other;
    }

    /** setPhotoMovie */
    public void a(com.hw.photomovie.b_2 movie) {
        this.movie = movie;
        this.photos = null;
    }

    public com.hw.photomovie.b_2 getPhotoMovie() {
        return movie;
    }

    /** Draws the frame at timeMs of the movie; the photos are loaded at the canvas size on first use. */
    public void drawFrame(Canvas canvas, int timeMs) {
        if (photos == null) {
            photos = new ArrayList<>();
            d_2 source = movie.getPhotoSource();
            for (com.hw.photomovie.c.b_2 photo : source.getPhotos()) {
                photos.add(photo.loadBitmap(canvas.getWidth(), canvas.getHeight()));
            }
        }
        int start = 0;
        int photoIndex = -1;
        List<MovieSegment> segments = movie.getSegments();
        for (int i = 0; i < segments.size(); i++) {
            MovieSegment segment = segments.get(i);
            if (segment.takesNewPhoto()) {
                photoIndex++;
            }
            int end = start + segment.getDuration();
            if (timeMs < end || i == segments.size() - 1) {
                float progress = segment.getDuration() == 0 ? 1f : Math.min(1f, (timeMs - start) / (float) segment.getDuration());
                segment.draw(canvas, progress, photo(Math.max(0, photoIndex)), photo(photoIndex + 1));
                return;
            }
            start = end;
        }
    }

    private Bitmap photo(int index) {
        return index < photos.size() ? photos.get(index) : null;
    }
}
