package com.bradato.sysstate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ComponentRuntimeStateTest {

  @Test
  public void countsAndTimesAcrossStateChanges() throws Exception {
    final ComponentRuntimeState state = new ComponentRuntimeState("c", 2);
    // before any state change no time has passed in any state
    assertEquals(0, state.getInputWaitTime());
    state.incrementMessageCount();
    state.incrementDocumentCount();
    state.incrementDocumentCount();
    state.changeState(InstanceState.Processing);
    // Time is kept per thread: this thread sends while the main thread stays in Processing the
    // whole time.
    final Thread other = new Thread(() -> {
      state.changeState(InstanceState.WaitingToSend);
      sleep(20);
      state.returnCounter();
    });
    other.start();
    other.join();
    sleep(20);
    // one thread is still active, so no input wait has been counted
    assertEquals(0, state.getInputWaitTime());
    // The last active thread returns here, so from now on only input wait accrues.
    state.returnCounter();

    // times are averaged over the 2 instances: >= 40 ms processing and >= 20 ms sending
    final long processing = state.getProcessingTime(), sending = state.getSendingTime();
    // About 40 ms of processing and 20 ms of sending, each divided by the 2 instances.
    assertTrue(processing >= 20);
    assertTrue(sending >= 10);
    sleep(20);
    // once all threads are gone only the input wait grows
    assertEquals(processing, state.getProcessingTime());
    assertEquals(sending, state.getSendingTime());
    assertTrue(state.getInputWaitTime() >= 20);
    assertEquals(1, state.getMessagesProcessed());
    assertEquals(2, state.getDocumentsProcessed());
  }

  /**
   * Wraps the checked exception so the lambda above can call it.
   */
  private static void sleep(long ms) {
    try {
      Thread.sleep(ms);
    } catch (InterruptedException e) {
      throw new RuntimeException(e);
    }
  }
}
