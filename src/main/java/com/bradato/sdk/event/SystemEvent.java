package com.bradato.sdk.event;

import com.bradato.platform.perfmon.model.AbstractMonitoredThing;

/**
 * An event worth reporting to the platform's operators, such as the outcome of an ingestion:
 * its severity, the subsystem it happened in, a message (the description) and metadata.
 */
public class SystemEvent extends AbstractMonitoredThing {

  private static final long serialVersionUID = -1969384431962526183L;

  /**
   * How serious an event is, the most serious first.
   */
  public enum Severity {
    SYS_FATAL, SYS_WARN, SYS_INFO
  }

  private final Severity severity;

  public SystemEvent(final Severity severity, final String subsystem, final String message) {
    super(subsystem, message);
    this.severity = severity;
  }

  public Severity getSeverity() {
    return severity;
  }

  @Override
  public int hashCode() {
    // Mixes the severity into the parent's hash, just as equals adds it to the parent's test.
    return 31 * super.hashCode() + (severity == null ? 0 : severity.hashCode());
  }

  @Override
  public boolean equals(final Object obj) {
    // Severities are enum constants, so == compares them; super.equals runs first and decides the
    // rest.
    return super.equals(obj) && obj instanceof SystemEvent && severity == ((SystemEvent) obj).severity;
  }

  @Override
  public String toString() {
    return severity + " " + getSubsystem() + ": " + getDescription() + " " + getMetadata();
  }
}
