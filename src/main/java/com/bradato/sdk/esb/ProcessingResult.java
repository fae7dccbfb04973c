package com.bradato.sdk.esb;

import com.bradato.sdk.BradatoException;
import com.bradato.sdk.BradatoThrowable;
import com.bradato.sdk.error.ErrorCode;
import com.bradato.sdk.error.IndexWorkflowError;
import com.bradato.sdk.error.PlatformError;
import com.bradato.sdk.ingest.DocumentMode;
import com.bradato.sdk.ingest.IngestDocument;
import com.bradato.sdk.ingest.IngestFieldValue;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

/**
 * Carries information about the processing status of a message or document. To indicate the status
 * of processing for a {@link PlatformMessage}, you can choose between the following methods:
 * 
 * <ul>
 *   <li>add<em>Xxxx</em>Data</li>
 *   <li>created</li>
 *   <li>drop</li>
 *   <li>fail</li>
 *   <li>warn</li>
 *   <li>notHandled</li>
 * </ul>
 * 
 * The state is indicated by the {@link ProcessingResultCode} recorded by each method. Corresponding methods
 * exist for {@link IngestDocument}s.
 * <p>
 * Instances of this class and its inner classes are {@link Serializable}.
 * 
 * @see ProcessingResultCode
 */

public class ProcessingResult implements Serializable {
	/**
	 * This token signals that the {@link ErrorCode} message comes from
	 * {@link BradatoThrowable#getErrorContext()}. The error context string is then
	 * split by the remaining part of this string.
	 */
	private static final String ERROR_CONTEXT_SEP = "~~";
	/**
	 * Left null by the no-arg constructor and then adopted from the first message recorded.
	 */
	private UUID clientId;
	private String component;
	private final List<DocData> docData = new ArrayList<>();
	private final List<MsgData> msgData = new ArrayList<>();

	/**
	 * Transient state for processing. Not serialized. Tracks the document currently being processed.
	 */
	private transient String currentDocId;
	private transient UUID currentCorrelationId;
	private transient DocumentMode currentDocMode;

	public ProcessingResult() {
	}

	public ProcessingResult(UUID cid, String name) {
		clientId = cid;
		component = name;
	}

	/**
	 * Add an entry to msg data
	 * 
	 * @param pm The message that was processed
	 * @param code The code indicating how message was processed.
	 * @param errorCode An optional error code
	 * @param t An optional exception
	 * @param msg An optional log message
	 */
	private void msgData(final PlatformMessage pm, final ProcessingResultCode code, final ErrorCode errorCode,
			final Throwable t, final String msg) {
		// The first recorded message fixes the client id when none is set. Later messages must
		// carry the same id, or carry none, in which case they are stamped with this result's id.
		// If both ids are null, the id stays null.
		if (clientId == null) {
			clientId = pm.getClientId();
		} else if (pm.getClientId() != null && !clientId.equals(pm.getClientId())) {
			throw new IllegalArgumentException("Processing result clientId is " + clientId
					+ " but new message has clientId of " + pm.getClientId());
		} else {
			pm.setClientId(clientId);
		}
		MsgData md = new MsgData();
		md.date = new Date();
		// Only CREATED entries keep a reference to the message. The field is transient, so the
		// reference is lost when the entry is serialized.
		if (code == ProcessingResultCode.CREATED)
			md.createdPm = pm;
		md.id = (pm.getMessageId() == null) ? null : pm.getMessageId().toString();
		md.msgClass = pm.getClass().getSimpleName();
		md.code = code;
		md.errorCode = errorCode;
		md.ex = t;
		md.msg = msg;
		msgData.add(md);
	}

