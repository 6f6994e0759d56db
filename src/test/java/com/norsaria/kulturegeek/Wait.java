package com.norsaria.kulturegeek;

import static org.junit.Assert.fail;

import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

/** Runs the main looper until a condition holds, failing the test after 10 s. */
public final class Wait {

	private Wait() {
	}

	public static void until(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		ShadowLooper.idleMainLooper();
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("condition not met after 10 s");
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
			ShadowLooper.idleMainLooper();
		}
	}
}
