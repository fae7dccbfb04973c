package com.bradato.util;

import com.bradato.sdk.BradatoException;
import com.bradato.sdk.client.InputStreamBuilder;
import com.bradato.sdk.error.KernelError;
import com.bradato.sdk.esb.ExceptionResponse;
import com.bradato.transport.http.ssl.EasySSLProtocolSocketFactory;
import com.bradato.util.stream.HttpResponseStream;
import com.bradato.util.stream.ResettableInputStreamRequestEntity;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.SSLContext;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.AuthCache;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.config.SocketConfig;
import org.apache.http.conn.HttpClientConnectionManager;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.entity.AbstractHttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.BasicAuthCache;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.ssl.SSLContexts;
import org.apache.http.util.EntityUtils;

/**
 * A class to consolidate and manage common HTTP functionality used in the
 * Bradato code base.
 */
public class HTTPUtils {
    
    /**
     * One pool is shared by every client resetClient() builds, so credential changes keep existing
     * connections.
     */
    private static final PoolingHttpClientConnectionManager connectionManager = createConnectionManager();
    private static CloseableHttpClient client = null;
    private volatile static CredentialsProvider credentialsProvider;
    
    /**
     * Registry of every thread's context holder, kept so resetClient() can invalidate them all.
     */
    private static CopyOnWriteArrayList<AtomicReference<HttpClientContext>> contexts = 
            new CopyOnWriteArrayList<>();
    /**
     * Each thread starts with an empty holder. execute() fills it on first use while credentials
     * are set.
     */
    private static ThreadLocal<AtomicReference<HttpClientContext>> clientContext = new ThreadLocal<AtomicReference<HttpClientContext>>() {
        @Override protected AtomicReference<HttpClientContext> initialValue() {
            return new AtomicReference<>();
        }
    };
    private static BradatoLogger log = BradatoLogger.getLogger(HTTPUtils.class);

    static {
        // Runs after connectionManager and log are initialized, since static initializers run in
        // source order.
        resetClient(null);
        // Background daemon thread that evicts expired and idle pooled connections.
        long idleTimeout = bradatoSystemVal("defaultHttpIdleTimeout", 30000L);
        // The idle timeout defaults to 30000 ms.
        Thread idleThread = new IdleTimeoutThread(connectionManager, idleTimeout);
        idleThread.setDaemon(true);
        idleThread.start();
    }
    
    /**
     * Synchronized so concurrent credential changes rebuild one client at a time. Every registered
     * per-thread context is nulled before the new client exists, so no thread keeps an auth cache
     * built for the old provider. The shared connection manager and its pooled connections survive
     * the rebuild.
     */
    private synchronized static void resetClient(final CredentialsProvider newProvider) {
        for(AtomicReference<HttpClientContext> ref : contexts) {
            ref.set(null);
        }
        contexts.clear();

        // A connect timeout of 0, the default here, means connect waits without limit.
        RequestConfig rc = RequestConfig.custom().setConnectTimeout(
                bradatoSystemVal("defaultHttpConnectionTimeout", 0))
                .build();
        client = HttpClients.custom().setConnectionManager(connectionManager).
                setDefaultRequestConfig(rc).setDefaultCredentialsProvider(newProvider).
                setRetryHandler(
                        new DefaultHttpRequestRetryHandler(2, true)).
                build();
        // Published after the client is built. execute() reads this volatile field to decide
        // whether to attach a preemptive-auth context.
        credentialsProvider = newProvider;
    }

    
    
    private static PoolingHttpClientConnectionManager createConnectionManager() {
        Registry<ConnectionSocketFactory> r = RegistryBuilder.<ConnectionSocketFactory>create()
                .register("http", new PlainConnectionSocketFactory())
                .register("https", new EasySSLProtocolSocketFactory())
                .build();
        
        PoolingHttpClientConnectionManager result = new PoolingHttpClientConnectionManager(r);
        configureConnectionManager(result);
        return result;
    }
    
    /**
     * A "bradato."-prefixed property wins over the unprefixed one, which wins over the default.
     * With -Dbradato.defaultHttpSoTimeout=5000 and -DdefaultHttpSoTimeout=1000 the result is 5000.
     * A value that is not a number counts as absent.
     */
    private static int bradatoSystemVal(String prop, final int defaultInt) {
        return Integer.getInteger("bradato." + prop, Integer.getInteger(prop, defaultInt));
    }