	/**
	 * Add an entry to doc msg data
	 * 
	 * @param doc The document that was processed
	 * @param code The code indicating how message was processed.
	 * @param errorCode An optional error code
	 * @param t An optional exception
	 * @param msg An optional log message
	 */
	private DocData docData(final IngestDocument doc, final ProcessingResultCode code, final ErrorCode errorCode,
			final Throwable t, final String msg) {

		// first try to add to previous
		if (msg != null && msg.startsWith(ERROR_CONTEXT_SEP)) {
			// With no document given, entries are keyed by the document last passed to
			// setCurrentDocument.
			String id = (doc == null) ? currentDocId : doc.getId();
			// Error-context messages are folded into an earlier entry with the same code, error
			// code and document id. For example, with an existing "~~a~~b", adding "~~b" (a
			// suffix) or "~~a" (found as "~~a~~") changes nothing, while adding "~~c" gives
			// "~~a~~b~~c".
			for (DocData d : docData) {
				if (d.code == code && d.errorCode == errorCode && Objects.equals(d.id, id) && d.msg != null
						&& d.msg.startsWith(ERROR_CONTEXT_SEP)) {
					if (d.msg.endsWith(msg)) {
						return d; // ignore repeats
					}
					if (d.msg.contains(msg + ERROR_CONTEXT_SEP)) {
						return d; // ignore nested repeats
					}
					d.msg += msg;
					return d;
				}
			}
		}

		// add new
		DocData entry = (doc != null) ? new DocData(doc) : new DocData(currentDocMode, currentDocId, currentCorrelationId);
		entry.date = new Date();
		entry.code = code;
		entry.errorCode = errorCode;
		entry.ex = t;
		entry.msg = msg;
		docData.add(entry);
		return entry;
	}

	/**
	 * Formats the error in much the same way {@link String#format(String, Object...)} works. The
	 * {@code message} param is expected to be a serialized error context which is then passed in
	 * as the format arguments.
	 * 
	 * @param error The error code used for formatting
	 * @param message The message or serialized error context
	 * @return The formatted message, or an empty string if there is no message
	 */
	public static String formatError(ErrorCode error, String message) {
		// Only separator-prefixed messages are split into format arguments: "~~x~~y" formats with
		// {"x", "y"}. This method never returns null; a null message gives "".
		if (error != null && message != null && message.startsWith(ERROR_CONTEXT_SEP)) {
			return error.formatError(null, message.substring(ERROR_CONTEXT_SEP.length()).split(ERROR_CONTEXT_SEP));
		} else if (message != null) {
			return message;
		} else {
			return "";
		}
	}

	/**
	 * Unlike formatError, this returns null for a null message. A plain message comes back as a
	 * one-element array.
	 */
	public static String[] errorContexts(String message) {
		if (message != null && message.startsWith(ERROR_CONTEXT_SEP)) {
			return message.substring(ERROR_CONTEXT_SEP.length()).split(ERROR_CONTEXT_SEP);
		} else if (message != null) {
			return new String[] { message };
		} else {
			return null;
		}
	}

	/**
	 * Indicates processing completed successfully and original message was consumed. FYI, new message(s) may
	 * have been created.
	 * 
	 * @param pm The message that was successfully processed.
	 */
	@Deprecated
	public void created(PlatformMessage pm) {
		msgData(pm, ProcessingResultCode.CREATED, null, null, null);
	}

	/**
	 * Indicates the message was intentionally discarded.
	 * 
	 * @param pm The message that was discarded.
	 */
	public void drop(PlatformMessage pm) {
		msgData(pm, ProcessingResultCode.DROP, null, null, null);
	}

	/**
	 * Indicates the message was intentionally discarded.
	 * 
	 * @param pm The message that was discarded
	 * @param errorCode The reason for the discard
	 * @param t The exception that caused the discard.
	 */
	public void drop(PlatformMessage pm, ErrorCode errorCode, Throwable t) {
		// The recorded exception is the unwrapped cause, and the message is the serialized error
		// context when there is one.
		msgData(pm, ProcessingResultCode.DROP, errorCode, cause(t), errorMessage(t));
	}

	/**
	 * Indicates the message was intentionally discarded.
	 * 
	 * @param pm The message that was discarded
	 * @param errorCode The reason for the discard
	 * @param msg An optional message that explains the discard
	 */
	public void drop(PlatformMessage pm, ErrorCode errorCode, String msg) {
		msgData(pm, ProcessingResultCode.DROP, errorCode, null, msg);
	}

