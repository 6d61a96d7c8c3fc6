/*
 * Runs a floating-point or integer benchmark on a given number of worker threads, each built with
 * the same count. Each thread's finish callback adds its share to a shared total and bumps a
 * counter, and once every thread has reported, the averaged rate goes to the registered
 * CpuBenchmarkListener. Set that listener before calling either benchmark, since the callbacks
 * call it directly.
 */
package com.talvetra.baseutil;

public class CpuBenchmark {
	private final static String TAG = "CpuBenchmark";
	CpuBenchmarkListener mCpuBenchmarkListener = null;
	int FLOPSCnt = 0;
	int IOPSCnt = 0;
	double mCpuFLOPS;
	double mCpuIOPS;
	
	public void setCpuBenchmarkListener(CpuBenchmarkListener l) {
		mCpuBenchmarkListener = l;
	}
	
	// 浮点运算，平均运算速率
	public void FLOPSBenchmark(final int threadCnt, long count) {
		// Each run counts and averages only its own threads.
		FLOPSCnt = 0;
		mCpuFLOPS = 0;
		final CpuFLOPSBenchmark[] allThreads = new CpuFLOPSBenchmark[threadCnt];
		int allThreadCnt = 0;
		for(allThreadCnt = 0;allThreadCnt < threadCnt;allThreadCnt++) {
			allThreads[allThreadCnt] = new CpuFLOPSBenchmark(count);
			allThreads[allThreadCnt].setBenchmarkListener(new CpuFLOPSAndIOPSListener() {
				
				@Override
				public void CpuFLOPSFinish(double FLOPS) {
					++FLOPSCnt;
					// Dividing each rate by threadCnt before adding makes the total the mean: four
					// threads reporting 10, 12, 14 and 16 give 2.5+3+3.5+4 = 13.
					mCpuFLOPS += FLOPS/threadCnt;
					// Only the callback that brings the counter to threadCnt reports, so with
					// threadCnt 0 nothing is ever reported.
					if(FLOPSCnt == threadCnt) {
						mCpuBenchmarkListener.getCpuFLOPS(mCpuFLOPS);
						DebugLog.i(TAG, "The mCpuFLOPS is " + mCpuFLOPS);
					}
				}
				
				@Override
				public void CpuIOPSFinish(double IOPS) {
				}
			});
			allThreads[allThreadCnt].start();
		}
		
		// 等待全部线程完成
		for(int i = 0;i < threadCnt;i++) {
            try {
            	allThreads[i].join();
            } catch (Exception e) {
            	e.printStackTrace();
                DebugLog.i(TAG, "Interrupted !!!");
            }
		}
	}

	// 整数运算，平均运算速率
	public void IOPSBenchmark(final int threadCnt, long count) {
		// Clearing these lets a new run start from zero.
		IOPSCnt = 0;
		mCpuIOPS = 0;
		final CpuIOPSBenchmark[] allThreads = new CpuIOPSBenchmark[threadCnt];
		int allThreadCnt = 0;
		for(allThreadCnt = 0;allThreadCnt < threadCnt;allThreadCnt++) {
			allThreads[allThreadCnt] = new CpuIOPSBenchmark(count);
			allThreads[allThreadCnt].setBenchmarkListener(new CpuFLOPSAndIOPSListener() {
				
				@Override
				public void CpuFLOPSFinish(double FLOPS) {
				}
				
				@Override
				public void CpuIOPSFinish(double IOPS) {
					++IOPSCnt;
					// Same averaging as the floating-point run, applied to integer rates.
					mCpuIOPS += IOPS/threadCnt;
					if(IOPSCnt == threadCnt) {
						mCpuBenchmarkListener.getCpuIOPS(mCpuIOPS);
						DebugLog.i(TAG, "The mCpuIOPS is " + mCpuIOPS);
					}
				}
			});
			allThreads[allThreadCnt].start();
		}

		// 等待全部线程完成
		for(int i = 0;i < threadCnt;i++) {
            try {
            	allThreads[i].join();
            } catch (Exception e) {
            	e.printStackTrace();
                DebugLog.i(TAG, "Interrupted !!!");
            }
		}
	}

}