    private static long bradatoSystemVal(String prop, final long defaultLong) {
        return Long.getLong("bradato." + prop, Long.getLong(prop, defaultLong));
    }
    
    private static void configureConnectionManager(PoolingHttpClientConnectionManager mgr) {
        int totalCon = bradatoSystemVal("defaultHttpMaxConnections", 1024);
        int perHostCon = bradatoSystemVal("defaultHttpMaxConnectionsPerHost", 128);
        int validateAfterInactivityTimeout = bradatoSystemVal("defaultHttpInactivityValidationTimeout", 15000);  // in ms        
        // The per-route limit is clamped to at least 1 and at most the total. 1024 total and 128
        // per host gives 128, while 50 total gives 50.
        mgr.setDefaultMaxPerRoute(Math.max(1, Math.min(totalCon, perHostCon)));
        mgr.setMaxTotal(totalCon);
        // A pooled connection idle for longer than this many milliseconds is checked for staleness
        // before it is leased again.
        mgr.setValidateAfterInactivity(validateAfterInactivityTimeout);
        
        SocketConfig sc = SocketConfig.custom()
            .setSoTimeout(bradatoSystemVal("defaultHttpSoTimeout", 0))
            .build();
        mgr.setDefaultSocketConfig(sc);
    }    
    
    /**
     * closeIdleConnections(0) closes every connection not currently leased; leased ones are
     * untouched. Reconfiguring afterwards rereads the system properties, so changed limits and
     * timeouts take effect on the existing pool.
     */
    public static void resetConnectionManager() {
        // grab any expired/idle connections hanging around and close them
        connectionManager.closeExpiredConnections();
        connectionManager.closeIdleConnections(0, TimeUnit.MILLISECONDS);
        
        // reconfigure
        configureConnectionManager(connectionManager);
    }
    
    public static CredentialsProvider getCredentialsProvider() {
        return credentialsProvider;
    }
    /**
     * If this is not null, requests made through this class use preemptive basic authentication
     * with the given credentials.
     * @param provider
     */
    public static void setCredentialsProvider(final CredentialsProvider provider) {
        resetClient(provider);
    }

    /** 
     * Posts a request and returns the response.
     * @param re 
     * @param url 
     * @param close If true, the system will not reuse the given connection.
     * @return
     * @throws BradatoException for if the HTTP response code is not 200
     */
    private static CloseableHttpResponse post(AbstractHttpEntity re, String url, boolean close) throws BradatoException {
        HttpPost post = new HttpPost(url);
        post.setEntity(re);
        // Chunked transfer means no Content-Length is sent, so the entity's length need not be
        // known up front.
        re.setChunked(true);
        if (close) {
            // Asks for the connection to be closed after this response rather than kept for reuse.
            post.addHeader("Connection", "close");
        }
        return execute(post);
    }
    
    public static <T> T post(Class<? extends T> clazz, AbstractHttpEntity entity, String url, boolean close) throws BradatoException {
        HttpPost post = new HttpPost(url);
        post.setEntity(entity);
        entity.setChunked(true);
        if (close) {
            post.addHeader("Connection", "close");
        }
        try {
            return execute(clazz, post);
        } finally {
            // Runs whether deserialization returned or threw, so the request does not keep holding
            // its connection.
            post.reset();
        }
    }
    
    public static <T> T put(Class<? extends T> clazz, HttpEntity entity, String url) throws BradatoException {
        HttpPut put = new HttpPut(url);
        // Unlike post, the entity is sent as given, without forcing chunked encoding.
        put.setEntity(entity);
        try {
            return execute(clazz, put);
        } finally {
            put.reset();
        }
    }

    
    /** 
     * Posts a request and returns the response.
     * @param re 
     * @param url 
     * @return
     * @throws BradatoException if status code is not 200
     */
    private static CloseableHttpResponse post(AbstractHttpEntity re, String url) throws BradatoException {
        return post(re, url, false);
    }

    /**
     * Create a stream from the GET at the given URL.
     * @param url
     * @return stream
     * @throws BradatoException
     */
    public static InputStream getAsStream(String url) throws BradatoException {
        return getAsStream(url, false);
    }
    
