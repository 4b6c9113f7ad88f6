package com.facebook.ads.internal.util;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * Https socket factory for the HTTP client. The key store is the trust store that the base class
 * is made with; the sockets come from a TLS context that trusts the platform's certificates, so an
 * empty key store still reaches servers with valid certificates.
 */
public class TlsSocketFactory extends SSLSocketFactory {
   private final SSLContext sslContext;

   public TlsSocketFactory(KeyStore keyStore) throws Exception {
      super(keyStore);
      this.sslContext = SSLContext.getInstance("TLS");
      // Null key managers, trust managers and random source make the context use the platform
      // defaults.
      this.sslContext.init(null, null, null);
   }

   public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
      // This layers TLS over a socket that is already connected. With autoClose, closing the TLS
      // socket also closes that socket.
      return this.sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
   }

   public Socket createSocket() throws IOException {
      // The socket is returned unconnected, as the base class's contract expects.
      return this.sslContext.getSocketFactory().createSocket();
   }
}