	/**
	 * Indicates the message was intentionally discarded.
	 * 
	 * @param pm The message that was discarded
	 * @param errorCode The reason for the discard
	 * @param t An optional exception that caused the discard
	 * @param msg An optional message that explains the discard
	 */
	public void drop(PlatformMessage pm, ErrorCode errorCode, Throwable t, String msg) {
		msgData(pm, ProcessingResultCode.DROP, errorCode, t, msg);
	}

	/**
	 * Indicates the message was intentionally discarded due to a failure, and optionally provides information
	 * about the failure.
	 * 
	 * @param pm The message that was discarded
	 * @param errorCode The reason for the failure
	 * @param msg An optional explanation of the failure
	 */
	public void fail(PlatformMessage pm, ErrorCode errorCode, String msg) {
		msgData(pm, ProcessingResultCode.FAIL, errorCode, null, msg);
	}

	/**
	 * Indicates the message was intentionally discarded due to a failure, and optionally provides information
	 * about the failure.
	 * 
	 * @param pm The message that was discarded
	 * @param t The exception that triggered the failure and the drop.
	 */
	public void fail(PlatformMessage pm, Throwable t) {
		// Always records UNHANDLED_EXCEPTION, even for an BradatoException. The overload taking
		// BradatoException uses that exception's own code.
		msgData(pm, ProcessingResultCode.FAIL, PlatformError.UNHANDLED_EXCEPTION, t, null);
	}

	/**
	 * Indicates the message was intentionally discarded due to a failure, and optionally provides information
	 * about the failure.
	 * 
	 * @param pm The message that was discarded
	 * @param ex The exception that triggered the failure and the drop.
	 */
	public void fail(PlatformMessage pm, BradatoException ex) {
		msgData(pm, ProcessingResultCode.FAIL, ex.getErrorCode(), cause(ex), errorMessage(ex));
	}

	/**
	 * Indicates the message was intentionally discarded due to a failure, and optionally provides information
	 * about the failure.
	 * 
	 * @param pm The message that was discarded
	 * @param errorCode The reason for the failure
	 * @param e The exception that triggered the failure and the drop.
	 * @param msg An optional explanation of the failure
	 */
	public void fail(PlatformMessage pm, ErrorCode errorCode, Throwable e, String msg) {
		msgData(pm, ProcessingResultCode.FAIL, errorCode, e, msg);
	}

	/**
	 * Indicate that processing completed but there were problems.
	 * 
	 * @param pm The message that was warned
	 * @param errorCode The reason for the warning
	 * @param e The exception that triggered the warning.
	 * @param msg An optional explanation of the warning
	 */
	public void warn(PlatformMessage pm, ErrorCode errorCode, Throwable e, String msg) {
		msgData(pm, ProcessingResultCode.WARN, errorCode, e, msg);
	}

	/**
	 * Indicate that the message was not handled.
	 * 
	 * @param pm The message that was not handled.
	 */
	public void notHandled(PlatformMessage pm) {
		msgData(pm, ProcessingResultCode.NOT_HANDLED, null, null, null);
	}

	/**
	 * Indicate that the message was not handled for an error reason.
	 * 
	 * @param pm The message that was not handled.
	 * @param errorCode An error describing the reason processing could not be completed.
	 * @param e The original exception that triggered this behavior.
	 */
	public void notHandled(PlatformMessage pm, ErrorCode errorCode, Throwable e) {
		msgData(pm, ProcessingResultCode.NOT_HANDLED, errorCode, e, null);
	}

	/**
	 * This method indicates that processing completed successfully.
	 * 
	 * @param pm The message that was completed.
	 * 
	 */
	public void completed(PlatformMessage pm) {
		msgData(pm, ProcessingResultCode.COMPLETED, null, null, null);
	}

	/**
	 * Records a debug entry for the document.
	 * 
	 * @param doc The document that completed.
	 * @param description The description of the result of processing.
	 */
	public void debug(final IngestDocument doc, final String description) {
		// Debug entries use code OK, so getCode does not rank them above handled results.
		docData(doc, ProcessingResultCode.OK, IndexWorkflowError.DEBUG, null, description);
	}

