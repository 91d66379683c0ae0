// Stand-in for the HTTP/download library written com.d.a (OkGo-like, on OkHttp 3.12): the cache mode of requests.
package com.d.a.b;

public enum b_2 {
    /** Requests always go to the network; nothing is cached. */
    NO_CACHE
}
