package com.bradato.platform.perfmon.model;

/**
 * Helper class for the various GUI-related settings that we need to know for displaying the metrics
 * that come back.
 */
public class MetricGuiHelper {

  /**
   * Metadata key under which a metric's GUI group is recorded.
   */
  public static final String GUI_GROUP_METADATA_KEY = "gui-group";

  public enum MetricName {
    nodeCpu,
    memoryPct,
    timeSpentInGc,
    uptime,
    maxHostCpu,
    maxNodeMemory,
    totalDps,
    totalQps,
    averageQueryLatency
  }

  /**
   * Each group pairs a display title with the instance dimension used to split the group into
   * subgroups, e.g. NODE is split by nodeset.
   */
  public enum GuiGroup {

    HOST("Machines", InstanceDimension.hostname),
    NODE("Nodes", InstanceDimension.nodeset),
    WORKFLOW("Workflows", InstanceDimension.workflow);

    private final String uiName;
    private final InstanceDimension subGroupKey;

    private GuiGroup(String uiName, InstanceDimension subGroupKey) {
      this.uiName = uiName;
      this.subGroupKey = subGroupKey;
    }

    public String getUiName() {
      return this.uiName;
    }

    public InstanceDimension getSubGroupKey() {
      return this.subGroupKey;
    }

  }

  /**
   * the different dimension keys which are available for each instance
   */
  public enum InstanceDimension {
    nodeset,
    hostname,
    region,
    baseport,
    workflow,
    workflowType,
    component,
    path,
    networkInterface,
    cacheType,
    table
  }

}
