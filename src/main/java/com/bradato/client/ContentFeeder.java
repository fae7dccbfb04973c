package com.bradato.client;

import com.bradato.sdk.BradatoException;
import com.bradato.sdk.api.ContentStoreContentPointer;
import com.bradato.sdk.api.ContentStoreProvider;
import com.bradato.sdk.client.EventStoreApi;
import com.bradato.sdk.client.IngestClient;
import com.bradato.sdk.client.InputStreamBuilder;
import com.bradato.sdk.client.audit.AuditClientSummary;
import com.bradato.sdk.client.audit.AuditReaderApi;
import com.bradato.sdk.client.audit.AuditWriterApi;
import com.bradato.sdk.error.ContentStoreError;
import com.bradato.sdk.error.PlatformError;
import com.bradato.sdk.esb.GroupedMessage;
import com.bradato.sdk.esb.GroupedMessageId;
import com.bradato.sdk.esb.MessageDomainManager;
import com.bradato.sdk.esb.MessageId;
import com.bradato.sdk.esb.PlatformMessage;
import com.bradato.sdk.event.SystemEvent;
import com.bradato.sdk.ingest.BulkUpdate;
import com.bradato.sdk.ingest.ByteArrayContentPointer;
import com.bradato.sdk.ingest.Commit;
import com.bradato.sdk.ingest.ContentPointer;
import com.bradato.sdk.ingest.DocumentList;
import com.bradato.sdk.ingest.DocumentMode;
import com.bradato.sdk.ingest.IndexMessage;
import com.bradato.sdk.ingest.IngestDocument;
import com.bradato.sdk.ingest.IngestField;
import com.bradato.sdk.ingest.IngestFieldValue;
import com.bradato.sdk.ingest.Optimize;
import com.bradato.sdk.search.query.Query;
import com.bradato.sdk.search.query.QueryString;
import com.bradato.sdk.security.BradatoAcl;
import com.bradato.sdk.security.BradatoPrincipal;
import com.bradato.sdk.security.BradatoPrincipalKey;
import com.bradato.sdk.security.SecurityFeeder;
import com.bradato.sdk.security.SecurityUtils;
import com.bradato.sdk.server.annotation.ConfigurationOption;
import com.bradato.service.AuthParams;
import com.bradato.service.IngestApi;
import com.bradato.service.ServiceFactory;
import com.bradato.transport.HttpClientTransport;
import com.bradato.util.BradatoLogger;
import com.bradato.util.IOUtils;
import com.bradato.util.XMLSerializer;
import com.google.common.io.CountingInputStream;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Implementation of the IngestClient and SecurityFeeder interfaces. Documents are batched and sent to the ingest service,
 * large content is stored in the content store.
 */
public class ContentFeeder implements SecurityFeeder, IngestClient {
    public static final String DEFAULT_WORKFLOW = "ingest";
    public static final int DEFAULT_BATCH_SIZE_COUNT = 5000;
    public static final int DEFAULT_BATCH_SIZE_MB = 5;
    private static final long MB = 1024 * 1024;
    private static final int KB = 1024;
    private static final String DEFAULT_CONTENT_STORE_THRESHOLD_KB = "64";

    protected final BradatoLogger log = BradatoLogger.getLogger(getClass());

    /**
     * Defaults to true unless the system property orderedCommits says otherwise.
     */
    private boolean orderedCommits = Boolean.parseBoolean(System.getProperty("orderedCommits", "true"));
    private String ingestWorkflowName = DEFAULT_WORKFLOW;
    private int commitInterval = 0;
    private int optimizeInterval = 0;
    private long documents = 0;
    private volatile long documentsSent = 0;
    private long messagesSent = 0;
    private int documentBatchSize = DEFAULT_BATCH_SIZE_COUNT;
    /**
     * 5 MB is 5242880 bytes.
     */
    private long maxBatchSizeBytes = DEFAULT_BATCH_SIZE_MB * MB;
    private long batchSizeBytes = 0;
    /**
     * The property is in kilobytes, so the default "64" becomes 65536 bytes.
     */
    private int contentStoreThresholdBytes = Integer
            .parseInt(System.getProperty("store.content.inmemory.threshold", DEFAULT_CONTENT_STORE_THRESHOLD_KB)) * KB;
    private final Queue<IngestDocument> documentBatchQueue = new LinkedList<>();
    private Map<String, Object> staticFields = new LinkedHashMap<>();
    private boolean commitAfterMessageGroup = false; // this is set when the commit interval is hit inside a message group
    private boolean doAutoOptimizeAfterMessageGroup = false;
    private Map<String, String> sizeToDomain;
    private final List<Integer> keys = new ArrayList<>();
    private AtomicInteger messageCount = new AtomicInteger(0);
    private GroupedMessage currentGroupedMessage = null;
    private String currentGroupId = null;
    /**
     * -1 makes waitForCompletion() wait with no limit.
     */
    private long waitForCompletionTimeout = -1;
    private String defaultMessageDomain;

    /**
     * Random per instance. Audit summaries, heartbeats and system events are keyed on it.
     */
    private final UUID clientId;
    private String contentStoreNamespace = ContentStoreProvider.DEFAULT_NAMESPACE;

    private static final String EVENT_MSG = "Results of ingestion.";
    private final Object inactiveMutex = new Object();

    private boolean active = true;

