// Stand-in for the download-task part of the HTTP/download library written com.d.b (OkServer-like): downloads a
// url into folder/fileName through com.d.a and tells its listeners.
package com.d.b.a;

import com.d.a.c.d_2;
import com.d.a.j.e_2;
import com.d.a.j.f_2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class b_2 {
    private final String url;
    private final String folder;
    private final String fileName;
    private final List<a_2> listeners = new ArrayList<>();
    private final e_2 progress = new e_2();
    private boolean removed;

    public b_2(String url, String folder, String fileName) {
        this.url = url;
        this.folder = folder;
        this.fileName = fileName;
    }

    public b_2 register(a_2 listener) {
        listeners.add(listener);
        return this;
    }

    /**
     * Each start() downloads the whole file again from byte 0 and keeps its state only in memory.
     * OkServer's download task instead resumes a partial file with a Range request and stores the
     * task in its database.
     */
    public void start() {
        removed = false;
        for (a_2 listener : listeners) {
            listener.a(progress);
        }
        com.d.a.b_2.a(url).a(this).b(new d_2(folder, fileName) {
            @Override
            public void c(f_2<File> response) {
                if (removed) return;
                for (a_2 listener : listeners) {
                    listener.a(response.body(), progress);
                }
            }

            @Override
            public void b(e_2 p) {
                if (removed) return;
                progress.A = p.A;
                progress.B = p.B;
                progress.C = p.C;
                for (a_2 listener : listeners) {
                    listener.b(progress);
                }
            }

            @Override
            public void b(f_2<File> response) {
                if (removed) return;
                progress.L = response.getException();
                for (a_2 listener : listeners) {
                    listener.c(progress);
                }
            }
        });
    }

    /** remove(): stops the download, deletes the partial file and tells the listeners. */
    public void d() {
        removed = true;
        for (okhttp3.Call call : com.d.a.b_2.a().getOkHttpClient().dispatcher().runningCalls()) {
            if (this == call.request().tag()) call.cancel();
        }
        for (okhttp3.Call call : com.d.a.b_2.a().getOkHttpClient().dispatcher().queuedCalls()) {
            if (this == call.request().tag()) call.cancel();
        }
        new File(folder, fileName).delete();
        for (a_2 listener : listeners) {
            listener.d(progress);
        }
    }
}