	/**
	 * Indicate processing completed and the document was dropped.
	 * 
	 * @param doc The document that was to be discarded.
	 */
	public void drop(final IngestDocument doc) {
		docData(doc, ProcessingResultCode.DROP, null, null, null);
	}

	/**
	 * Indicate processing completed and the document was dropped.
	 * 
	 * @param doc The document that was to be discarded.
	 * @param errorCode The reason for not processing the document.
	 */
	public void drop(final IngestDocument doc, final ErrorCode errorCode) {
		docData(doc, ProcessingResultCode.DROP, errorCode, null, null);
	}

	/**
	 * Indicate processing completed and the document was dropped, and optionally provides some information
	 * about the reason.
	 * 
	 * @param doc The document that was to be discarded.
	 * @param msg An an explanation of the reason for discarding the document.
	 */
	public void drop(final IngestDocument doc, final String msg) {
		docData(doc, ProcessingResultCode.DROP, IndexWorkflowError.DOCUMENT_ERROR, null, msg);
	}

	/**
	 * Indicates the document was lost.
	 * 
	 * @param doc The document that was lost.
	 */
	public void lost(final IngestDocument doc) {
		docData(doc, ProcessingResultCode.LOST, IndexWorkflowError.DOCUMENT_ERROR, null, null);
	}

	/**
	 * The default applies only to throwables that are not BradatoThrowable. An BradatoThrowable's
	 * own code is returned even when it is null.
	 */
	private ErrorCode errorCode(Throwable t, ErrorCode defaultValue) {
		if (t instanceof BradatoThrowable) {
			return ((BradatoThrowable) t).getErrorCode();
		} else {
			return defaultValue;
		}
	}

	/**
	 * Unwraps one level, so an BradatoException is recorded as its underlying cause when it has
	 * one.
	 */
	private Throwable cause(Throwable t) {
		if (t instanceof BradatoException) {
			return (t.getCause() != null) ? t.getCause() : t;
		} else {
			return t;
		}
	}

	/** return a string with error context plus a msg */
	private static String errorMessage(Throwable t, String msg, Object... args) {
		if (msg == null && t != null) {
			return errorMessage(t);
		} else if (msg != null) {
			if (args == null || args.length == 0) {
				return msg;
			} else {
				return String.format(msg, args);
			}
		} else {
			return null;
		}
	}

	/** return a serialized string containing error
	 * context info, i.e. serialized params from BradatoThrowable */
	private static String errorMessage(Throwable t) {
		if (t instanceof BradatoThrowable) {
			BradatoThrowable e = (BradatoThrowable) t;
			if (e.getErrorContext() != null) {
				return ERROR_CONTEXT_SEP + e.getErrorContext();
			} else if (e.getOriginalMessage() != null && e.getOriginalMessage().length() != 0) {
				return e.getOriginalMessage();
			} else if (t.getCause() != null) {
				return t.getCause().getMessage();
			} else {
				return null;
			}
		} else if (t != null) {
			String msg = t.getMessage();
			return (msg == null || msg.length() == 0) ? null : msg;
		} else {
			return null;
		}
	}

	/**
	 * Indicate processing completed and the document was discarded.
	 * 
	 * @param doc The document that was discarded.
	 * @param t An optional exception that results in the document being discarded.
	 */
	public void drop(final IngestDocument doc, final Throwable t) {
		docData(doc, ProcessingResultCode.DROP, errorCode(t, IndexWorkflowError.DOCUMENT_ERROR), cause(t), errorMessage(t));
	}

	/**
	 * Indicate the document was not handled.
	 * 
	 * @param doc The document that wasn't processed.
	 */
	public void notHandled(final IngestDocument doc) {
		docData(doc, ProcessingResultCode.NOT_HANDLED, null, null, null);
	}

