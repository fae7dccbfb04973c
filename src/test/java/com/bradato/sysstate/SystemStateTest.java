/*
 * Checks that the process-wide SystemState holder starts with a NoOpSystemStateMonitor that knows
 * no components, and that setMonitor replaces the instance. The finally block restores the first
 * monitor, so later tests see the same holder state.
 */
package com.bradato.sysstate;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SystemStateTest {

  @Test
  public void startsAsTheNoOpMonitorAndTakesAnother() {
    final SystemStateMonitor initial = SystemState.instance();
    assertTrue(initial instanceof NoOpSystemStateMonitor);
    assertTrue(initial.getComponentStates().isEmpty());
    assertNull(initial.getComponentState("indexer"));
    final SystemStateMonitor other = new NoOpSystemStateMonitor();
    try {
      SystemState.setMonitor(other);
      assertSame(other, SystemState.instance());
    } finally {
      SystemState.setMonitor(initial);
    }
  }
}