    public ContentFeeder() {
        clientId = UUID.randomUUID();
        initializeServiceFactory();
    }

    protected void initializeServiceFactory() {
        // Add the authentication info provider if none exists.
        if (HttpClientTransport.getUsername() != null && HttpClientTransport.getPassword() != null
                && ServiceFactory.getFactoryParams(AuthParams.class) == null) {
            // The credentials are read from HttpClientTransport on each call, so later changes
            // there are picked up. Installed only when both are set and no AuthParams are
            // registered.
            ServiceFactory.setFactoryParams(new AuthParams() {

                @Override
                public String getUsername() {
                    return HttpClientTransport.getUsername();
                }

                @Override
                public String getPassword() {
                    return HttpClientTransport.getPassword();
                }

            });
        }
    }

    protected ContentStoreProvider getContentStore() throws BradatoException {
        return ServiceFactory.getService(ContentStoreProvider.class);
    }

    protected AuditReaderApi getAuditReader() throws BradatoException {
        return ServiceFactory.getService(AuditReaderApi.class);
    }

    @Override
    public UUID getClientId() {
        return clientId;
    }

    /**
     * Gets the total number of documents sent to the system for feeding.
     *
     * @return long indicating the total number of documents sent for feeding
     */
    public long getDocumentsSent() {
        return documentsSent;
    }

    /**
     * Gets the total number of documents queued up by this instance.
     *
     * @return long indicating the number of documents queued for feeding.
     */
    public long getDocumentsFed() {
        return documents;
    }

    /**
     * Gets the field names and values which will be added to every document sent for indexing through this DocumentFeeder.
     */
    @ConfigurationOption(displayName = "Static Field Values", description = "Enter field names and values that are added to every document",
            formEntryClass = "com.bradato.gwt.model.form.client.entries.String2StringMapEntry")
    public Map<String, Object> getStaticFields() {
        return staticFields;
    }

    /**
     * Sets the map of field names and values to be added to every document added to this DocumentFeeder.
     *
     * @param fields the map of fields and values to be added to all documents
     *
     * @throws IllegalStateException if the fields are attempted to be updated while the feeder is connected to the document repository.
     */
    public void setStaticFields(Map<String, Object> fields) {
        if (fields == staticFields) { // wacky unmarshalling can do this if the user never messes with it
            return;
        }
        // documents only grows, so static fields are fixed once any document has been fed.
        if (documents > 0) {
            throw new IllegalStateException("Static fields cannot be updated while connected.");
        } else {
            staticFields = fields;
        }
    }

    /**
     * Adds a field to the staticFields map to be added to every document added to this DocumentFeeder.
     *
     * @param name the name of the field to add
     * @param value the value of the field
     *
     * @throws IllegalStateException when the fields are attempted to be updated while the feeder is connected to the destination document repository.
     */
    public void addStaticField(String name, Object value) {
        if (documents > 0) {
            throw new IllegalStateException("Static fields cannot be updated while connected");
        } else {
            if (staticFields == null) {
                staticFields = new LinkedHashMap<>();
            }
            staticFields.put(name, value);
        }
    }

    @Override
    public void feed(IngestDocument... docs) throws BradatoException {
        for (IngestDocument doc : docs) {
            internalFeed(doc);
        }
    }

    @Override
    public void feed(Iterable<IngestDocument> docs) throws BradatoException {
        for (IngestDocument doc : docs) {
            internalFeed(doc);
        }
    }

    @Override
    public void feed(IngestDocument doc, BradatoAcl acl) throws BradatoException {
        internalFeed(SecurityUtils.attachAcl(doc, acl));
    }

    @Override
    public void feed(BradatoPrincipal principal) throws BradatoException {
        internalFeed(SecurityUtils.createIngestDocument(principal));
    }

    @Override
    public void deletePrincipal(BradatoPrincipalKey key) throws BradatoException {
        internalFeed(SecurityUtils.createDeleteDocument(key));
    }

    @Override
    public void sendIndexMessage(IndexMessage msg) throws BradatoException {
        sendMessage(msg);
    }

    @Override
    public void delete(String... ids) throws BradatoException {
        for (String id : ids) {
            internalFeed(new IngestDocument(id, DocumentMode.DELETE));
        }
    }

    @Override
    public void delete(Collection<String> ids) throws BradatoException {
        for (String id : ids) {
            internalFeed(new IngestDocument(id, DocumentMode.DELETE));
        }
    }

    @Override
    public void deleteByQuery(String workflow, Query query) throws BradatoException {
        BulkUpdate message = new BulkUpdate(null);
        message.setDocumentMode(DocumentMode.DELETE);
        message.setQueryWorkflowQueue(new String[] {workflow});
        message.setQuery(query);
        bulkUpdate(message);
    }

    @Override
    public void bulkUpdate(BulkUpdate message) throws BradatoException {
        // Flush queued documents, then add static fields
        dispatchDocumentsInQueue();
        // Sent after the flush, so queued documents precede the bulk update.
        applyStaticFields(message.getDocument());
        sendMessage(message);
    }

