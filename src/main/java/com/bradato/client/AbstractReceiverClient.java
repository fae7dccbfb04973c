package com.bradato.client;

import com.bradato.sdk.BradatoException;
import com.bradato.sdk.esb.MessageId;
import com.bradato.sdk.esb.PlatformMessage;
import com.bradato.sdk.esb.WorkflowQueue;
import com.bradato.sdk.ingest.DocumentList;
import com.bradato.sdk.ingest.IndexMessage;
import com.bradato.transport.BradatoDefaultCredentialsProvider;
import com.bradato.transport.HttpClientTransport;
import com.bradato.util.BradatoLogger;
import com.bradato.util.HTTPUtils;
import com.bradato.util.MessageUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Abstract base class for clients that will send messages to Bradato numbered workflows.
 * <p>
 * This class directly supports explicitly created workflow and implicitly generated workflow, which
 * have special handling for some message types.
 */
public abstract class AbstractReceiverClient {

  /**
   * Fixed at construction; stamped onto every outgoing message and used as the first key of the
   * sender's message id counters.
   */
  private final UUID clientId;
  private final String receiverUri;

  protected BradatoLogger log = BradatoLogger.getLogger(getClass());

  /**
   * Defaults to a sender that keeps per-client, per-workflow counters in memory;
   * setMessageSender(null) restores a fresh one, which also discards those counters.
   */
  private ClientMessageSender messageSender = new DefaultMessageSender(log);

  private WorkflowQueue clientWorkflow = null;

  /**
   * Creates a client with the given id.
   *
   * @param receiverUri the workflow URI of the server that messages
   *                    should be sent to .
   * @param id          The UUID to identify this client instance with.
   */
  protected AbstractReceiverClient(final UUID id, final String receiverUri) {
    this.receiverUri = receiverUri;
    this.clientId = id;
    // Caps logged message text at 2048 characters so trace output of large messages stays bounded.
    log.setMaxMessageLength(2048);
  }

  /**
   * Creates a client with a randomly generated id.
   *
   * @param receiverUri the workflow URI of the server that messages
   *                    should be sent to .
   */
  protected AbstractReceiverClient(final String receiverUri) {
    this(UUID.randomUUID(), receiverUri);
  }


  /**
   * @return the UUID for this client
   */
  public final UUID getClientId() {
    return this.clientId;
  }

  /**
   * @return The workflow URI of the server that this client connects to.
   */
  public final String getReceiverUri() {
    return this.receiverUri;
  }

  /**
   * Returns the client workflow used with messages that do not explicitly have a workflow
   * specified.
   *
   * @return the client workflow, or null if there is none.
   */
  public WorkflowQueue getClientWorkflow() {
    return this.clientWorkflow;
  }

  /**
   * Set the client workflow used with messages that do not explicitly have a workflow
   * specified.
   *
   * @param queue the workflow queue to use for any messages that are missing one.
   */
  public void setClientWorkflow(final WorkflowQueue queue) {
    this.clientWorkflow = queue;
  }

  /**
   * Set the client workflow with the given workflow names to use for any message missing
   * one.
   *
   * @param wfs the names of the workflows
   */
  public void setClientWorkflow(String... wfs) {
    this.clientWorkflow = new WorkflowQueue(wfs);
  }


  /**
   * Set the username/password to use when sending messages to a secured server.
   * Nothing is changed unless both values are non-null.
   *
   * @param username the username to use when authenticating to the system.
   * @param password the password for the username
   */
  public void setConnectionCredentials(final String username, final String password) {

    if (username != null && password != null) {
      // The provider is installed through a static HTTPUtils call, so it is not limited to this
      // client instance.
      HTTPUtils.setCredentialsProvider(new BradatoDefaultCredentialsProvider(username, password));
    }
  }

  /**
   * @return true if receiver URI starts with "https"
   */
  protected boolean isReceiverSSL() {
    return receiverUri.startsWith("https");
  }

  /**
   * Clears connection credentials by resetting the HTTP client transport.
   */
  public void clearConnectionCredentials() {
    // Resets the transport matching this client's scheme with null credentials; a transport for
    // the other scheme is left untouched.
    HttpClientTransport.instance(isReceiverSSL()).resetClient(null, null);
  }

