// Stand-in for the HTTP/download library written com.d.a (OkGo-like, on OkHttp 3.12): a callback that saves the
// response body to destFileDir/destFileName; every method is called on the main thread.
package com.d.a.c;

import android.util.Log;

import com.d.a.j.e_2;
import com.d.a.j.f_2;

import java.io.File;

public abstract class d_2 {
    private final String destFileDir;
    private final String destFileName;

    public d_2(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    public File getDestFile() {
        return new File(destFileDir, destFileName);
    }

    /** onSuccess: the whole file is written. */
    public abstract void c(f_2<File> response);

    /** downloadProgress */
    public void b(e_2 progress) {
    }

    /** onError */
    public void b(f_2<File> response) {
        Throwable exception = response.getException();
        if (exception != null) {
            Log.e("FileCallback", "download of " + destFileName + " failed", exception);
        }
    }
}