    /**
     * Inside a message group each GroupedMessage is held back by one step. The first one becomes
     * the pending message. Each later one is attached to the pending message, which is then sent
     * while the new one takes its place. endMessageGroup sends the last pending message. A message
     * id is taken from messageCount only when a message is actually sent, so ids follow send order
     * rather than call order.
     */
    private void sendMessage(PlatformMessage msg) throws BradatoException {
        GroupedMessage newCurrentGroupedMessage = null;
        // endMessageGroup passes the pending message itself. Skipping the grouping step here keeps
        // it from being added to its own group and sends it as is.
        if (currentGroupedMessage != msg) { //Skip this when the pending grouped message itself is being sent
            if (currentGroupedMessage != null && msg instanceof GroupedMessage) {
                //add this message to the grouped message and send the original
                //of the grouped message
                currentGroupedMessage.addMessageToGroup((GroupedMessage) msg);
                // The pending message goes out now and the message just added becomes pending.
                newCurrentGroupedMessage = (GroupedMessage) msg;
                msg = currentGroupedMessage;
            } else if (currentGroupId != null && msg instanceof GroupedMessage) { //we need to add a GroupedMessageId
                //Start a new grouped message
                currentGroupedMessage = (GroupedMessage) msg;
                // Only the first message of a group carries the GroupedMessageId. It is not sent
                // yet, so no id is assigned and no counter moves for it.
                currentGroupedMessage.setGroupedMessageId(new GroupedMessageId(currentGroupId));
                return;
            }
        }

        //Now deal with the message as a single msg or grouped message as the original
        msg.setMessageId(new MessageId(messageCount.incrementAndGet()));

        msg.setClientId(clientId);
        msg.setWorkflowQueue(new String[] {ingestWorkflowName});
        applyMessageDomain(msg);

        // Set before the send, so the flush from endMessageGroup leaves the pending slot empty.
        currentGroupedMessage = newCurrentGroupedMessage;
        sendMessageInternal(msg);

        // Counted at send time, so a held grouped message is counted only once it actually goes
        // out.
        if (msg instanceof DocumentList) {
            documentsSent += ((DocumentList) msg).size();
        }
        messagesSent++;
    }

    protected void sendMessageInternal(PlatformMessage message) throws BradatoException {
        ServiceFactory.getService(IngestApi.class).feed(message);
    }

    private void applyMessageDomain(PlatformMessage msg) {
        // keys holds the map's keys as integers sorted ascending (see setSizeToDomain). The loop
        // picks the largest key not greater than the size. With keys 256, 1024 and 4096, 300 MB
        // maps to "256", 5000 MB maps to "4096", and 100 MB maps to none.
        if (sizeToDomain != null && !sizeToDomain.isEmpty()) {
            int msgSize = determineMessageSize(msg);
            Integer[] minKeys = keys.toArray(new Integer[] {});

            String domain = null;
            for (int i = 0; i < minKeys.length; i++) {
                Integer min = minKeys[i];
                if (msgSize >= min) {
                    if (i == (minKeys.length - 1)) { // Apply the last domain
                        // The lookup uses the key's canonical decimal text. A map key written as
                        // "0256" parses as 256, but its domain is not found here.
                        domain = sizeToDomain.get(Integer.toString(minKeys[i]));
                        break;
                    } else if (msgSize < minKeys[i + 1]) {
                        domain = sizeToDomain.get(Integer.toString(minKeys[i]));
                        break;
                    }
                }
            }
            // A null domain leaves the message without a domain, so the default below can apply.
            MessageDomainManager.instance.setMessageDomain(msg, domain);
        }

        if (MessageDomainManager.instance.getMessageDomain(msg) == null && defaultMessageDomain != null) {
            MessageDomainManager.instance.setMessageDomain(msg, defaultMessageDomain);
        }
    }

    /**
     * Determines the size(in MegaBytes) of the {@link PlatformMessage}.
     *
     * <p>
     * Message size is found by getting the length of the serialized PlatformMessage string.<br>
     * If the message is a {@link DocumentList} extra checking is done for
     * {@link ContentPointer}'s in the list documents. For every content pointer found in the documents that is not a
     * {@link ByteArrayContentPointer}, its size is added to the message size.
     * </p>
     *
     * @param msg the PlatformMessage to determine the size for.
     */
    public int determineMessageSize(PlatformMessage msg) {
        // This is the serialized character count. Only pointers that are not byte arrays add their
        // size, because byte array content is already inside the serialized text.
        int msgSize = XMLSerializer.getInstance().serialize(msg).length();
        if (msg instanceof DocumentList) {
            DocumentList docList = (DocumentList) msg;
            for (IngestDocument doc : docList) {
                for (IngestField f : doc) {
                    for (IngestFieldValue fv : f) {
                        if (fv.getValue() instanceof ContentPointer && !(fv.getValue() instanceof ByteArrayContentPointer)) {
                            // Only check large file ContentPointer objects. Byte array is already included in the serialized string
                            ContentPointer cp = ((ContentPointer) fv.getValue());
                            msgSize += cp.getSize();
                        }
                    }
                }
            }
        }
        // Truncates to whole megabytes. 3 MB of text plus a 2.5 MB pointer gives 5, and anything
        // under 1 MB gives 0.
        return (int) (msgSize / MB);
    }

    /**
     * Each static field is added as a value to the given document, and its name is recorded in
     * ".staticfields".
     */
    private void applyStaticFields(IngestDocument doc) {
        for (Map.Entry<String, ? extends Object> entry : staticFields.entrySet()) {
            doc.addValue(entry.getKey(), IngestFieldValue.valueOf(entry.getValue()));
            doc.addValues(".staticfields", entry.getKey());
        }
    }

