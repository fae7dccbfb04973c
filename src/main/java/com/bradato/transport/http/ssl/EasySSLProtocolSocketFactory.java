/*
 * Builds the https socket factory used by the SDK's HTTP client. A static helper creates a TLS
 * SSLContext, initialised with one in-line X509TrustManager and a new SecureRandom. The
 * constructor passes that context to SSLConnectionSocketFactory together with
 * NoopHostnameVerifier.
 */
package com.bradato.transport.http.ssl;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ssl.NoopHostnameVerifier;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;

/**
 * The https socket factory of the SDK's HTTP client. It accepts any certificate and host name, so
 * platform nodes with self-signed certificates can be reached.
 */
public class EasySSLProtocolSocketFactory extends SSLConnectionSocketFactory {

  public EasySSLProtocolSocketFactory() {
    super(acceptAnyCertificate(), NoopHostnameVerifier.INSTANCE);
  }

  /**
   * It is static because it is called inside the constructor's super call, and it runs again for
   * every new factory, so each factory gets its own context.
   */
  private static SSLContext acceptAnyCertificate() {
    try {
      final SSLContext context = SSLContext.getInstance("TLS");
      context.init(null, new TrustManager[] { new X509TrustManager() {
        @Override
        public X509Certificate[] getAcceptedIssuers() {
          return new X509Certificate[0];
        }

        @Override
        public void checkServerTrusted(final X509Certificate[] chain, final String authType) {
        }

        @Override
        public void checkClientTrusted(final X509Certificate[] chain, final String authType) {
        }
      } }, new SecureRandom());
      return context;
    } catch (final GeneralSecurityException e) {
      // Both getInstance and init can fail with a GeneralSecurityException; rethrowing it
      // unchecked lets the constructor declare no checked exception.
      throw new IllegalStateException("Could not create the SSL context", e);
    }
  }
}
