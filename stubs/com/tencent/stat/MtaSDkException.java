// Stand-in for Tencent MTA analytics (com.tencent.stat.MtaSDkException): start-up failure.
package com.tencent.stat;

public class MtaSDkException extends Exception {
    public MtaSDkException(String message) {
        super(message);
    }
}