    @Override
    public void deleteByQuery(String workflow, String queryString, String queryLanguage) throws BradatoException {
        deleteByQuery(workflow, new QueryString(queryString, queryLanguage));
    }

    @Override
    public void startMessageGroup() throws BradatoException {
        if (currentGroupId != null) {
            throw new IllegalStateException("Message group " + currentGroupId + " is already in process");
        }
        // Queued documents are sent before the group id is set, so they are not part of the group.
        dispatchDocumentsInQueue();
        currentGroupId = UUID.randomUUID().toString();
    }

    @Override
    public void endMessageGroup() throws BradatoException {
        dispatchDocumentsInQueue();
        if (currentGroupId == null) {
            throw new IllegalStateException("No message group is in progress");
        }
        if (currentGroupedMessage != null) {
            // if there is an outstanding grouped message, send it to finish up the group
            // built up by the sendMessage() method
            sendMessage(currentGroupedMessage);
        }

        log.trace("Ending message group %s for client %s", currentGroupId, getClientId());
        // The group id must be cleared before the deferred commit and optimize, because both
        // reject calls made inside a message group.
        currentGroupId = null;
        currentGroupedMessage = null;

        // if an auto-commit hit and the group is ending, issue the commit message 
        if (commitAfterMessageGroup) {
            try {
                commit();
            } finally {
                // Cleared even when the commit fails, so a deferred commit is not carried into the
                // next group.
                commitAfterMessageGroup = false;
            }
        }

        // if an auto-optimize hit and the group is ending, issue the optimize message
        if (doAutoOptimizeAfterMessageGroup) {
            try {
                optimize();
            } finally {
                doAutoOptimizeAfterMessageGroup = false;
            }
        }
    }

    @Override
    public boolean isMessageGroupInProgress() {
        return currentGroupId != null;
    }

    @Override
    public void commit(String... zones) throws BradatoException {
        Commit c = new Commit();
        if (zones != null && zones.length > 0) {
            c.setZones(zones);
        }
        dispatchOrderedCommitCompliantIndexMessage(c);
    }

    /**
     * Publishes a commit message which only updates the "realtime" fields of newly added documents.
     *
     * @throws BradatoException throws when a exceptional error occurs while feeding documents in to index.
     */
    public void refresh() throws BradatoException {
        Commit message = new Commit();
        message.setMode(Commit.CommitMode.COMMIT_REAL_TIME_FIELDS);
        dispatchOrderedCommitCompliantIndexMessage(message);
    }

    /**
     * Publishes an optimize message.
     *
     * @throws BradatoException throws when an exceptional error occurs while feeding documents in to index.
     */
    public void optimize() throws BradatoException {
        dispatchOrderedCommitCompliantIndexMessage(new Optimize());
    }

    private void assertNotInMessageGroup() throws BradatoException {
        if (isMessageGroupInProgress()) {
            throw new BradatoException(PlatformError.CODE_ERROR,
                    "Improper call while a message group is in progress.  End the message group before calling this method");
        }
    }

    private volatile long inmemCnt = 0;
    private volatile long contentStoreCnt = 0;

    public long getInMemCnt() {
        return inmemCnt;
    }

    public long getContentStoreCnt() {
        return contentStoreCnt;
    }

    /**
     * The caller's stream is not closed here. The File and InputStreamBuilder overloads close the
     * streams they open themselves.
     */
    public ContentPointer put(String id, InputStream input) throws BradatoException {
        try {
            if (input instanceof ByteArrayInputStream) {
                int count = input.available();
                // available() on a ByteArrayInputStream is the number of bytes left to read. With
                // the default 64 KB threshold (65536 bytes), 65535 bytes stay in memory and 65536
                // go to the content store.
                if (count < contentStoreThresholdBytes) {
                    // the array backed stream can be re-used
                    inmemCnt++;
                    return new ByteArrayContentPointer(id, input);
                } else {
                    contentStoreCnt++;
                    getContentStore().add(contentStoreNamespace, id, input); // don't close the (byte array) input stream since it can be re-used
                    // The pointer size is the count taken before the store read the stream.
                    return new ContentStoreContentPointer(contentStoreNamespace, id, count);
                }
            } else { // opaque input stream compare against the threshold for byte arrays
                // read bytes up to the threshold
                byte[] buffer = IOUtils.readAsBytes(input, contentStoreThresholdBytes);
                // At most threshold bytes are read, and a shorter buffer is taken as the whole
                // content.
                if (buffer.length < contentStoreThresholdBytes) { // under the threshold
                    inmemCnt++;
                    return new ByteArrayContentPointer(id, buffer);
                } else { // easier to store the concatenation with a custom stream than re-create the byte array input stream plus the current stream
                    if (buffer.length != 0) {
                        contentStoreCnt++;
                        // The bytes already read are put back in front of the rest of the stream,
                        // so the store receives the full content.
                        return putInternal(id, new SequenceInputStream(new ByteArrayInputStream(buffer), input));
                    } else { // if the buffer is empty, then put the current stream in directly
                        // Reached only when the threshold is zero or negative, since an empty
                        // buffer is otherwise below it. In that case every stream goes to the
                        // content store.
                        contentStoreCnt++;
                        return putInternal(id, input);
                    }
                }
            }
        } catch (IOException e) {
            throw new BradatoException(ContentStoreError.IO_ERROR, e, "Could not store %s/%s", contentStoreNamespace, id);
        }
    }