    /**
     * Create a stream from the GET at the given URL.
     * @param url
     * @param close a hint that the connection should be closed at the end of the request.
     * @return stream
     * @throws BradatoException
     */
    public static InputStream getAsStream(String url, boolean close) throws BradatoException {
        HttpGet get = new HttpGet(url);
        if (close) {
            // HTTP/1.0 has no persistent connections by default, so the server closes the
            // connection after the response.
            get.setProtocolVersion(HttpVersion.HTTP_1_0);
        }
        return getConnectionClosingStream(get);
    }
    
    /**
     * Create a stream from the GET at the given URL.
     * @throws BradatoException 
     */
    public static HttpResponseStream stream(String url) throws BradatoException {        
        HttpGet get = new HttpGet(url);
        return new HttpResponseStream(get, getStream(get));
    }
    
    /**
     * Wrap the given request in a stream that holds its connection.
     * @param m
     * @return stream
     * @throws BradatoException
     */
    public static InputStream getConnectionClosingStream(HttpRequestBase m) throws BradatoException {
        return new ConnectionHoldingStream(m);
    }

    /**
     * Returns -1 when the header is absent or not a number. Non-200 responses throw from
     * execute(), with 404 and 204 reported as NOT_FOUND.
     */
    public static long getContentLength(String url) throws BradatoException {
        HttpHead head = new HttpHead(url);
        try {
            CloseableHttpResponse resp = execute(head);
            Header header = resp.getFirstHeader("Content-Length");
            if (header == null) {
                return -1;
            }
            try {
                return Long.parseLong(header.getValue());
            } catch (NumberFormatException nfe) {
                // ignore
            }
            return -1;
        } finally {            
            // The response is not closed here. Releasing the request returns or closes its
            // connection.
            head.releaseConnection();
        }                
    }    
    
    /**
     * Returns 0 when no Last-Modified header is present or its value does not parse. Only the
     * first such header, matched case-insensitively, is used.
     */
    public static long lastModified(String url) throws BradatoException {
        HttpHead head = new HttpHead(url);
        try {
            CloseableHttpResponse resp = execute(head);
            Header[] headers = resp.getAllHeaders();
            
            for(Header h : headers){
                if(h.getName().equalsIgnoreCase("Last-Modified")){
                    // SimpleDateFormat is not thread-safe, so one is made per call. Locale.ENGLISH
                    // keeps day and month names parseable under any default locale.
                    SimpleDateFormat sdf = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z", Locale.ENGLISH);
                    try {
                        Date d = sdf.parse(h.getValue());
                        return d.getTime();
                    } catch (ParseException e){
                        return 0;
                    } 
                }
            }
            return 0;
        } finally {            
            head.releaseConnection();
        }                
    }    
    
    /**
     * Post data from the input stream builder to the given URL.
     * @param in source of the data to post
     * @param url target URL
     * @return Response as a string
     * @throws BradatoException 
     */
    public static String post(InputStreamBuilder in, String url) throws BradatoException {
        // The response closes before the entity. An IOException from reading the body or closing
        // either one becomes NETWORK_ERROR.
        try (ResettableInputStreamRequestEntity re = new ResettableInputStreamRequestEntity(in, null)) {            
            try (CloseableHttpResponse resp = post(re, url)) {
                return EntityUtils.toString(resp.getEntity());
            }
        } catch (IOException io) {
            throw new BradatoException(KernelError.NETWORK_ERROR, io, "Error posting to %s", url);
        }
    }

    /**
     * @param method the request to execute
     * @return Response as a string
     * @throws BradatoException
     */

    private static String getResponseString(HttpRequestBase method) throws BradatoException {
        try {
            return EntityUtils.toString(execute(method).getEntity());
        } catch (IOException ex) {
            throw new BradatoException(KernelError.NETWORK_ERROR, ex, "Error getting response from %s", method.getURI());
        } finally {
            // The response is not closed here. reset releases the request's connection even when
            // reading failed.
            method.reset();
        }
    }
    
    public static String postAndGetText(String request, String uri, ContentType contentType) throws BradatoException {
        return postAndGetText(request, uri, contentType, null);
    }
            