  /**
   * Sends the provided message synchronously to the receiver and returns with the
   * response message.
   * <p>
   * This method throws an exception if the message cannot be sent.
   *
   * @param msg the message to send
   * @return the response message
   * @throws BradatoException the exception wrapping an error that occurred during processing
   */
  protected PlatformMessage sendMessage(final PlatformMessage msg) throws BradatoException {
    return sendMessage(msg, false);
  }

  /**
   * Sends the provided message synchronously to the receiver and returns with the
   * response message.  If the null is returned
   * by the receiving workflow then a null return value can be indicated by setting
   * allowNullResponse to true.
   * <p>
   * This method throws an exception if the message cannot be sent.
   *
   * @param msg               the message to send
   * @param allowNullResponse set to true if null as a return message can
   *                          be accepted.
   * @return the response message
   * @throws BradatoException the exception wrapping an error that occurred during processing
   */
  protected PlatformMessage sendMessage(final PlatformMessage msg,
                                        final boolean allowNullResponse) throws BradatoException {
    return this.sendOrDispatchMessage(msg, allowNullResponse, true);
  }


  /**
   * Nothing to do in the base implementation.
   */
  protected PlatformMessage handleServerReset(PlatformMessage msg, BradatoException e) throws BradatoException {
    // Hook for subclasses; the base version returns the message unchanged and ignores the
    // exception.
    return msg;
  }

  /**
   * Prepares the message for transmission and sends the message either synchronously or asynchronously
   * to the receiver.
   *
   * @param msg the message being sent
   * @param sync true if the message should be send synchronously, false if asynchronously
   * @return a PlatformMessage, possibly null, for a synchronous send or null for an asynchronous
   * send.
   * @throws BradatoException if there is an issue sending the message.
   */
  private PlatformMessage sendOrDispatchMessage(final PlatformMessage msg,
                                                final boolean allowNullResponse,
                                                final boolean sync)
          throws BradatoException {
    // use the message sender to prepare this message
    messageSender.prepareMessageWorkflows(clientWorkflow, msg);
    // set the clientid on the message
    msg.setClientId(clientId);

    // Guarded so the document count and the other arguments are only computed when trace logging
    // is on.
    if (log.isTraceEnabled()) {
      log.trace("sending to %s, client: %s, id: %s, type: %s, docCount: %s",
                getReceiverUri(),
                msg.getClientId(),
                msg.getMessageId(),
                msg.getClass(),
                (msg instanceof DocumentList) ? ((DocumentList) msg).size() : "N/A");
    }

    // set the message id on IndexMessage instances
    if (msg instanceof IndexMessage) {
      // Only IndexMessage instances get a sequential id. This runs after prepareMessageWorkflows,
      // so the counter is keyed by the final workflow queue.
      this.incrementAndSetMessageId(msg);
    }

    // send the message
    return this.sendOrDispatchAndHandleResults(msg, allowNullResponse, sync);
  }


  /**
   * Sends or dispatches the message using the configured messageSender.
   *
   * @param msg               the message to send
   * @param allowNullResponse if true then return values of null do not cause exceptions.
   * @param sync              if true then send the message synchronously and obtain the
   *                          return message.
   * @return the returned message.  If an async send or if allowNullResponse is set to true and
   * no response message is available, then a value of null may be returned.
   * @throws BradatoException if an error occurs sending the message.
   */
  private PlatformMessage sendOrDispatchAndHandleResults(PlatformMessage msg,
                                                         final boolean allowNullResponse,
                                                         final boolean sync)
          throws BradatoException {

    // Stays null for an async dispatch.
    PlatformMessage ret = null;
    // make sure the clientId is on the message
    msg.setClientId(this.getClientId());

    if (sync) {
      // The receiver URI is read on every send, so each call targets the URI given at
      // construction.
      ret = this.messageSender.send(msg, this.getReceiverUri(), allowNullResponse);
    } else {
      this.messageSender.dispatch(msg, this.getReceiverUri());
    }
    return ret;
  }

