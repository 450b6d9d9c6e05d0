// Stands in for the app's server endpoint https://fitness-app.example/android/register_fcm_v2.php
// (RegistrationIntentService posts the FCM token there), which can't be had: an HTTPS server on
// the loopback address, port 443, with a certificate for fitness-app.example made by the JDK's
// keytool. It keeps each registration's form body (token, time_zone, language, version, premium)
// as one line in the file it is given and answers 200 "OK". A run maps the host name to loopback
// with the JDK property jdk.net.hosts.file (README, "The app's server").
package com.obbetix.log.server;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public class RegisterFcmServer {

    public static final String HOST = "fitness-app.example";
    private static final char[] PASSWORD = "changeit".toCharArray();

    private final KeyStore keyStore;
    private final HttpsServer server;

    /** Makes a new key and certificate next to the registrations file and starts serving. */
    public RegisterFcmServer(File registrations) throws Exception {
        File store = new File(registrations.getAbsoluteFile().getParentFile(), HOST + ".p12");
        store.getParentFile().mkdirs();
        store.delete();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool",
                "-genkeypair", "-keystore", store.getPath(), "-storetype", "PKCS12",
                "-storepass", new String(PASSWORD), "-alias", HOST, "-keyalg", "RSA", "-keysize", "2048",
                "-validity", "2", "-dname", "CN=" + HOST, "-ext", "san=dns:" + HOST)
                .inheritIO().start();
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool failed");
        }
        keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(context));
        server.createContext("/android/register_fcm_v2.php", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
            }
            // Form bodies are URL-encoded, so a registration never holds a line break.
            synchronized (this) {
                try (OutputStream out = new FileOutputStream(registrations, true)) {
                    out.write(body.toByteArray());
                    out.write('\n');
                }
            }
            byte[] answer = "OK".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
    }

    /** A socket factory that trusts this server's certificate, for the run's HttpsURLConnection. */
    public SSLSocketFactory trustingSocketFactory() throws Exception {
        KeyStore trusted = KeyStore.getInstance("PKCS12");
        trusted.load(null, null);
        trusted.setCertificateEntry(HOST, keyStore.getCertificate(HOST));
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(trusted);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, trust.getTrustManagers(), null);
        return context.getSocketFactory();
    }

    public void stop() {
        server.stop(0);
    }
}
