package com.bradato.client;

import com.bradato.sdk.BradatoException;
import com.bradato.sdk.esb.MessageList;
import com.bradato.sdk.esb.PlatformMessage;
import com.bradato.sdk.esb.PropertiesMessage;

/**
 * A client supporting the general forwarding of messages to a particular component running in a target bundle.
 */
public class MessageForwardingClient extends AbstractReceiverClient {

  /** property key to indicate the target component which should receive the message */
  public static final String PROP_COMPONENT_NAME = "componentName";

  /** property key to indicate if the message should be handled synchronously */
  public static final String PROP_SYNCHRONOUS = "synchronous";

  /**
   * Creates a client sending to the given endpoint.
   *
   * @param endpoint The endpoint to deliver messages to
   * @throws BradatoException
   */
  public MessageForwardingClient(final String endpoint) throws BradatoException {
    super(endpoint);
    log.debug("started client %s, talking to %s", super.getClientId(), endpoint);
  }

  /**
   * Asynchronously sends the given message to the target endpoint wrapped in a MessageList with some additional properties
   * which let the target know if this is a synchronous exchange and which component should receive the message.
   *
   * @param componentName the name of the component which should receive this message
   * @param msg The message to send.
   * @throws BradatoException
   */
  public void sendAsyncMessage(final String componentName, final PlatformMessage msg) throws BradatoException {
    super.sendAsyncMessage(prepareMessageForTransmission(componentName, msg, false));
  }

  /**
   * Sends the given message to the target endpoint wrapped in a MessageList with some additional properties
   * which let the target know if this is a synchronous exchange and which component should receive the message.
   *
   * @param componentName the name of the component which should receive this message
   * @param msg The message to send.
   * @return The message sent as a response.
   * @throws BradatoException
   */
  public PlatformMessage sendMessage(final String componentName, final PlatformMessage msg) throws BradatoException {
    // true allows a null reply, since the target component may not return a message.
    return super.sendMessage(prepareMessageForTransmission(componentName, msg, true), true);
  }

  /**
   * Builds a MessageList containing a PropertiesMessage and the source PlatformMessage.
   * The PropertiesMessage will contain the name of the component which should receive the message
   * and a true/false value telling the target endpoint whether the message should be
   * processed synchronously.
   *
   * @param componentName name of the component
   * @param msg the platform message used to build the MessageList
   * @param isSync true if this message should be handled synchronously
   * @return the MessageList
   */
  public MessageList prepareMessageForTransmission(final String componentName, final PlatformMessage msg, final boolean isSync) {
    // The properties message carries the component name and sync flag that the target reads to
    // route and handle the payload.
    PropertiesMessage props = new PropertiesMessage(super.getClientId());

    props.setProperty(PROP_COMPONENT_NAME, componentName);
    // Sent as the strings "true" or "false" because properties are stored as text.
    props.setProperty(PROP_SYNCHRONOUS, isSync ? "true" : "false");

    // Stamped now so the inner message and the wrapping list carry the same client id.
    msg.setClientId(super.getClientId());

    return new MessageList(super.getClientId(), props, msg);
  }

  /**
   * Does nothing.
   *
   * @throws BradatoException
   */
  @Deprecated
  public void disconnect() throws BradatoException {
    // empty
  }
}
