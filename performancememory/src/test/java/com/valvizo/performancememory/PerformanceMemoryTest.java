/*
 * Checks that reading the used memory size under Robolectric gives a value other than -1, which
 * counts as failure.
 */
package com.valvizo.performancememory;

import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PerformanceMemoryTest {
    @Test
    public void usedMemorySizeIsReadWithoutFailure() {
        assertNotEquals(-1L, new PerformanceMemory().getUsedMemorySize());
    }
}
