/*
 * Decorates an existing SSL socket factory so that every socket it creates has only TLSv1.2
 * enabled. Each createSocket overload forwards its arguments unchanged to the wrapped factory,
 * casts the result to SSLSocket and then narrows the enabled protocols. Cipher suite queries pass
 * straight through. fetchData installs it on each HTTPS connection, wrapping that connection's own
 * factory.
 */
package com.lordalin.conexion;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Wraps another factory and restricts created sockets to TLSv1.2.
 */
public class MySSLSocketFactory extends SSLSocketFactory{

        /**
         * Supplies every socket and cipher list; it must return SSLSocket instances, since each
         * overload casts without checking.
         */
        SSLSocketFactory delegate;

        public MySSLSocketFactory(SSLSocketFactory delegate) {
            this.delegate = delegate;
        }

        @Override
        public String[] getDefaultCipherSuites() {
            return delegate.getDefaultCipherSuites();
        }

        @Override
        public String[] getSupportedCipherSuites() {
            return delegate.getSupportedCipherSuites();
        }

        @Override public SSLSocket createSocket(Socket socket, String s, int i, boolean flag) throws IOException {
            SSLSocket ss = (SSLSocket)delegate.createSocket(socket,s,i,flag);
            // Replacing the enabled list means a peer without TLSv1.2 fails the handshake instead
            // of using another version.
            ss.setEnabledProtocols(new String[] {"TLSv1.2"});
            return ss;
        }

        @Override public Socket createSocket(String s, int i) throws IOException {
            SSLSocket ss = (SSLSocket)delegate.createSocket(s,i);
            ss.setEnabledProtocols(new String[] {"TLSv1.2"});
            return ss;
        }

        @Override public Socket createSocket(String s, int i, InetAddress inetaddress, int j) throws IOException {
            SSLSocket ss = (SSLSocket)delegate.createSocket(s,i,inetaddress,j);
            ss.setEnabledProtocols(new String[] {"TLSv1.2"});
            return ss;
        }

        @Override public Socket createSocket(InetAddress inetaddress, int i) throws IOException {
            SSLSocket ss = (SSLSocket)delegate.createSocket(inetaddress,i);
            ss.setEnabledProtocols(new String[] {"TLSv1.2"});
            return ss;
        }

        @Override public Socket createSocket(InetAddress address, int i, InetAddress inetaddress, int j)
                throws IOException {
            SSLSocket ss = (SSLSocket)delegate.createSocket(address,i,inetaddress,j);
            ss.setEnabledProtocols(new String[] {"TLSv1.2"});
            return ss;
        }
    }
