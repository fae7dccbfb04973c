package com.bradato.util;

import com.bradato.sdk.BradatoException;
import com.bradato.sdk.error.TransportError;
import com.bradato.sdk.esb.DefaultEndpoints;
import com.bradato.sdk.esb.ExceptionResponse;
import com.bradato.sdk.esb.MessageDomainManager;
import com.bradato.sdk.esb.PlatformMessage;
import com.bradato.service.Platform;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.ContentType;

/**
 * Moves messages to the platform's receivers. A message is serialised with {@link XMLSerializer}
 * and posted over {@link HTTPUtils}' client to the receiver's URI, with the message's domain (see
 * {@link MessageDomainManager#transformForDomain}) added to it. A {@value #NODE_SCHEME} URI names a
 * receiver of this node, reached at the receiver port of {@link Platform}'s host and baseport.
 */
public final class MessageUtils {

  /** The scheme of the URIs of this node's receivers, e.g. {@code node://queryReceiver}. */
  public static final String NODE_SCHEME = "node://";

  /**
   * UTF-8, the same charset serialize encodes in.
   */
  private static final ContentType XML = ContentType.create("text/xml", StandardCharsets.UTF_8);

  private MessageUtils() {
  }

  /**
   * Sends a message and waits for the reply, which must not be null.
   *
   * @see #send(PlatformMessage, String, boolean)
   */
  public static PlatformMessage send(final PlatformMessage msg, final String uri) throws BradatoException {
    return send(msg, uri, false);
  }

  /**
   * Sends a message and waits for the receiver's reply.
   *
   * @param msg the message
   * @param uri the receiver's URI
   * @param allowNull whether an empty reply is accepted (as null)
   * @return the reply, or null for an empty one when allowed
   * @throws BradatoException the cause the receiver replied with (as an {@link ExceptionResponse}),
   *           when sending fails, or when the reply is empty and not allowed
   */
  public static PlatformMessage send(final PlatformMessage msg, final String uri, final boolean allowNull)
      throws BradatoException {
    final String target = resolve(msg, uri);
    final PlatformMessage reply = HTTPUtils.post(PlatformMessage.class, new ByteArrayEntity(serialize(msg), XML),
        target, false);
    // Checked before the null test, so an exception reply is thrown as its cause whatever
    // allowNull says.
    if (reply instanceof ExceptionResponse) {
      throw ((ExceptionResponse) reply).getCause();
    }
    if (reply == null && !allowNull) {
      throw new BradatoException(TransportError.RECEIVE_ERROR, "No reply from %s to %s", target, msg);
    }
    return reply;
  }

  /**
   * Delivers a message without waiting for a reply: whatever the receiver answers is discarded.
   *
   * @throws BradatoException when the message cannot be delivered
   */
  public static void dispatch(final PlatformMessage msg, final String uri) throws BradatoException {
    // Serialised before posting, so a message that can't be serialised fails before any connection
    // is made. The supplier gives a fresh stream over the same bytes each time it is called.
    final byte[] body = serialize(msg);
    HTTPUtils.post(() -> new ByteArrayInputStream(body), resolve(msg, uri));
  }

  /**
   * @return the HTTP URI the message is posted to: the URI with the message's domain, and a
   *         {@value #NODE_SCHEME} URI turned into this node's receiver URI
   */
  static String resolve(final PlatformMessage msg, final String uri) {
    // The domain is applied first, so the node scheme is looked for on the routed URI.
    final String routed = MessageDomainManager.instance.transformForDomain(msg, uri);
    if (routed.startsWith(NODE_SCHEME)) {
      return DefaultEndpoints.getRemoteEndpointUriFromBaseport(Platform.instance.getHost(),
          Platform.instance.baseport(), routed.substring(NODE_SCHEME.length()), false);
    }
    return routed;
  }

  private static byte[] serialize(final PlatformMessage msg) {
    return XMLSerializer.getInstance().serialize(msg).getBytes(StandardCharsets.UTF_8);
  }
}