	/**
	 * Indicate processing completed but there was an error.
	 * 
	 * @param doc The document that had the error
	 * @param e The exception that caused the error
	 * @param description A description of the error
	 */
	public void error(final IngestDocument doc, final Throwable e, final String description) {
		// Recorded through warn, so the code is WARN unless the throwable's own error code is
		// DEBUG or INFO.
		warn(doc, IndexWorkflowError.DOCUMENT_ERROR, e, errorMessage(e, description));
	}

	/**
	 * Indicate processing completed but there was an warning
	 * 
	 * @param doc The document that had the warning
	 * @param e the exception that caused the warning
	 */
	public void warn(final IngestDocument doc, final Throwable e) {
		warn(doc, IndexWorkflowError.DOCUMENT_WARNING, e, errorMessage(e));
	}

	public void warn(final IngestDocument doc, final Throwable e, final String message, Object... args) {
		warn(doc, IndexWorkflowError.DOCUMENT_WARNING, e, errorMessage(e, message, args));
	}

	/**
	 * Indicate processing completed but there was an warning
	 * 
	 * @param doc The document
	 * @param errorCode A warning or info code describing processing oddity
	 * @param msg An optional message explaining the warning which may include string formatting % tokens if args are
	 *            provided {@see {@link String#format(String, Object...)}}.
	 * @param args Optional arguments to the message
	 */
	public void warn(final IngestDocument doc, final ErrorCode errorCode, final String msg, Object... args) {
		warn(doc, errorCode, null, errorMessage(null, msg, args));
	}

	/**
	 * Indicate processing completed but there was an warning
	 * 
	 * @param doc The document
	 * @param defaultErrorCode Default error code if not supplied by an BradatoThrowable.
	 * @param e The exception that caused the warning
	 * @param msg An optional message explaining the warning
	 */
	public void warn(final IngestDocument doc, final ErrorCode defaultErrorCode, final Throwable e, final String msg) {
		// The resolved error code decides the result code: DEBUG and INFO give OK, anything else,
		// null included, gives WARN.
		ErrorCode errorCode = errorCode(e, defaultErrorCode);
		docData(doc, mapCode(errorCode), errorCode, cause(e), msg);
	}

	/**
	 * Shortcut for when a component throws an exception or an invalid internal state is reached.
	 * 
	 * @param doc The document that failed
	 */
	public void fail(final IngestDocument doc) {
		fail(doc, null, null, null);
	}

	/**
	 * Shortcut for when a component throws an exception or an invalid internal state is reached.
	 * 
	 * @param doc The document that failed
	 * @param msg An optional description about the failure condition
	 */
	public void fail(final IngestDocument doc, final String msg) {
		fail(doc, null, null, msg);
	}

	/**
	 * Shortcut for when a component throws an exception or an invalid internal state is reached.
	 * 
	 * @param doc The document that failed
	 * @param e The exception that triggered the failure
	 */
	public void fail(final IngestDocument doc, final Throwable e) {
		// A processing timeout is recorded with no exception, only its message. For other
		// BradatoThrowables, UNHANDLED_EXCEPTION is just the default, and their own code still
		// wins in the four-argument fail.
		ErrorCode ecode = (e instanceof BradatoThrowable) ? BradatoThrowable.class.cast(e).getErrorCode() : null;
		if (ecode == IndexWorkflowError.PROCESSING_TIMEOUT) {
			fail(doc, ecode, null, errorMessage(e));
		} else {
			fail(doc, PlatformError.UNHANDLED_EXCEPTION, e, errorMessage(e));
		}
	}

	/**
	 * Indicate that processing is complete but there was a failure.
	 * 
	 * @param doc The document that failed.
	 * @param errorCode The reason for the failure
	 * @param e The exception that triggered the failure and was not handled
	 */
	public void fail(final IngestDocument doc, final ErrorCode errorCode, final Throwable e) {
		fail(doc, errorCode, e, errorMessage(e));
	}

