package com.solvilix.stubserver;

/**
 * Test code only: credits coins to a user on a stub server (seed users have none, and nothing in
 * the app or the server adds any), and reads the balance the server holds.
 */
public class TestCoins {

    public static void credit(StubServer server, String username, int amount) {
        CoinsRoutes.of(server.store).credit(server.store.userByName(username).userId, amount);
    }

    public static int balance(StubServer server, String username) {
        return CoinsRoutes.of(server.store).balance(server.store.userByName(username).userId);
    }
}
