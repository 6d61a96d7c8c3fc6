/*
 * Runs the FLOPS and IOPS benchmarks twice, each with arguments 8 and 200000, and counts what the
 * listener hears. Each run must report exactly one result per benchmark, and the second run's
 * results must be positive.
 */
package com.talvetra.baseutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CpuBenchmarkTest {
	@Test
	public void reportsTheMeanOfAllThreadsOncePerRun() {
		final List<Double> flops = new ArrayList<>(), iops = new ArrayList<>();
		CpuBenchmark benchmark = new CpuBenchmark();
		benchmark.setCpuBenchmarkListener(new CpuBenchmarkListener() {
			@Override public void getCpuFLOPS(double FLOPS) { flops.add(FLOPS); }
			@Override public void getCpuIOPS(double IOPS) { iops.add(IOPS); }
		});
		// Many threads finishing together: every per-thread result must be counted, and a second
		// run counts and reports its own threads.
		for (int run = 0; run < 2; run++) {
			benchmark.FLOPSBenchmark(8, 200000);
			benchmark.IOPSBenchmark(8, 200000);
		}
		// Two results in all, not one per thread: each run reports once, however many of its
		// threads finish.
		assertEquals(2, flops.size());
		assertEquals(2, iops.size());
		// Positive second-run values show that run counted threads of its own rather than none.
		assertTrue(flops.get(1) > 0 && iops.get(1) > 0);
	}
}
