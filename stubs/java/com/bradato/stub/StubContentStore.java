// Stands in for the search platform's content store service (content kept by namespace and id),
// which cannot be had here, and for the client that reaches it: its calls carry streams, so the
// stand-in serves it over HTTP.
package com.bradato.stub;

import com.bradato.sdk.BradatoException;
import com.bradato.sdk.api.ContentStoreContentPointer;
import com.bradato.sdk.api.ContentStoreProvider;
import com.bradato.sdk.client.ContentStoreClient;
import com.bradato.sdk.client.InputStreamBuilder;
import com.bradato.sdk.error.ContentStoreError;
import com.bradato.sdk.error.KernelError;
import com.bradato.sdk.ingest.ContentPointer;
import com.bradato.service.HttpTransportClientApiFactory;
import com.bradato.util.HTTPUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.client.methods.HttpDelete;
import org.apache.http.entity.InputStreamEntity;

/**
 * The stand-in's content store, in memory, served under {@value #PATH}:
 * {@code PUT|GET|HEAD|DELETE /content/<namespace>/<id>} stores, reads (HEAD: size and time),
 * and deletes an item; {@code GET /content/<namespace>} counts a namespace's items and
 * {@code DELETE} empties it; {@code GET /content} lists the namespaces, and
 * {@code GET /content?bytes} tells the bytes held. Namespace and id are URL-encoded.
 */
public final class StubContentStore implements HttpHandler {

  /** The path the store is served under. */
  public static final String PATH = "/content";

  private final Map<String, Map<String, Item>> namespaces = new ConcurrentHashMap<String, Map<String, Item>>();

  /**
   * A stored item and when it was stored.
   */
  private record Item(byte[] bytes, long time) {
  }

  @Override
  public void handle(final HttpExchange ex) throws IOException {
    try {
      final String[] parts = ex.getRequestURI().getRawPath().substring(PATH.length()).split("/");
      final String ns = parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : null;
      final String id = parts.length > 2 ? URLDecoder.decode(parts[2], StandardCharsets.UTF_8) : null;
      final String method = ex.getRequestMethod();
      if (ns == null) {
        long bytes = 0;
        for (final Map<String, Item> items : namespaces.values()) {
          for (final Item item : items.values()) {
            bytes += item.bytes.length;
          }
        }
        text(ex, "bytes".equals(ex.getRequestURI().getQuery()) ? Long.toString(bytes) : String.join("\n", namespaces.keySet()));
      } else if (id == null) {
        if ("DELETE".equals(method)) {
          namespaces.remove(ns);
          ex.sendResponseHeaders(200, -1);
        } else {
          text(ex, Integer.toString(namespace(ns).size()));
        }
      } else if ("PUT".equals(method)) {
        namespace(ns).put(id, new Item(ex.getRequestBody().readAllBytes(), System.currentTimeMillis()));
        ex.sendResponseHeaders(200, -1);
      } else if ("DELETE".equals(method)) {
        namespace(ns).remove(id);
        ex.sendResponseHeaders(200, -1);
      } else {
        final Item item = namespace(ns).get(id);
        if (item == null) {
          ex.sendResponseHeaders(404, -1);
          return;
        }
        ex.getResponseHeaders().set("Last-Modified", DateTimeFormatter.RFC_1123_DATE_TIME.format(
            ZonedDateTime.ofInstant(Instant.ofEpochMilli(item.time), ZoneOffset.UTC)));
        if ("HEAD".equals(method)) {
          ex.getResponseHeaders().set("Content-Length", Integer.toString(item.bytes.length));
          ex.sendResponseHeaders(200, -1);
        } else {
          ex.sendResponseHeaders(200, item.bytes.length);
          ex.getResponseBody().write(item.bytes);
        }
      }
    } finally {
      ex.close();
    }
  }

  private Map<String, Item> namespace(final String ns) {
    return namespaces.computeIfAbsent(ns, n -> new ConcurrentHashMap<String, Item>());
  }

  private static void text(final HttpExchange ex, final String text) throws IOException {
    final byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
    ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
    ex.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
    ex.getResponseBody().write(bytes);
  }

