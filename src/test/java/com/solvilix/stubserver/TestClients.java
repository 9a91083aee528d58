package com.solvilix.stubserver;

/**
 * Test code only: drops the older (loopj) clients' singletons, so that the next getInstance()
 * builds them anew, with a connection pool of their own and the server set for this test. A pool
 * shared with earlier test classes may still hold connections that cancelled requests never gave
 * back, and a request then waits for a free one.
 */
public class TestClients {

    public static void freshLoopjClients() {
        try {
            TestServices.reset("com.solvilix.http.APIClient", "com.solvilix.reader.ReaderClient",
                    "com.solvilix.community.CommunityClient");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
