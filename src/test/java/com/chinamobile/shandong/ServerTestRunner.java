package com.chinamobile.shandong;

import android.os.Looper;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import java.io.File;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric with the stub server: started once per JVM on a free port before any app class
 * loads (unless SHANDONG_SERVER names a running one), and pointed at through the shandong.server setting. The server's classes are shared
 * with the tests (not loaded again inside Robolectric's sandbox), so tests can read its state.
 */
public class ServerTestRunner extends RobolectricTestRunner {
	public static final StubServer SERVER;

	static {
		// The start command runs the server as a process and names it in SHANDONG_SERVER.
		String external = System.getenv("SHANDONG_SERVER");
		try {
			SERVER = external == null ? StubServer.start(0, new File("stubs/server/data")) : null;
		} catch (Exception e) {
			throw new ExceptionInInitializerError(e);
		}
		System.setProperty("shandong.server", external == null ? SERVER.base() : external);
	}

	public ServerTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("stubserver").build();
	}

	/** Runs the main looper until done holds: HTTP replies arrive from other threads. */
	public static void await(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!done.call()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
	}
}
