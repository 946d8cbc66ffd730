package com.syrafen.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;
import stubs.ApiServer;

/** The API stub for tests, on a free loopback port, and a wait for replies posted to the main thread. */
public final class ApiStub {
	private static final Map<String, ApiServer> servers = new HashMap<>();

	/** One stub per JVM for each set of switched-off filters; points the client (server_ip) at it. */
	public static synchronized ApiServer server(String... off) {
		ApiServer s = servers.computeIfAbsent(String.join(",", off), k -> {
			try {
				return new ApiServer(0, off);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		});
		System.setProperty("server_ip", "http://127.0.0.1:" + s.port() + "/api/v1/");
		return s;
	}

	/** Idles the main looper until done holds, for up to 5 s, else fails. */
	public static void await(BooleanSupplier done) {
		for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("timed out", done.getAsBoolean());
	}
}
