// Stand-in for the download-task part of the HTTP/download library written com.d.b (OkServer-like): the listener
// of a download task; every method is called on the main thread.
package com.d.b.a;

import com.d.a.j.e_2;

import java.io.File;

public abstract class a_2 {
    public final Object tag;

    public a_2(Object tag) {
        this.tag = tag;
    }

    /** onStart */
    public abstract void a(e_2 progress);

    /** onProgress */
    public abstract void b(e_2 progress);

    /** onError (progress.L holds the error) */
    public abstract void c(e_2 progress);

    /** onFinish */
    public abstract void a(File file, e_2 progress);

    /** onRemove */
    public abstract void d(e_2 progress);
}
