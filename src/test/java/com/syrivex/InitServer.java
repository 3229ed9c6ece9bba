package com.syrivex;

import java.io.IOException;
import java.net.InetAddress;
import java.util.logging.Level;
import java.util.logging.Logger;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Stand-in for the game's init server, on 127.0.0.1: answers the init request with the game's
 * url and status as JSON, and points the app's "initUrl" setting at itself.
 */
final class InitServer {
    static final String STATUS = "1";

    private InitServer() {}

    static MockWebServer start() throws IOException {
        Logger.getLogger(MockWebServer.class.getName()).setLevel(Level.WARNING);
        final MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (!request.getPath().startsWith("/pack/init/")) {
                    return new MockResponse().setResponseCode(404);
                }
                return answer(server);
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        System.setProperty("initUrl", "http://127.0.0.1:" + server.getPort() + "/pack/init/packageName/com.syrivex");
        return server;
    }

    /** The init server's answer: the game's url and status as JSON. */
    static MockResponse answer(MockWebServer server) {
        return new MockResponse().setBody("{\"url\":\"" + gameUrl(server) + "\",\"status\":\"" + STATUS + "\"}");
    }

    static String gameUrl(MockWebServer server) {
        return "http://127.0.0.1:" + server.getPort() + "/game/index.html";
    }
}