  /**
   * Sends a message asynchronously without waiting for a returned message.  This has the same functionality
   * as {@link #sendMessage(com.bradato.sdk.esb.PlatformMessage, boolean)} except that this method
   * is asynchronous.
   *
   * @param msg the message to send
   * @throws com.bradato.sdk.BradatoException if an error occurs sending the message
   */
  protected void sendAsyncMessage(final PlatformMessage msg) throws BradatoException {
    // Null responses are not allowed here, but dispatch never returns a response, so the flag has
    // no effect on this path.
    this.sendOrDispatchMessage(msg, false, false);

  }

  /**
   * Increment the message id for the message's client id and wfs combination and set it on
   * that message as a MessageId.
   *
   * @param msg the message to increment and set
   */
  private void incrementAndSetMessageId(PlatformMessage msg) {
    // The counter is looked up with the client id just set on the message and its prepared
    // workflow queue, so each client/workflow pair numbers its messages independently.
    AtomicInteger msgNum = this.messageSender.getCounter(msg.getClientId(), msg.getWorkflowQueue());
    // Pre-increment: the first IndexMessage for a new client/workflow pair gets id 1, the next
    // gets 2, and so on.
    msg.setMessageId(new MessageId(msgNum.addAndGet(1)));
  }

  /**
   * @return the messageSender
   */
  public ClientMessageSender getMessageSender() {
    return this.messageSender;
  }


  /**
   * Configure a message sender to be used with this client implementation.  A null value
   * restores the default message sender.
   *
   * @param messageSender the messageSender to set
   */
  public void setMessageSender(ClientMessageSender messageSender) {
    if (messageSender == null) {
      messageSender = new DefaultMessageSender(log);
    }

    // Swapping senders mid-stream drops the old sender's counters, so message ids restart at 1
    // unless the new sender shares them.
    this.messageSender = messageSender;
  }

  /**
   * Core interface for message senders.  Clients can proxy the message sending functionality by setting
   * their own implementation of this interface.
   *
   */
  public interface ClientMessageSender {
    /**
     * Get the message id counter for workflows.
     *
     * @param clientId the client UUID
     * @param wfq      the workflow queue.
     * @return an atomic integer
     */
    AtomicInteger getCounter(UUID clientId, WorkflowQueue wfq);

    /**
     * Prepares the message sending workflow fields based on the behavior implemented in this
     * class.  If a message cannot be successfully prepared then an error will be thrown.
     *
     * @param clientWorkflow the client's workflow or null
     * @param msg            the current message being sent
     */
    void prepareMessageWorkflows(WorkflowQueue clientWorkflow, PlatformMessage msg);

    /**
     * Dispatch a message asynchronously to uri.
     *
     * @param msg the message to send.
     * @param uri the receiver URI to send to.
     * @throws com.bradato.sdk.BradatoException if an error occurs dispatching the message
     */
    void dispatch(PlatformMessage msg, String uri) throws BradatoException;

    /**
     * Synchronously send a message to a receiver and allow a null response if specified.
     *
     * @param msg               the message to send
     * @param uri               the receiver uri to send to
     * @param allowNullResponse if true then a null response is allowed
     * @return the response from the receiver, or null
     * @throws BradatoException if an error occurs sending the message
     */
    PlatformMessage send(PlatformMessage msg, String uri, boolean allowNullResponse) throws BradatoException;
  }

  /**
   * Counters live in plain HashMaps guarded by getCounter's lock, so threads starting the same
   * client or workflow at once share one counter.
   */
  private static final class DefaultMessageSender implements ClientMessageSender {
    private final BradatoLogger log;

    /**
     * Keyed by client UUID, then by workflow queue; each inner value is the last id issued for
     * that pair.
     */
    private final Map<UUID, Map<WorkflowQueue, AtomicInteger>> messageIds = new HashMap<>();

    public DefaultMessageSender(final BradatoLogger log) {
      this.log = log;
    }

