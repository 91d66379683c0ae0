// Stand-in for the HTTP/download library written com.d.a (OkGo-like, on OkHttp 3.12): the result of a request.
package com.d.a.j;

public final class f_2<T> {
    private final T body;
    private final Throwable exception;

    public f_2(T body, Throwable exception) {
        this.body = body;
        this.exception = exception;
    }

    public T body() {
        return body;
    }

    public Throwable getException() {
        return exception;
    }
}
