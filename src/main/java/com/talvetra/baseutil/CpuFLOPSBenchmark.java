/*
 * Runs a dependent floating point loop count times on its own thread, times it with nanoTime, and
 * reports the rate to its listener once. The listener must be set before start, or the result is
 * not delivered.
 */
package com.talvetra.baseutil;

/**
 * One thread of the floating point benchmark: count multiply-adds, timed.
 */
public class CpuFLOPSBenchmark extends Thread {
	private final long count;
	private CpuFLOPSAndIOPSListener listener;
	volatile float result;

	public CpuFLOPSBenchmark(long count) {
		this.count = count;
	}

	public void setBenchmarkListener(CpuFLOPSAndIOPSListener l) {
		listener = l;
	}

	@Override
	public void run() {
		float a = 1.0001f, b = 0.9999f, c = 0.5f;
		long start = System.nanoTime();
		for (long i = 0; i < count; i++) {
			c = c * a + b;
			a = a * b + 0.0001f;
		}
		// Clamps the elapsed time to at least 1 ns, so the rate below never divides by zero.
		long ns = Math.max(1, System.nanoTime() - start);
		// Stores the loop's values in a volatile field, so the computed result is observable.
		result = c + a;
		// Each loop step is four floating point operations. The listeners of all threads add into
		// shared counters without a lock of their own, so they are called one at a time.
		synchronized (CpuFLOPSAndIOPSListener.class) {
			if (listener != null) {
				// For example, count 1e8 finishing in 0.5 s gives 4e8 * 1e9 / 5e8 = 8e8 operations
				// per second.
				listener.CpuFLOPSFinish(count * 4 * 1e9 / ns);
			}
		}
	}
}