	/**
	 * Indicate that processing is complete but there was a failure.
	 * 
	 * @param doc The document that failed.
	 * @param defaultErrorCode Default error code if not supplied by an BradatoThrowable.
	 * @param e The exception that triggered the failure and was not handled
	 * @param msg An error message describing the condition that caused the failure
	 */
	public void fail(final IngestDocument doc, final ErrorCode defaultErrorCode, final Throwable e, final String msg) {
		docData(doc, ProcessingResultCode.FAIL, errorCode(e, defaultErrorCode), cause(e), msg);
	}

	/**
	 * Indicate processing completed, and the document was passed to the next stage.
	 * 
	 * @see ProcessingResultCode#COMPLETED
	 * @param doc The document that was completed.
	 */
	public void completed(final IngestDocument doc) {
		docData(doc, ProcessingResultCode.COMPLETED, null, null, null);
	}

	/**
	 * Reset this object, clearing any existing data.
	 */
	public void reset() {
		// The client id and component are kept; only entries and current-document state are
		// cleared.
		docData.clear();
		msgData.clear();
		currentDocId = null;
		currentDocMode = null;
		currentCorrelationId = null;
	}

	private ProcessingResultCode mapCode(ErrorCode errorCode) {
		if (errorCode != IndexWorkflowError.DEBUG && errorCode != IndexWorkflowError.INFO) {
			return ProcessingResultCode.WARN;
		} else {
			return ProcessingResultCode.OK;
		}
	}

	/**
	 * Entries are appended by reference, not copied. The other result's client id is not checked.
	 */
	public void merge(ProcessingResult pr) {
		if (pr == null) {
			return;
		} else {
			for (DocData dd : pr.getDocData()) {
				docData.add(dd);
			}
			for (MsgData md : pr.getMsgData()) {
				msgData.add(md);
			}
		}
	}

	public void addDocumentData(DocData dd) {
		if (dd != null) {
			docData.add(dd);
		}
	}

	public void addMessageData(MsgData md) {
		if (md != null) {
			msgData.add(md);
		}
	}

	public UUID getClientId() {
		return clientId;
	}

	public void setClientId(UUID value) {
		clientId = value;
	}

	public String getComponent() {
		return component;
	}

	public List<MsgData> getMsgData() {
		return msgData;
	}

	public List<DocData> getDocData() {
		return docData;
	}

