/*
 * Each test class's runner starts ContentServer and sets the JVM's http.proxyHost and
 * http.proxyPort system properties to it before any test code runs, so plain HTTP requests go to
 * the local server. The static helpers are for tests running inside the sandbox: waitFor and
 * idleFor drive the main looper, and texts flattens a view tree for assertions.
 */
package cn.com.vallavio.common.android;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import localserver.ContentServer;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs tests in Robolectric with the replacement content server started once per JVM (outside the
 * sandbox, so all test classes share it); other hosts the code names reach it as a proxy.
 */
public class AppTestRunner extends RobolectricTestRunner {

	public AppTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
		try {
			ContentServer.start();
		} catch (IOException e) {
			// A server that cannot start fails the whole class at initialisation instead of
			// failing each test.
			throw new InitializationError(e);
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(ContentServer.port()));
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// Keeping localserver out of the sandbox class loader means its classes, and their static
		// server, are loaded once and shared rather than reloaded in each sandbox.
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("localserver").build();
	}

	/** Runs the main looper (and lets worker threads answer) until the condition holds, at most 15 s. */
	public static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			ShadowLooper.idleMainLooper();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			try {
				// The short sleep gives background threads time to post their results before the
				// next looper pass.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** All texts of a view tree, each followed by a space. */
	public static String texts(View v) {
		if (v instanceof TextView) {
			return ((TextView) v).getText() + " ";
		}
		StringBuilder b = new StringBuilder();
		// A view that is neither a TextView nor a ViewGroup adds nothing. Hidden views are
		// included.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			b.append(texts(((ViewGroup) v).getChildAt(i)));
		}
		return b.toString();
	}

	/** Moves the main looper's clock on, running what was posted with a delay. */
	public static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}
}