    public static String postAndGetText(String request, String uri, ContentType contentType, String encoding) throws BradatoException {
        HttpPost post = new HttpPost(uri);
        try {
            StringEntity re = new StringEntity(request, contentType);
            re.setChunked(true);
            post.setEntity(re);
            return getResponseString(post);
        } finally {
            post.reset();
        }
    }

    /**
     * Read from the given url and copy from the input stream to the given output
     * stream.
     * @param url The URL
     * @param out The target stream
     * @throws BradatoException
     */
    public static void getToStream(String url, OutputStream out) throws BradatoException 
    {
        HttpGet get = new HttpGet(url);
        try {
            IOUtils.copyStream(getStream(get), out);
        } catch (IOException ex) {
            throw new BradatoException(KernelError.NETWORK_ERROR, ex, "Error transferring %s to output stream", url);
        } finally {
            get.reset();
        }
    }


    /**
     * Get text at the given URL, returning the full text of the response.
     * @param url Get url
     * @return Response text
     * @throws BradatoException
     */
    public static String getAsText(String url) 
        throws BradatoException 
    {
        HttpGet get = new HttpGet(url);
        try (CloseableHttpResponse resp = execute(get)) {
            return EntityUtils.toString(resp.getEntity());
        } catch (IOException ex) {
            throw new BradatoException(KernelError.NETWORK_ERROR, ex, "Error getting text from %s", url);
        }
    }
    
    
    /**
     * Get the content at the given url and return as a byte array.
     * @param url GET url
     * @throws BradatoException
     */
    public static byte[] getAsBytes(String url)
        throws BradatoException 
    {
        HttpGet get = new HttpGet(url);
        try {            
            return IOUtils.readAsBytes(getStream(get));
        } catch (IOException ex) {
            throw new BradatoException(KernelError.NETWORK_ERROR, ex, "Error getting bytes from %s", url);
        } finally {
            get.reset();
        }
    }

    /**
     * Read the content at the given url into the given byte array.
     * @param url GET url
     * @return the number of bytes read
     * @throws BradatoException
     */
    public static int getAsBytes(String url, byte[] bytes)
        throws BradatoException 
    {
        HttpGet get = new HttpGet(url);
        try {            
            // Fills at most bytes.length bytes and returns fewer only if the stream ends first.
            // Content beyond the array is left unread and discarded by reset.
            return org.apache.commons.io.IOUtils.read(getStream(get), bytes);
        } catch (IOException ex) {
            throw new BradatoException(KernelError.NETWORK_ERROR, ex, "Error getting bytes from %s", url);
        } finally {
            get.reset();
        }
    }

    public static int getSizeReturned(String url) throws BradatoException {
        HttpGet get = new HttpGet(url);
        // Counts bytes after getStream's gzip decoding, so for a gzip response this is the decoded
        // size, not the size on the wire.
        try (InputStream is = getStream(get)) {
            byte[] buf = new byte[1000];
            int len = 0;
            int bytesRead;
            while ((bytesRead = is.read(buf)) != -1) {
                len += bytesRead;
            }
            return len;
        } catch (IOException io) {
            throw new BradatoException(KernelError.NETWORK_ERROR, io, "Error getting size of %s", url);
        } finally {
            get.reset();
        }
    }


    private static <T> T execute(Class<? extends T> clazz, HttpEntityEnclosingRequestBase method) throws BradatoException {
        HttpResponse resp = execute(method);
        // Only an explicit zero length yields null. An unknown length (-1, e.g. chunked) still
        // goes on to deserialization, and a result of the wrong type fails in clazz.cast.
        if (resp.getEntity().getContentLength() == 0) {
            return null;
        }
        try (InputStream is = resp.getEntity().getContent()) {
            return clazz.cast(XMLSerializer.getInstance().deserialize(is));
        } catch (IOException io) {
            throw new BradatoException(KernelError.NETWORK_ERROR, io, "HTTP transport error receiving from dest %s", 
                    method.getURI());
        } catch (ClassNotFoundException cnfe) {
            try {
                // The request body is logged only if its entity is repeatable, so a one-shot
                // stream is not read a second time.
                log.error(KernelError.NETWORK_ERROR, cnfe, "Deserialization error of: %n%s", method.getEntity().isRepeatable() ? EntityUtils.toString(method.getEntity()) : "<unknown>");
            } catch (IOException io) {
                log.ignoreException(io);
            }
            throw new BradatoException(KernelError.UNDELIVERED_MESSAGE, cnfe, "HTTP transport error for dest %s", 
                    method.getURI());
        } 
    }
    
