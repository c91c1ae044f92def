package com.zalvivan.shoployal;

import java.io.IOException;

import backend.BackendServer;

/**
 * One backend stand-in for the whole test JVM: JsonConnector reads its URL setting once, when it
 * first loads, so every test talks to the same server.
 */
public final class TestBackend {

    private static BackendServer server;

    private TestBackend() {
    }

    public static synchronized BackendServer get() throws IOException {
        if (server == null) {
            server = BackendServer.start(0);
            System.setProperty("shoployal.backend.url", server.getUrl());
        }
        return server;
    }
}