	/**
	 * Returns the code with the highest ordinal among this document's entries. Only codes declared
	 * after NOT_HANDLED count, so the answer depends on enum order. With no such entry, the result
	 * is OK.
	 */
	public ProcessingResultCode getCode(String docId) {
		ProcessingResultCode res = ProcessingResultCode.NOT_HANDLED;
		boolean set = false;
		for (DocData dd : docData) {
			if (Objects.equals(dd.id, docId) && dd.code.ordinal() > res.ordinal()) {
				res = dd.code;
				set = true;
			}
		}
		return (set) ? res : ProcessingResultCode.OK;
	}

	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("ProcessingResult(");
		sb.append("docData[");
		for (final DocData dd : docData)
			sb.append(dd.toString()).append(", ");
		if (docData.size() > 0)
			sb.setLength(sb.length() - 2); // trim off final ", "
		sb.append("]");
		sb.append(", msgData[");
		for (final MsgData md : msgData)
			sb.append(md.toString()).append(", ");
		if (msgData.size() > 0)
			sb.setLength(sb.length() - 2); // trim off final ", "
		sb.append("]");
		sb.append(")");
		return sb.toString();
	}

	/**
	 * The transient current-document fields are left out. Data does not override equals, so entry
	 * lists compare by instance identity.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((clientId == null) ? 0 : clientId.hashCode());
		result = prime * result + ((component == null) ? 0 : component.hashCode());
		result = prime * result + docData.hashCode();
		result = prime * result + msgData.hashCode();
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		final ProcessingResult other = (ProcessingResult) obj;
		if (clientId == null) {
			if (other.clientId != null)
				return false;
		} else if (!clientId.equals(other.clientId))
			return false;
		if (component == null) {
			if (other.component != null)
				return false;
		} else if (!component.equals(other.component))
			return false;
		if (!docData.equals(other.getDocData()))
			return false;
		if (!msgData.equals(other.getMsgData()))
			return false;
		return true;
	}

	/**
	 * Entry for a message. The id is the message id as a string, or null.
	 */
	public static class MsgData extends Data {
		/** Set only when the code is CREATED. */
		public transient PlatformMessage createdPm;
		public String id;
		public String msgClass;

		public String toString() {
			final StringBuilder builder = new StringBuilder();
			builder.append("[id=");
			builder.append(id);
			builder.append(", class=");
			builder.append(msgClass);
			builder.append(super.toString());
			builder.append("]");
			return builder.toString();
		}
	}

	/**
	 * Entry for a document. The id, correlation id and mode are copied when the entry is built.
	 */
	public static class DocData extends Data {
		public final String id;
		public final UUID correlationId;
		public final DocumentMode mode;
		public final String parentId;
		public final String ancestorId;

		public DocData(final IngestDocument doc) {
			this.id = doc.getId();
			this.correlationId = doc.getCorrelationId();
			this.mode = doc.getMode();
			// Only the first value of "ancestorids" and "parentid" is kept.
			IngestFieldValue ancestor = doc.getFirstValue("ancestorids");
			this.ancestorId = (ancestor != null) ? ancestor.stringValue() : null;
			IngestFieldValue parent = doc.getFirstValue("parentid");
			this.parentId = (parent != null) ? parent.stringValue() : null;
		}

		public DocData(DocumentMode mode, String id, UUID correlationId) {
			this.mode = mode;
			this.id = id;
			this.correlationId = correlationId;
			this.parentId = null;
			this.ancestorId = null;
		}

		public String toString() {
			final StringBuilder builder = new StringBuilder();
			builder.append("[doc=");
			builder.append(id);
			if (this.correlationId != null) {
				builder.append(", correlationId=");
				builder.append(this.correlationId);
			}
			if (this.mode != null) {
				builder.append(", mode=");
				builder.append(this.mode);
			}
			if (this.parentId != null) {
				builder.append(", parentId=");
				builder.append(this.parentId);
			}
			if (this.ancestorId != null) {
				builder.append(", ancestorId=");
				builder.append(this.ancestorId);
			}
			builder.append(super.toString());
			builder.append("]");
			return builder.toString();
		}
	}

	/**
	 * Fields shared by both entry kinds. The throwable is serialized along with the entry.
	 */
	public static class Data implements Serializable {
		public Date date;
		public ProcessingResultCode code;
		public ErrorCode errorCode;
		public String msg;
		public Throwable ex;

		public String formatError() {
			return ProcessingResult.formatError(errorCode, msg);
		}

		public boolean isCreated() {
			return this.code == ProcessingResultCode.CREATED;
		}

		/**
		 * Starts with ", " because subclasses append this after their own fields, and leaves the
		 * closing bracket to them.
		 */
		public String toString() {
			final StringBuilder builder = new StringBuilder();
			builder.append(", code=");
			builder.append(code);
			builder.append(", errorCode=");
			builder.append(errorCode);
			builder.append(", msg=");
			builder.append(msg);
			builder.append(", ex=");
			builder.append(ex);
			return builder.toString();
		}
	}

	/**
	 * Adds processing data for an {@link IngestDocument} to this instance.
	 * @param dd A processing result for an ingest document.
	 */
	public void add(DocData dd) {
		docData.add(dd);
	}

	/**
	 * Marks the currently-processing {@link IngestDocument} for implicit
	 * calls to {@link #docData(IngestDocument, ProcessingResultCode, ErrorCode, Throwable, String)}.
	 * @param currentDocument The document being processed, or null to clear it
	 */
	public void setCurrentDocument(IngestDocument currentDocument) {
		if (currentDocument != null) {
			this.currentDocId = currentDocument.getId();
			this.currentDocMode = currentDocument.getMode();
			this.currentCorrelationId = currentDocument.getCorrelationId();
		} else {
			this.currentDocId = null;
			this.currentDocMode = null;
			this.currentCorrelationId = null;
		}
	}
}
