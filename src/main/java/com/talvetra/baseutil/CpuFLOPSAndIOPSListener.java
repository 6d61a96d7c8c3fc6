/*
 * Receives per-thread rates in operations per second, called while the lock on this interface's
 * class is held.
 */
package com.talvetra.baseutil;

/**
 * Called by each benchmark thread with its own rate when it finishes.
 */
public interface CpuFLOPSAndIOPSListener {
	void CpuFLOPSFinish(double FLOPS);

	void CpuIOPSFinish(double IOPS);
}
