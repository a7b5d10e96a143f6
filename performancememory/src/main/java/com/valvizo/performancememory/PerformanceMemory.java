/*
 * Reports this process's memory use in bytes by summing native, Dalvik and other PSS from Android
 * debug memory info.
 */
package com.valvizo.performancememory;

import android.os.Debug;

public class PerformanceMemory {
	
	public long getUsedMemorySize() {
		// Stays -1 when gathering memory info throws.
		long usedSize = -1;
		try {
			Debug.MemoryInfo memoryInfo = new Debug.MemoryInfo();
			Debug.getMemoryInfo(memoryInfo);
			// PSS values are reported in kilobytes
			usedSize = memoryInfo.nativePss + memoryInfo.dalvikPss + memoryInfo.otherPss;
			usedSize *= 1024L;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return usedSize;
	}
}
