/*
 * Mutable record of one connector run, read through the ConnectorExecutionRecord getters. The
 * fields are package-private, so code in the same package fills them in directly. Numeric fields
 * start at -1 and status starts at NOT_RUNNING until they are set.
 */
package com.bradato.platform.store;

import com.bradato.sdk.esb.ConnectorExecutionRecord;
import com.bradato.sdk.esb.ConnectorExecutionStatus;

import java.util.List;
import java.util.UUID;

public class DefaultConnectorExecutionRecord implements ConnectorExecutionRecord
{
	String name;
	
	UUID clientId;
	
	ConnectorExecutionStatus status = ConnectorExecutionStatus.NOT_RUNNING;
	
	/**
	 * -1 marks a time or count that has not been recorded, so check for it before doing arithmetic
	 * on these values.
	 */
	long timestamp = -1;
	
	long startTime = -1;
	
	long finishTime = -1;
	
	long documentsSent = -1;

	String workflow;
	
	/**
	 * Stays null unless assigned, so getExtraRunInfo can return null.
	 */
	List<String> extraRunInfo;
	
	boolean external = false;
	
	/**
	 * Leaves the name null; the other constructor sets only the name.
	 */
	public DefaultConnectorExecutionRecord() {
	
	}

	public DefaultConnectorExecutionRecord(String name) {
		this.name = name;
	}
	
	@Override
	public String getName() {
		return name;
	}
	
	@Override
	public UUID getClientId() {
		return clientId;
	}

	@Override
	public ConnectorExecutionStatus getStatus() {
		return status;
	}

	@Override
	public long getStartTime() {
		return startTime;
	}

	@Override
	public long getFinishTime() {
		return finishTime;
	}

	@Override
	public long getDocumentsSent() {
		return documentsSent;
	}

	@Override
	public String getWorkflow() {
		return workflow;
	}

	@Override
	public List<String> getExtraRunInfo() {
		return extraRunInfo;
	}

	@Override
	public boolean isExternal()
	{
		return external;
	}

	@Override
	public long getTimestamp() {
		return timestamp;
	}
	
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("DefaultConnectorExecutionRecord [name=");
		builder.append(name);
		builder.append(", clientId=");
		builder.append(clientId);
		builder.append(", status=");
		builder.append(status);
		builder.append(", timestamp=");
		builder.append(timestamp);
		builder.append(", startTime=");
		builder.append(startTime);
		builder.append(", finishTime=");
		builder.append(finishTime);
		builder.append(", documentsSent=");
		builder.append(documentsSent);
		builder.append(", workflow=");
		builder.append(workflow);
		builder.append(", extraRunInfo=");
		builder.append(extraRunInfo);
		builder.append(", external=");
		builder.append(external);
		builder.append("]");
		return builder.toString();
	}
}
