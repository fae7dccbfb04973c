/*
 * Extends the audit writer contract with truncating the whole store, per-id error summaries,
 * summary updates, and a loss-detection sequence stored and read back per agent.
 */
package com.bradato.platform.store.audit;

import com.bradato.sdk.BradatoException;
import com.bradato.sdk.client.audit.AuditClientSummary;
import com.bradato.sdk.client.audit.AuditWriterApi;

import java.util.List;
import java.util.UUID;

public interface AieSystemAuditApi extends AuditWriterApi {
	public void truncateAll() throws BradatoException;
	public List<ErrorRow> getErrorSummary(UUID id);
	public void updateSummary(AuditClientSummary summary) throws BradatoException;
	public void setLastLossDetectionSequence(UUID agentId, long seq) throws BradatoException;
	public long getLastLossDetectionSequence(UUID agentId) throws BradatoException;
}
