package com.solvilix.stubserver;

import java.lang.reflect.Field;

/**
 * Test code only: drops the older (loopj) clients' singletons, so that the next getInstance()
 * builds them anew, with a connection pool of their own and the server set for this test. A pool
 * shared with earlier test classes may still hold connections that cancelled requests never gave
 * back, and a request then waits for a free one.
 */
public class TestClients {

    public static void freshLoopjClients() {
        for (String name : new String[] {"com.solvilix.http.APIClient", "com.solvilix.reader.ReaderClient",
                "com.solvilix.community.CommunityClient"}) {
            try {
                Field instance = Class.forName(name).getDeclaredField("instance");
                instance.setAccessible(true);
                instance.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
    }
}
