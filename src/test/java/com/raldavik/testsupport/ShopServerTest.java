package com.raldavik.testsupport;

import org.junit.BeforeClass;

import shopstub.ShopServer;

/**
 * Base of tests that run the app against the stub shop server. Robolectric runs @BeforeClass in the sandbox before
 * it creates the app for the first test, so the proxy settings that lead the app to the server are in place then.
 * The server starts once per test JVM (per sandbox) and keeps its state across test classes.
 */
public abstract class ShopServerTest {
    protected static ShopServer server;

    @BeforeClass
    public static void startShopServer() {
        server = ShopServer.start();
    }
}