  /**
   * Creates, for {@link com.bradato.service.ServiceFactory}, a {@link ContentStoreProvider} or a
   * {@link ContentStoreClient} that talks to the content store of the stand-in it was registered
   * by.
   */
  public static final class Factory<T> extends HttpTransportClientApiFactory<T> {

    @Override
    public T getApi(final Class<T> clazz) {
      return clazz.cast(new Client(getAddress(PATH.substring(1))));
    }
  }

  /**
   * Both content store APIs over the stand-in's HTTP paths; the client API works in the default
   * namespace until told otherwise.
   */
  private static final class Client implements ContentStoreProvider, ContentStoreClient {

    private final String base;
    private String namespace = DEFAULT_NAMESPACE;

    Client(final String base) {
      this.base = base;
    }

    private String url(final String ns, final String id) {
      return base + "/" + URLEncoder.encode(ns, StandardCharsets.UTF_8)
          + (id == null ? "" : "/" + URLEncoder.encode(id, StandardCharsets.UTF_8));
    }

    @Override
    public boolean contains(final String namespaceName, final String id) throws BradatoException {
      try {
        getSize(namespaceName, id);
        return true;
      } catch (final BradatoException e) {
        if (!KernelError.NOT_FOUND.equals(e.getErrorCode())) {
          throw e;
        }
        return false;
      }
    }

    @Override
    public void add(final String namespaceName, final String id, final InputStream content) throws BradatoException {
      HTTPUtils.put(Object.class, new InputStreamEntity(content), url(namespaceName, id));
    }

    @Override
    public void delete(final String namespaceName, final String id) throws BradatoException {
      deleteUrl(url(namespaceName, id));
    }

    @Override
    public void deleteAll(final String namespaceName) throws BradatoException {
      deleteUrl(url(namespaceName, null));
    }

    private static void deleteUrl(final String url) throws BradatoException {
      try {
        HTTPUtils.execute(new HttpDelete(url)).close();
      } catch (final IOException e) {
        throw new BradatoException(ContentStoreError.IO_ERROR, e, "Could not delete %s", url);
      }
    }

    @Override
    public long getTotalRecords(final String namespaceName) throws BradatoException {
      return Long.parseLong(HTTPUtils.getAsText(url(namespaceName, null)));
    }

    @Override
    public long getDiskUtilization() throws BradatoException {
      return Long.parseLong(HTTPUtils.getAsText(base + "?bytes"));
    }

    @Override
    public List<String> getNamespaces() throws BradatoException {
      final String text = HTTPUtils.getAsText(base);
      return text.isEmpty() ? new ArrayList<String>() : new ArrayList<String>(List.of(text.split("\n")));
    }

    @Override
    public InputStream get(final String ns, final String id) throws BradatoException {
      return HTTPUtils.getAsStream(url(ns, id));
    }

    @Override
    public long getSize(final String ns, final String contentId) throws BradatoException {
      return HTTPUtils.getContentLength(url(ns, contentId));
    }

    @Override
    public long getLastModified(final String ns, final String contentId) throws BradatoException {
      return HTTPUtils.lastModified(url(ns, contentId));
    }

    @Override
    public String externalize(final String ns, final String contentId) {
      return "acs://" + ns + "/" + contentId;
    }

    @Override
    public void setNamespace(final String ns) {
      this.namespace = ns;
    }

    @Override
    public ContentPointer store(final String id, final InputStreamBuilder input) throws BradatoException {
      try (InputStream in = input.createInputStream()) {
        add(namespace, id, in);
      } catch (final IOException e) {
        throw new BradatoException(ContentStoreError.IO_ERROR, e, "Could not store %s/%s", namespace, id);
      }
      return retrieve(id);
    }

    @Override
    public ContentPointer retrieve(final String id) throws BradatoException {
      return contains(namespace, id) ? new ContentStoreContentPointer(namespace, id) : null;
    }

    @Override
    public void delete(final String id) throws BradatoException {
      delete(namespace, id);
    }

    @Override
    public void deleteAll() throws BradatoException {
      deleteAll(namespace);
    }

    @Override
    public long getTotalRecords() throws BradatoException {
      return getTotalRecords(namespace);
    }

    @Override
    public boolean contains(final String id) throws BradatoException {
      return contains(namespace, id);
    }
  }
}