    /**
     * Execute the given method. The caller must close the response and all inputstreams obtained from it.
     * @param method
     * @return
     * @throws BradatoException
     */
    public static CloseableHttpResponse execute(HttpUriRequest method) throws BradatoException {
        // Only absolute URIs carry a host. A relative one fails here with an unchecked
        // IllegalArgumentException, not a BradatoException.
        HttpHost host = URIUtils.extractHost(method.getURI());
        if (host == null) {
            throw new IllegalArgumentException("Invalid URI: " + method.getURI());
        }
        
        HttpClientContext ctx = null;
        // With credentials set, each thread keeps one context whose auth cache already holds a
        // Basic scheme, so credentials go out on the first request instead of after a 401
        // challenge. The cache is seeded with the host of the first request made on that thread
        // after the last reset.
        if (credentialsProvider != null) {
            AtomicReference<HttpClientContext> ref = clientContext.get();
            if(ref.get() == null){
                // Create AuthCache instance
                AuthCache authCache = new BasicAuthCache();
                // Generate BASIC scheme object and add it to the local auth cache
                BasicScheme basicAuth = new BasicScheme();
                authCache.put(host, basicAuth);
                // Add AuthCache to the execution context
                HttpClientContext lclContext =  HttpClientContext.create();
                lclContext.setAuthCache(authCache);
                
                // The same AtomicReference sits in this thread's ThreadLocal and in contexts.
                // resetClient() can then null it from another thread and force a rebuild here on
                // the next call.
                ref.set(lclContext);
                
                contexts.add(ref);
            }
            
            ctx = clientContext.get().get();
        }
        
        try {
            CloseableHttpResponse resp = client.execute(host, method, ctx);

            int retCode = resp.getStatusLine().getStatusCode();
            
            // A 401 closes the response and throws UNAUTHORIZED directly, bypassing the
            // IOException unwrapping below.
            if (resp.getStatusLine().getStatusCode() == HttpStatus.SC_UNAUTHORIZED) {
                IOUtils.close(resp);
                throw new BradatoException(KernelError.UNAUTHORIZED, "Unauthorized to access: %s", method.getURI());
            }
            if (retCode != HttpStatus.SC_OK) {                
                // 404 and 204 both map to NOT_FOUND. The BradatoException is wrapped in an
                // IOException only so the catch below rethrows it unchanged.
                if (retCode == HttpStatus.SC_NOT_FOUND || retCode == HttpStatus.SC_NO_CONTENT) {
                    IOUtils.close(resp);
                    throw new IOException(new BradatoException(KernelError.NOT_FOUND, "Error trying to access: %s, Status: %d",
                        method.getURI(), retCode));
                } else {
                    // The error body is read fully before the response is closed. If it
                    // deserializes to an ExceptionResponse, its cause is thrown instead. A body
                    // that is not serialized XML, or a runtime failure while decoding it, falls
                    // through to the generic error.
                    String err = EntityUtils.toString(resp.getEntity());
                    Object errObj = null;
                    try { 
                        errObj = XMLSerializer.getInstance().deserialize(err);
                        if (errObj instanceof ExceptionResponse) {
                            throw ((ExceptionResponse) errObj).getCause();
                        }
                    } catch (RuntimeException | ClassNotFoundException e) {
                        // uninteresting
                    }                    
                    IOUtils.close(resp);
                    
                    log.trace("Error trying to access: %s Status: %d, Response: %s", method.getURI(), retCode, err);
                    
                    // Try to make the error message cleaner by extract the BradatoException message
                    // instead of handing back the full java server response
                    Pattern r = Pattern.compile("(BradatoException.*)");
                    Matcher m = r.matcher(err);
                    StringBuilder extraStackInfo = new StringBuilder("");
                    if (m.find()){
                        // The pattern has one group, so this loop appends only group(0). That is
                        // the text from "BradatoException" to the end of that line, since '.'
                        // stops at a line break. A body line "x BradatoException: bad id" yields "
                        // - BradatoException: bad id".
                        for (int i=0; i < m.groupCount(); i++){
                            extraStackInfo.append(" - ");
                            extraStackInfo.append(m.group(i));
                        }
                    }

                    throw new IOException(new BradatoException(KernelError.NETWORK_ERROR, "Error trying to access: %s Status: %d %s",
                        method.getURI(), retCode, extraStackInfo.toString()));
                }
            }
            // Only a 200 gets here, still open. The caller closes it and any stream taken from it.
            return resp;
        } catch (IOException ex) {
            // Unwraps the BradatoException placed inside an IOException above. Any other I/O
            // failure becomes NETWORK_ERROR naming the host.
            if (ex.getCause() != null && ex.getCause() instanceof BradatoException) {
                throw (BradatoException) ex.getCause();
            }
            throw new BradatoException(KernelError.NETWORK_ERROR, ex, "Error sending to host %s", 
                host);
        }
    }
    
