package com.teltavo;

import backend.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

/** A test of the SDK against a fresh back-end stand-in, with the SDK initialized for it. */
public abstract class StandInTest {
    protected BackendServer server;

    @Before
    public void startStandIn() {
        server = BackendServer.start("app", "key");
        TestUtils.useRestServer(server.apiUrl());
        TestUtils.init(RuntimeEnvironment.getApplication(), "app", "key", true);
    }

    @After
    public void stopStandIn() {
        server.stop();
    }
}
