/*
 * All test classes in the JVM share one HttpServer through the static field. Before every test,
 * both URL settings are reset to it, which undoes any redirect an earlier test made.
 */
package com.example.myapplication;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import catalogue.CatalogueServer;

import java.io.IOException;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import org.junit.Before;

/** Base of the tests: points both settings at the replacement server of stubs/, started once on a free port. */
public abstract class ReplacementServerTest {
    static HttpServer server;

    @Before
    public void pointAtServer() throws IOException {
        if (server == null) {
            server = CatalogueServer.start(0, Path.of("stubs/catalogue/books.tsv"));
        }
        // The chained assignment gives both settings the same base URL, ending in a slash so paths
        // can be appended.
        Constant.SERVER = Constant.BOOKS_API = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Runs the main looper until the network answers have been handled. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls at most 500 times, 20 ms apart (about 10 s). Each round idles the main looper so
        // that posted network callbacks run. If the condition is still false after that,
        // assertTrue fails the test.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
