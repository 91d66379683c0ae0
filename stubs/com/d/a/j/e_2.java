// Stand-in for the HTTP/download library written com.d.a (OkGo-like, on OkHttp 3.12): the progress of a download.
package com.d.a.j;

public class e_2 {
    /** fraction done, 0..1 */
    public float A;
    /** total size in bytes, -1 when the server sends none */
    public long B = -1;
    /** bytes written so far */
    public long C;
    /** the error of a failed download */
    public Throwable L;
}