    static InputStream getStream(HttpRequestBase m) throws BradatoException {
        CloseableHttpResponse resp = execute(m);
        Header h = resp.getFirstHeader("Content-Encoding");
        try { 
            // Only the exact value "gzip" is decoded. Any other encoding value returns the entity
            // stream unchanged.
            if (h != null && StringUtils.equals("gzip", h.getValue())) {
                return new GZIPInputStream(resp.getEntity().getContent());
            }
            return resp.getEntity().getContent();
        } catch (IOException ex) {
            throw new BradatoException(KernelError.NETWORK_ERROR, ex, "Error retrieving stream for: %s", m);
        }
    }

    /**
     * Periodically closes expired pooled connections and those idle longer than idleTimeout
     * milliseconds.
     */
    private static final class IdleTimeoutThread extends Thread {
        private final HttpClientConnectionManager manager;
        private final long idleTimeout;
        private final long sleepTimeout;
        public IdleTimeoutThread(HttpClientConnectionManager m, long idleTimeout) {
            super("HTTPUtils IdleTimeoutThread");
            this.manager = m;
            this.idleTimeout = idleTimeout;
            // Sleeps half the idle timeout, but at least one second: 30000 ms gives 15000 ms, and
            // 1500 ms gives 1000 ms.
            this.sleepTimeout = Math.max(1000,idleTimeout/2);
        }
        @Override
        public void run() {
            try {
                // Cleans once before the first sleep and runs until interrupted. As a daemon, it
                // does not keep the JVM alive.
                while (true) {
                    manager.closeExpiredConnections();
                    manager.closeIdleConnections(idleTimeout, TimeUnit.MILLISECONDS);
                    Thread.sleep(sleepTimeout);
                }
            } catch (InterruptedException e) {
                BradatoLogger.getLogger(HTTPUtils.class).info("HTTP Idle Timeout Thread Interrupted");
            } finally {
                BradatoLogger.getLogger(HTTPUtils.class).info("HTTP Idle Timeout Thread Shutting Down...");                
            }
        }        
    }

    public static boolean isAuthRequired() {
        return credentialsProvider != null;
    }

    /**
     * Get a {@link CloseableHttpClient} without authentication credentials. The returned client is
     * suitable for occasional use. It should be closed when it is no longer needed. Use of a single
     * HTTP(S) client to make individual requests to many different hosts is inefficient and should
     * be avoided. In general using {@link HttpClients} directly is preferred since this method does
     * not have any customization options the other {@link HttpClients} methods do.
     */
    public static CloseableHttpClient singleUseClient() {
        return singleUseClient(null, null);
    }
    
    /**
     * Get a {@link CloseableHttpClient} that uses a given username and password for authentication 
     * with the host the otherwise default. The returned client is suitable for occasional use. It
     * should be closed when it is no longer needed. Use of a single HTTP(S) client to make individual
     * requests to many different hosts is inefficient and should be avoided. In general using
     * {@link HttpClients} directly is preferred since this method does not have any customization
     * options the other {@link HttpClients} methods do.
     *@param username 
     *@param password
     *@return 
     */
    public static CloseableHttpClient singleUseClient(final String username, final String password) {
        return singleUseClient(null, null, username, password);
    }
    
