/*
 * Runs a dependent integer multiply-add and xor-shift loop count times on its own thread, timed,
 * and reports the rate once to the listener. Overflow in c wraps silently; only the elapsed time
 * feeds the rate.
 */
package com.talvetra.baseutil;

/**
 * One thread of the integer benchmark: count multiply-adds and shifts, timed.
 */
public class CpuIOPSBenchmark extends Thread {
	private final long count;
	private CpuFLOPSAndIOPSListener listener;
	volatile int result;

	public CpuIOPSBenchmark(long count) {
		this.count = count;
	}

	public void setBenchmarkListener(CpuFLOPSAndIOPSListener l) {
		listener = l;
	}

	@Override
	public void run() {
		int a = 7, b = 13, c = 1;
		long start = System.nanoTime();
		for (long i = 0; i < count; i++) {
			c = c * a + b;
			a ^= c >>> 3;
		}
		// Clamps the elapsed time to 1 ns so the division below stays finite.
		long ns = Math.max(1, System.nanoTime() - start);
		result = c + a;
		// Four integer operations a step; see CpuFLOPSBenchmark for the lock.
		synchronized (CpuFLOPSAndIOPSListener.class) {
			if (listener != null) {
				listener.CpuIOPSFinish(count * 4 * 1e9 / ns);
			}
		}
	}
}
