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
	public void reportsTheMeanOfAllThreadsOnce() {
		final List<Double> flops = new ArrayList<>(), iops = new ArrayList<>();
		CpuBenchmark benchmark = new CpuBenchmark();
		benchmark.setCpuBenchmarkListener(new CpuBenchmarkListener() {
			@Override public void getCpuFLOPS(double FLOPS) { flops.add(FLOPS); }
			@Override public void getCpuIOPS(double IOPS) { iops.add(IOPS); }
		});
		// Many threads finishing together: every per-thread result must be counted.
		benchmark.FLOPSBenchmark(8, 200000);
		benchmark.IOPSBenchmark(8, 200000);
		assertEquals(1, flops.size());
		assertEquals(1, iops.size());
		assertTrue(flops.get(0) > 0 && iops.get(0) > 0);
	}

	@Test
	public void reportsAgainWhenRunASecondTime() {
		final List<Double> flops = new ArrayList<>(), iops = new ArrayList<>();
		CpuBenchmark benchmark = new CpuBenchmark();
		benchmark.setCpuBenchmarkListener(new CpuBenchmarkListener() {
			@Override public void getCpuFLOPS(double FLOPS) { flops.add(FLOPS); }
			@Override public void getCpuIOPS(double IOPS) { iops.add(IOPS); }
		});
		for (int run = 0; run < 2; run++) {
			benchmark.FLOPSBenchmark(2, 1000);
			benchmark.IOPSBenchmark(2, 1000);
		}
		assertEquals(2, flops.size());
		assertEquals(2, iops.size());
	}
}