    /**
     * Get a {@link CloseableHttpClient} that uses a given username and password for authentication
     * with the host, otherwise default. The returned 
     * client is suitable for occasional use. It should be closed when it is no longer needed. Use
     * of a single HTTP(S) client to make individual requests to many different hosts is inefficient
     * and should be avoided. In general using {@link HttpClients} directly is
     * preferred since this method does not have any customization options the other {@link HttpClients}
     * methods do.
     *@param authScope 
     *@param provider 
     *@param username 
     *@param password 
     *@return 
     */
    public static CloseableHttpClient singleUseClient(final AuthScope authScope, CredentialsProvider provider, final String username, final String password) {
        
        return singleUseClient(authScope, provider, username, password, null, null);
    }
    
    /**
     * Get a {@link CloseableHttpClient} that uses a given username and password for authentication
     * with the host, otherwise default. Without a keystore it checks certificates against the JDK's
     * default trust store. The returned client is suitable for occasional use. It should be closed
     * when it is no longer needed.
     * Use of a single HTTP(S) client to make individual requests to many different hosts is inefficient
     * and should be avoided. In general using {@link HttpClients} directly is
     * preferred since this method does not have any customization options the other {@link HttpClients}
     * methods do.
     * @param authScope The authentication scope for which requests are allowed. If null, any scope is allowed.
     * @param provider The password provider.  If null and username and password are not null, then a Basic Credentials Provider is generated and used.
     * @param username The username
     * @param password The password
     * @param keyStorePath The path to a keystore to use for authentication, if desired, otherwise null
     * @param keyStoreType The type of the keystore (e.g., jks). If null, jks is assumed
     * @return A {@link CloseableHttpClient} that will authenticate when communicating with the host specified in
     * authScope and will otherwise behave default.
     */
    public static CloseableHttpClient singleUseClient(final AuthScope authScope, CredentialsProvider provider, final String username, final String password, final String keyStorePath, final String keyStoreType) {
        
        AuthScope effectiveAuthScope = authScope;
        CredentialsProvider effectiveProvider = provider;

        // A null scope means the credentials apply to any host and port.
        if (effectiveAuthScope == null) {
            effectiveAuthScope = new AuthScope(AuthScope.ANY_HOST, AuthScope.ANY_PORT);
        }
        
        // A provider is created only when both username and password are given. Otherwise, with no
        // provider supplied, no credentials are set here.
        if (effectiveProvider == null) {
            if (username != null && password != null) {
                effectiveProvider = new BasicCredentialsProvider();
            }
        }
        
        // A supplied provider always receives these credentials, replacing any it held for the
        // same scope.
        if (effectiveProvider != null) {
            effectiveProvider.setCredentials(effectiveAuthScope, new UsernamePasswordCredentials(username, password));
        }
        
        // This client does not use the shared connection manager, so closing it leaves the shared
        // pool alone.
        HttpClientBuilder builder = HttpClients.custom().setDefaultCredentialsProvider(effectiveProvider);
        
        if (StringUtils.isNotBlank(keyStorePath)) {
            try (InputStream is = new FileInputStream(keyStorePath)) {
                // The store and its keys are opened with a null password. Only key material is
                // loaded, so the server certificate is still checked by the default trust
                // managers.
                KeyStore keyStore = KeyStore.getInstance(keyStoreType == null ? "jks" : keyStoreType);
                keyStore.load(is, null);
                SSLContext sslContext = SSLContexts.custom()
                    .loadKeyMaterial(keyStore, null).build();
                builder.setSSLContext(sslContext);
            } catch (IOException | KeyStoreException | NoSuchAlgorithmException | CertificateException | KeyManagementException | UnrecoverableKeyException ex) {
                // Checked keystore failures surface as an unchecked RuntimeException.
                throw new RuntimeException("Could not load keystore", ex);
            }
        } else {
            // The JDK's default trust managers check the server certificate, and the default
            // verifier checks the host name.
            try {
                builder.setSSLSocketFactory(SSLConnectionSocketFactory.getSocketFactory());
            } catch (Exception ex) {
                throw new RuntimeException("Could not create default ssl", ex);
            }
        }
        return builder.build();
    }
}