    /**
     * Get the message id counter for workflows.
     *
     * @param clientId the client UUID
     * @param wfq      the workflow queue.
     * @return an atomic integer
     */
    @Override
    public synchronized AtomicInteger getCounter(final UUID clientId, final WorkflowQueue wfq) {
      Map<WorkflowQueue, AtomicInteger> flowMap = this.messageIds.get(clientId);

      // the ids have never seen this client before, so create a new map for it.
      if (flowMap == null) {
        log.info("Saw new clientID: %s", clientId);
        flowMap = new HashMap<>();
        this.messageIds.put(clientId, flowMap);
      }

      // get the last msg id, or 0 if no msgs have been sent for this
      // wf.
      AtomicInteger counter = flowMap.get(wfq);
      if (counter == null) {
        log.info("Saw new workflow: %s for client: %s", wfq, clientId);
        counter = new AtomicInteger(0);
        // The key is a clone, so later changes to the message's queue cannot alter a stored map
        // key and break lookups.
        flowMap.put(wfq.clone(), counter);
      }
      return counter;
    }

    /**
     * Prepares the message sending workflow fields based on the behavior implemented in this
     * class.  If a message cannot be successfully prepared then an error will be thrown.
     *
     * @param clientWorkflow the client's workflow or null
     * @param msg            the current message being sent
     */
    @Override
    public void prepareMessageWorkflows(WorkflowQueue clientWorkflow, final PlatformMessage msg) {

      // set the message workflow if it's not already set and if there is a client workflow
      // check to see if this is an indexmessage workflow.
      if (msg instanceof IndexMessage) {
        // if the message is an an indexmessage and there is no client workflow, then check for
        // a msg wfq and if none is present then just throw an error.
        if (clientWorkflow == null) {
          // An IndexMessage with no client workflow must carry its own queue with a non-null first
          // entry; otherwise it cannot be routed.
          if ((msg.getWorkflowQueue() == null) || (msg.getWorkflowQueue().getFirst() == null)) {
            throw new IllegalArgumentException("clientWorkflow==null and no workflow specified on this message.");
          }
        }
        // if a client workflow is set then check for an explicit workflow on the message.
        // if there is one, then make sure that it's the same as the client workflow.
        // if it's the same, this is ok.  If it's different, then this is unsupported.
        // clone the wfs, since PlatformMessage doesn't require unique WorkflowQueue instances
        // per message.
        else {
          // An explicit, non-empty queue is accepted only when it equals the client workflow; a
          // differing queue is rejected.
          if ((msg.getWorkflowQueue(false) != null)
              && (msg.getWorkflowQueue().size() > 0)
              && !(msg.getWorkflowQueue().equals(clientWorkflow))) {
            throw new IllegalArgumentException("clientWorkflow!=null"
                                                       + " and a workflow specified on this message.  "
                                                       + msg);
          }
          // Always overwrites with a clone, so messages that share one WorkflowQueue instance
          // never share mutable state with the client's.
          msg.setWorkflowQueue(clientWorkflow.clone());
        }
      }
      // if the message isn't an indexmessage treat it normally, except use the client wf if not already set.
      else {
        // if a client workflow has been set and none is on the message then use it on the message.
        if (((msg.getWorkflowQueue() == null) || (msg.getWorkflowQueue().size() == 0)) && (clientWorkflow != null)) {
          // An explicit, non-empty queue on a non-index message is kept; the client workflow only
          // fills in an absent or empty one.
          msg.setWorkflowQueue(clientWorkflow.clone());
        }
      }
    }

    /**
     * Dispatch a message asynchronously to uri.
     *
     * @param msg the message to send.
     * @param uri the receiver URI to send to.
     * @throws com.bradato.sdk.BradatoException if an error occurs dispatching the message
     */
    @Override
    public void dispatch(PlatformMessage msg, String uri) throws BradatoException {
      MessageUtils.dispatch(msg, uri);
    }

    /**
     * Synchronously send a message to an app workflow and allow a null response if specified.
     *
     * @param msg               the message to send
     * @param uri               an app uri to send to
     * @param allowNullResponse if true then a null response is allowed
     * @return the response from the app, or null
     * @throws BradatoException if an error occurs sending the message
     */
    @Override
    public PlatformMessage send(PlatformMessage msg, String uri, boolean allowNullResponse) throws BradatoException {
      return MessageUtils.send(msg, uri, allowNullResponse);
    }
  }
}
