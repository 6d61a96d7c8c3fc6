/*
 * Two callbacks, one per benchmark kind, each delivering a rate in operations per second.
 */
package com.talvetra.baseutil;

/**
 * Receives the averages CpuBenchmark computes once all its threads have finished.
 */
public interface CpuBenchmarkListener {
	void getCpuFLOPS(double FLOPS);

	void getCpuIOPS(double IOPS);
}