    private ContentStoreContentPointer putInternal(String id, InputStream input) throws BradatoException {
        // The size is the number of bytes the store read through this wrapper, which is known only
        // after add returns.
        CountingInputStream cis = new CountingInputStream(input);
        getContentStore().add(contentStoreNamespace, id, cis);
        return new ContentStoreContentPointer(contentStoreNamespace, id, cis.getCount());
    }

    @Override
    public ContentPointer put(String id, byte[] bytes) throws BradatoException {
        return put(id, new ByteArrayInputStream(bytes));
    }

    @Override
    public ContentPointer put(String id, InputStreamBuilder builder) throws BradatoException {
        try {
            InputStream in = builder.createInputStream();
            try {
                return put(id, in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new BradatoException(ContentStoreError.IO_ERROR, e, "Could not store %s/%s", contentStoreNamespace, id);
        }
    }

    @Override
    public ContentPointer put(String id, File f) throws BradatoException {
        try {
            InputStream in = new FileInputStream(f);
            try {
                return put(id, in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new BradatoException(ContentStoreError.IO_ERROR, e, "Could not store %s/%s", contentStoreNamespace, id);
        }

    }

    @Override
    public boolean waitForCompletion() throws BradatoException {
        return waitForCompletion(waitForCompletionTimeout);
    }

    /**
     * Returns null when there is nothing to report, and sendSystemEvent then sends no event.
     */
    protected SystemEvent.Severity getSeverity(AuditClientSummary summary) {
        SystemEvent.Severity severity = null;

        // Lost audit items are always fatal
        if (summary.getLostCount() > 0) {
            severity = SystemEvent.Severity.SYS_FATAL;
        } else {
            // getLostCount is zero on this branch, so the sum covers warnings, drops and failures.
            long sum = summary.getWarningCount() + summary.getDropCount() + summary.getLostCount() + summary.getFailureCount();
            boolean moreThanExpect = summary.getCompletedCount() < sum;
            /* If there are fewer completions than warnings, drops and failures together,
             * the severity is raised one level.
             */
            if ((summary.getFailureCount() > 0 || summary.getDropCount() > 0)) {
                // Example: 1 failure, 3 warnings and 2 completions give a sum of 4, which is above
                // the completions, so SYS_FATAL. With 10 completions it is SYS_WARN.
                severity = moreThanExpect ? SystemEvent.Severity.SYS_FATAL : SystemEvent.Severity.SYS_WARN;
            } else if (summary.getWarningCount() > 0) {
                // Example: 5 warnings with 10 completions give SYS_INFO, and with 2 completions
                // SYS_WARN.
                severity = moreThanExpect ? SystemEvent.Severity.SYS_WARN : SystemEvent.Severity.SYS_INFO;
            } else {
                if (moreThanExpect) {
                    severity = SystemEvent.Severity.SYS_INFO;
                }
            }
        }
        return severity;
    }

    private void sendSystemEvent(AuditClientSummary summary) {
        SystemEvent.Severity severity = getSeverity(summary);
        if (severity == null) {
            return;
        }

        SystemEvent event = new SystemEvent(severity, "Ingestion", EVENT_MSG);
        event.addMetadata("Client", clientId.toString());
        event.addMetadata("Completed", summary.getCompletedCount());
        event.addMetadata("Failed", summary.getFailureCount());
        event.addMetadata("Warnings", summary.getWarningCount());
        event.addMetadata("Dropped", summary.getDropCount());
        event.addMetadata("Lost", summary.getLostCount());

        try {
            // A missing event store or a failed add is only logged and does not reach the caller.
            EventStoreApi eventRepo = ServiceFactory.getService(EventStoreApi.class, 1000);
            if (eventRepo != null) {
                eventRepo.addEvent(event);
            } else {
                log.info("Event store in not available, did not add event: %s", event);
            }
        } catch (BradatoException ex) {
            log.error(PlatformError.UNHANDLED_EXCEPTION, ex, "Failed to add event to system event repository");
        }
    }

    /**
     * Flushes the batch queue first, so queued documents are covered by the wait. Not allowed
     * inside a message group.
     */
    @Override
    public boolean waitForCompletion(long timeout) throws BradatoException {
        assertNotInMessageGroup();

        dispatchDocumentsInQueue();

        log.info("client %s waiting for completion, timeout=%d workflows=%s", clientId, timeout, ingestWorkflowName);

        AuditClientSummary summary = getAuditReader().getSummary(clientId);

        if (summary == null) {
            // With no audit record and nothing sent, there is nothing to wait for. Once a message
            // was sent, a missing record is an error.
            if (messagesSent == 0) {
                return true;
            } else {
                throw new BradatoException(PlatformError.CODE_ERROR, "ClientId %s does not have audit information", clientId);
            }
        }

        if (summary.isComplete()) {
            // nothing to do, we have it the first time
            sendSystemEvent(summary);
            return true;
        }

        // A timeout of zero or less, including the default -1, waits until the audit reader
        // reports completion. Each round waits up to 5 s in the reader and then sleeps 1 s.
        // Progress is logged every two minutes, or every bradato.contentfeeder.loop.logging.time
        // milliseconds if that property is set.
        if (timeout <= 0) {
            // Use a small timeout and then retry, so a progress message can be logged periodically.
            long loopWaitTime = 5000l;
            String loopTimeProp = System.getProperty("bradato.contentfeeder.loop.logging.time");
            long loopLoggingTime = loopTimeProp == null ? 2 * 60 * 1000 /*2 mins*/: Long.parseLong(loopTimeProp);
            long lastTimeLogged = System.currentTimeMillis();

            // The complete summary the reader returns replaces the one read before waiting, so the
            // system event reports the final counts and severity.
            while ((summary = getAuditReader().waitForCompletion(clientId, loopWaitTime)) == null) {
                // we're still missing audit item, sleep a little and retry
                try {
                    // An interrupt only ends this sleep, and polling continues.
                    Thread.sleep(1000);
                } catch (InterruptedException ie) {
                    log.ignoreException(ie, "interrupted while sleeping on a retry");
                }

                long timeNow = System.currentTimeMillis();
                if (timeNow - lastTimeLogged > loopLoggingTime) {
                    lastTimeLogged = timeNow;
                    if (log.isInfoEnabled()) {
                        log.info("Still waiting for documents on client:%s, %s", getClientId(), getAuditReader().getSummary(clientId));
                    }
                }
            }

            sendSystemEvent(summary);
            return true;
        } else {
            // With a positive timeout the result says whether completion was reached in time, and
            // no system event is sent.
            return getAuditReader().waitForCompletion(clientId, timeout) != null;
        }
    }

    private void internalFeed(IngestDocument doc) throws BradatoException {
        applyStaticFields(doc);

        documents++;

        // documents is incremented first, so with an interval of 1000 the commit follows the
        // 1000th, 2000th and later multiples. An interval of zero or less turns the automatic step
        // off.
        boolean doCommitNow = (commitInterval > 0) && (documents > 0) && ((documents % commitInterval) == 0);
        boolean doOptimizeNow = (optimizeInterval > 0) && (documents > 0) && ((documents % optimizeInterval) == 0);

        if (isMessageGroupInProgress()) {
            // Inside a group each document goes out alone as a one-document DocumentList and skips
            // the batch queue, so it joins the group chain in sendMessage.
            DocumentList docs = new DocumentList(1);
            docs.add(doc);
            sendMessage(docs);
            if (doCommitNow) { // temporarily defer commit since that will split boundaries for the message group
                log.debug("auto-commit scheduled after end of message group for document %d", documents);
                commitAfterMessageGroup = true;
            }
            if (doOptimizeNow) { // temporarily defer optimize since that will split boundaries for the message group
                log.debug("auto-optimize scheduled after end of message group for document %d", documents);
                doAutoOptimizeAfterMessageGroup = true;
            }
        } else { // send commit/optimize immediately
            batchDocument(doc);
            if (doCommitNow || doOptimizeNow) {
                // The queue is flushed first so the commit or optimize follows the document that
                // triggered it.
                dispatchDocumentsInQueue();
            }

            if (doCommitNow) {
                log.debug("auto-commit triggered for document %d", documents);
                commit();
            }

            // When both intervals hit on the same document, the commit goes first and then the
            // optimize.
            if (doOptimizeNow) {
                log.debug("auto-optimize triggered for document %d", documents);
                optimize();
            }
        }
    }

    /**
     * Sends the specified {@link IndexMessage}, respecting any ordered commit behavior.
     *
     * @param message the document message to be sent ot the AIE system.
     * @throws BradatoException throws when an exceptional error occurs while feeding the documents in.
     */
    private void dispatchOrderedCommitCompliantIndexMessage(IndexMessage message) throws BradatoException {
        // Commit, refresh and optimize are rejected inside a message group. Queued documents are
        // sent first. With ordered commits the call then blocks until the audit reports them
        // complete, so the index message reaches the workflow after those documents.
        assertNotInMessageGroup();
        dispatchDocumentsInQueue();
        if (isOrderedCommits()) {
            // the client should not attempt to ever operate while in a message group with this property set, so this should be compatible
            waitForCompletion();
        }
        sendMessage(message);
    }

    @Override
    public void sendQueuedDocuments() throws BradatoException {
        assertNotInMessageGroup();
        dispatchDocumentsInQueue();
    }

    protected long getDocSize(IngestDocument doc) {
        return doc.getEstimatedSize();
    }

    /**
     * With a byte limit, the queue is sent when the next document would pass the limit, and again
     * once the limit or the count is reached. Example with 5 MB: a 2 MB document arriving at a 4
     * MB queue sends those 4 MB first, and a 6 MB document on an empty queue goes out alone. A
     * limit of zero or less batches by count only. A documentBatchSize of zero or less sends every
     * document on its own.
     */
    protected void batchDocument(IngestDocument doc) throws BradatoException {
        if (maxBatchSizeBytes > 0) {
            long docSizeBytes = getDocSize(doc);

            // dispatch current documents in the batch queue if adding the current document would exceed the max batch size limit
            if (batchSizeBytes + docSizeBytes > maxBatchSizeBytes) {
                dispatchDocumentsInQueue();
            }

            documentBatchQueue.add(doc);
            batchSizeBytes += docSizeBytes;

            // dispatch current documents in the batch queue once the size or count limit is reached
            if (batchSizeBytes >= maxBatchSizeBytes || documentBatchQueue.size() >= documentBatchSize) {
                dispatchDocumentsInQueue();
            }
        } else {
            documentBatchQueue.add(doc);
            if (documentBatchQueue.size() >= documentBatchSize) {
                dispatchDocumentsInQueue();
            }
        }
    }

    /**
     * Drains the whole queue into one DocumentList and resets the byte count. An empty queue sends
     * nothing.
     */
    protected void dispatchDocumentsInQueue() throws BradatoException {
        int batchSize = documentBatchQueue.size();
        if (batchSize == 0) {
            return;
        }
        DocumentList batch = new DocumentList(batchSize);

        IngestDocument doc = documentBatchQueue.poll();
        while (doc != null) {
            batch.add(doc);
            doc = documentBatchQueue.poll();
        }

        batchSizeBytes = 0;
        sendMessage(batch);
    }

    @Override
    public String toString() {
        return String.format("DocumentFeeder(clientId=%s, documentBatchSize=%d, commitInterval=%d, optimizeInterval=%d)", getClientId(),
                documentBatchSize, commitInterval, optimizeInterval);
    }

    /**
     * Sets the property that determines whether or not document ingestion-related messages (e.g., a commit) should block while there outstanding document ingestion messages are still being
     * processed by AIE.
     *
     * @param orderedCommits true if such document ingestion-related messages should always wait until the associated document ingestion messages have been completely processed
     */
    public void setOrderedCommits(boolean orderedCommits) {
        this.orderedCommits = orderedCommits;
    }

    /**
     * Gets the property that determines whether or not document ingestion-related messages (e.g., a commit) should block while there outstanding document ingestion messages are still being
     * processed by AIE.
     *
     * @return true if such document ingestion-related messages should always wait until the associated document ingestion messages have been completely processed
     */
    @ConfigurationOption(displayName = "Ordered Commits", description = "if 'Ordered Commits' is enabled")
    public boolean isOrderedCommits() {
        return orderedCommits;
    }

    /**
     * This configuration option will break document lists into manageable batches of documents prior to feeding to AIE.
     */
    @ConfigurationOption(displayName = "Document batch size", description = "the maximum number of documents that will ever be sent as a part of a single DocumentList")
    public int getDocumentBatchSize() {
        return documentBatchSize;
    }

    /**
     * Configures the feeder to break document lists into manageable batches of documents prior to feeding to AIE based on count. By default, document lists are are broken into batches of 5,000
     * documents. This configuration can be helpful in loading a large number of "small" documents efficiently (i.e., documents of low byte size). However, to load a large number of documents of
     * arbitrarily large byte size, it is recommended that you use {@link #setMaxBatchSizeMB(int)} to configure the feeder to break document lists into manageable batches based on a Megabyte batch
     * size.
     */
    public void setDocumentBatchSize(int batchSize) {
        documentBatchSize = batchSize;
    }

    /**
     * Configures the feeder to break document lists into manageable batches of documents prior to feeding to AIE based on size. By default, document lists are are broken into batches of 5,000
     * documents or by a max batch size of 5MB (whichever comes first). If documents with large content is being loaded, it is recommended to configure the
     * {@code #setMaxBatchSizeMB(int) maximum Megabyte document batch size} and to set the {@code #setDocumentBatchSize(int) document batch size} to an extremely high value (e.g., Integer.MAX_VALUE) to
     * ensure that the batch size in Megabytes is the only limiting factor.
     */
    @ConfigurationOption(displayName = "Maximum document batch size (in megabytes)", description = "the maximum size of documents (in megabytes) that will ever be sent as a part of a single DocumentList")
    public int getMaxBatchSizeMB() {
        // Truncates to whole megabytes.
        return (int) (maxBatchSizeBytes / MB);
    }

    /**
     * Sets {@code #getMaxBatchSizeMB() maximum Megabyte document batch size}
     */
    public void setMaxBatchSizeMB(int value) {
        // int times long is computed as long, so large values do not overflow. A value of 0 or
        // less disables the byte limit.
        this.maxBatchSizeBytes = value * MB;
    }

    @ConfigurationOption(displayName = "Threshold for storing data in content store (in kilobytes)",
            description = "Minimum size required for document content to be stored in the content store (in kilobytes)")
    public int getContentStoreThresholdKB() {
        return contentStoreThresholdBytes / KB;
    }

    public void setContentStoreThresholdKB(int value) {
        this.contentStoreThresholdBytes = value * KB;
    }

    /**
     * Get the count of documents queued
     *
     * @return size of the document batch queue
     */
    public long getDocumentsQueued() {
        return documentBatchQueue.size();
    }

    /**
     * Set the commit interval. When the number of documents sent hits this number, a commit will be sent.
     *
     * @param commitInterval Set commitInterval, value of 0 turns of commits.
     */
    public void setCommitInterval(int commitInterval) {
        this.commitInterval = commitInterval;
    }

    /**
     * Gets the commit interval, expressed in documents. Essentially, after the indicated number of documents have been added to the document repository, a commit message will be propagated through
     * the system. A value of zero or less will indicate that a commit message should not be propagated automatically.
     *
     * @return the current commit interval
     */
    @ConfigurationOption(displayName = "Commit Interval", description = "interval (in documents) on which an automatic commit messages will be sent to AIE")
    public int getCommitInterval() {
        return commitInterval;
    }

    /**
     * Sets the optimize interval. When the number of documents sent hits this number, a optimize will be sent.
     *
     * @param optimizeInterval Set optimizeInterval value of 0 turns of optimizes
     */
    public void setOptimizeInterval(int optimizeInterval) {
        this.optimizeInterval = optimizeInterval;
    }

    /**
     * Gets the optimization interval for the feeder.
     *
     * @return Optimization interval, in records. Returns 0 if records will not be automatically optimized.
     */
    @ConfigurationOption(displayName = "Optimize Interval", description = "interval (in documents) on which an automatic optimize messages will be sent to AIE")
    public int getOptimizeInterval() {
        return optimizeInterval;
    }

    /**
     * Sets the name of the ingest workflow that this Feeder will send documents to. This is the value that is used as the workflow queue of every
     * PlatformMessage that the documents are wrapped in.
     *
     * @param value the name of the workflow
     */
    public void setIngestWorkflowName(String value) {
        this.ingestWorkflowName = value;
    }

    /**
     * Returns the name of the ingest workflow that this feeder feeds documents to.
     *
     * @return the name of the workflow
     */
    @ConfigurationOption(displayName = "Ingest Workflow", description = "Ingest workflow")
    public String getIngestWorkflowName() {
        return ingestWorkflowName;
    }

    /**
     * Returns a Map of Size(MB) to Domain map.
     *
     * <p>
     * A document batch will be sent to the domain of the largest size that is not greater than the batch size. If no domains match the size the message will be sent to the default domain.<br>
     * Example map: <code>{256:"A", 1024:"B", 4096:"C"}</code><br>
     * In the example map documents < 256MB go to the default domain, documents >=256MB and documents < 1024MB go to domain "A", documents >=1024MB documents < 4096MB go to domain "B", any
     * document batches >= 4096MB go to domain "C"
     * </p>
     *
     * @return a map with size(in MegaBytes) to domain, or null if no size to domain map.
     */
    @ConfigurationOption(displayName = "Size To Domain Map", description = "Minimum size of document batch to domain mapping. Megabytes are used as the unit for the size",
            formEntryClass = "com.bradato.gwt.model.form.client.entries.String2StringMapEntry")
    public Map<String, String> getSizeToDomain() {
        return sizeToDomain;
    }

    /**
     * Sets the Map of sizeToDomain.
     *
     * @param sizeToDomainMap the Map of size to domain.
     * @see ContentFeeder#getSizeToDomain()
     */
    public void setSizeToDomain(Map<String, String> sizeToDomainMap) {
        // keys is rebuilt on every call and sorted ascending, which the lookup in
        // applyMessageDomain relies on.
        keys.clear();
        if (sizeToDomainMap != null && !sizeToDomainMap.isEmpty()) {
            for (String key : sizeToDomainMap.keySet()) {
                try {
                    int keyInt = Integer.parseInt(key);
                    if (keyInt < 0) {
                        // NumberFormatException is a subclass of IllegalArgumentException, but
                        // only it is caught below, so this message reaches the caller unchanged.
                        throw new IllegalArgumentException(String.format(
                                "Size: %s for domain: %s must be a valid number that is bigger than or equal to 0(MB) ", key,
                                sizeToDomainMap.get(key)));
                    }
                    keys.add(keyInt);
                } catch (NumberFormatException e) {
                    // Non-numeric keys such as "1GB" end here.
                    throw new IllegalArgumentException("Size must be integers");
                }
            }
            Collections.sort(keys);
        }
        sizeToDomain = sizeToDomainMap;
    }

    protected void makeInactive() throws BradatoException {
        if (messagesSent > 0) {
            // Nothing is done if no message was sent. Shares the mutex with clientHeartbeat, so no
            // heartbeat is sent after the client is marked inactive.
            synchronized (inactiveMutex) {
                active = false;
                ServiceFactory.getService(AuditWriterApi.class).makeInactive(clientId);
            }
        }
    }

    @Override
    public void clientHeartbeat() throws BradatoException {
        // synchronize on the mutex instead of the class because this
        // is called from a non-feeder thread by the connector
        synchronized (inactiveMutex) {
            if (active) {
                ServiceFactory.getService(AuditWriterApi.class).clientHeartbeat(clientId);
            }
        }
    }

    @Override
    public void close() throws IOException {
        try {
            makeInactive();
        } catch (BradatoException ex) {
            // An IOException cause is rethrown as is, and other failures are wrapped.
            if (ex.getCause() instanceof IOException) {
                throw (IOException) ex.getCause();
            }
            throw new IOException(ex);
        }

    }

    @Override
    public boolean isCompleted() throws BradatoException {

        AuditClientSummary summary = getAuditReader().getSummary(clientId);

        // A missing audit record counts as completed.
        return (summary == null || summary.isComplete());
    }

    /**
     * {@inheritDoc}
     *
     * @see com.bradato.sdk.client.IngestClient#setWaitForCompletionTimeout(long)
     */
    @Override
    public void setWaitForCompletionTimeout(long waitForCompletionTimeout) {
        this.waitForCompletionTimeout = waitForCompletionTimeout;
    }

    /**
     * {@inheritDoc}
     *
     * @see com.bradato.sdk.client.IngestClient#getWaitForCompletionTimeout()
     */
    @Override
    public long getWaitForCompletionTimeout() {
        return waitForCompletionTimeout;
    }

    @Override
    public String getMessageDefaultDomain() {
        return defaultMessageDomain;
    }

    @Override
    public void setDefaultMessageDomain(String defaultDomain) {
        this.defaultMessageDomain = defaultDomain;
    }

}
