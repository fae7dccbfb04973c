/*
 * Exposes items in a content store as URL resources: the URL host selects the namespace and the
 * path, minus its leading slash, names the content. Each accessor first calls connect, which looks
 * the content pointer up once and caches it for later calls. Lookup failures reach callers as
 * IOException from connect and getInputStream, but wrapped in RuntimeException from
 * getContentLength and getLastModified.
 */
package sun.net.www.protocol.acs;

import com.bradato.client.LazyContentStoreClient;
import com.bradato.sdk.BradatoException;
import com.bradato.sdk.ingest.ContentPointer;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;

public class AcsConnection extends URLConnection {

    /**
     * Each connection owns its own client, closed only when the connection is finalized.
     */
    private final LazyContentStoreClient client = new LazyContentStoreClient();
    private ContentPointer cp;

    protected AcsConnection(URL url) {
        super(url);
    }

    @Override
    public int getContentLength() {
        safeConnect();
        // Sizes above Integer.MAX_VALUE wrap when cast, so the reported length is only meaningful
        // below 2 GiB. Content the store does not hold has an unknown length, -1.
        return (cp == null) ? -1 : (int) cp.getSize();
    }

    @Override
    public long getLastModified() {
        safeConnect();
        // Zero is URLConnection's convention for an unknown modification time.
        return (cp == null) ? 0 : cp.getLastModified();
    }

    @Override
    public InputStream getInputStream() throws IOException {
        safeConnect();
        try {
            // Null when retrieve found nothing, which fails like any URL whose resource is missing.
            if (cp == null) {
                throw new FileNotFoundException(url.toString());
            }
            return cp.getStream();
        } catch (BradatoException ex) {
            throw new IOException(ex);
        }
    }

    @Override
    protected void finalize() throws Throwable {
        cp = null;
        client.close();
    }

    private void safeConnect() {
        try {
            connect();
        } catch (IOException ex) {
            // The two accessors that call this cannot throw IOException, so the failure is
            // rethrown unchecked.
            throw new RuntimeException(ex);
        }
    }

    @Override
    public void connect() throws IOException {
        if (!connected) {
            client.setNamespace(namespace(url));
            try {
                cp = client.retrieve(contentId(url));
            } catch (BradatoException ex) {
                throw new IOException(ex);
            }
        }
        // Reached only when retrieve did not throw, so a failed lookup is tried again on the next
        // call.
        this.connected = true;
    }

    public static String namespace(String url) {
        try {
            // An unparsable string throws IllegalArgumentException from URI.create rather than the
            // wrapped MalformedURLException.
            return namespace(URI.create(url).toURL());
        } catch (MalformedURLException e) {
            throw new RuntimeException(e);
        }
    }

    public static String namespace(URL url) {
        return url.getHost();
    }

    public static String contentId(String acs) {
        try {
            return contentId(URI.create(acs).toURL());
        } catch (MalformedURLException e) {
            throw new RuntimeException(e);
        }
    }

    public static String contentId(URL url) {
        return url.getPath().substring(1);
    }
}
