package com.solvilix.stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/** Test code only: what a test reads straight from the stub server, as text or as bytes. */
public final class TestHttp {

    private TestHttp() {
    }

    /** Reads the stream to its end as UTF-8 text and closes it. */
    public static String read(InputStream in) throws IOException {
        return new String(readBytes(in), "UTF-8");
    }

    /** Reads the stream to its end and closes it. */
    public static byte[] readBytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
