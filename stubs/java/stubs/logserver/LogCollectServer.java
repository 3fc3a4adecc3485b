package stubs.logserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Stands in for the engine SDK's log collect server (LogUploader's collect.jsp), which can't be
 * had. An HTTPS server on 127.0.0.1 with a certificate made at start; a client trusts it through
 * {@link #clientContext()}. The SDK reaches it through the engine setting mmsv.ini
 * {@code [report] server=https://127.0.0.1:<port>/collect.jsp}. Each POST carries
 * {@code clientData=<base64 packet>}: the packet's header (total length, protocol version, log
 * type, two encrypted keys, file name; little-endian lengths) is read and kept with the size of
 * the encrypted content that follows; a packet that doesn't parse gets 400.
 */
public class LogCollectServer {
    /** One packet received. */
    public static class Message {
        public final int version;
        public final int type;
        public final String name;
        public final int contentLength;

        Message(int version, int type, String name, int contentLength) {
            this.version = version;
            this.type = type;
            this.name = name;
            this.contentLength = contentLength;
        }
    }

    private final HttpsServer server;
    private final SSLContext clientContext;
    private final List<Message> received = Collections.synchronizedList(new ArrayList<>());

    public LogCollectServer(int port) throws Exception {
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(2048);
        KeyPair pair = gen.generateKeyPair();
        X500Name subject = new X500Name("CN=127.0.0.1");
        long now = System.currentTimeMillis();
        JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(subject, BigInteger.valueOf(now),
                new Date(now - 86400000L), new Date(now + 86400000L), subject, pair.getPublic());
        builder.addExtension(Extension.subjectAlternativeName, false,
                new GeneralNames(new GeneralName(GeneralName.iPAddress, "127.0.0.1")));
        X509Certificate cert = new JcaX509CertificateConverter().getCertificate(
                builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(pair.getPrivate())));

        KeyStore keys = KeyStore.getInstance(KeyStore.getDefaultType());
        keys.load(null, null);
        keys.setKeyEntry("server", pair.getPrivate(), new char[0], new X509Certificate[]{cert});
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, new char[0]);
        SSLContext serverContext = SSLContext.getInstance("TLS");
        serverContext.init(kmf.getKeyManagers(), null, null);

        KeyStore trust = KeyStore.getInstance(KeyStore.getDefaultType());
        trust.load(null, null);
        trust.setCertificateEntry("server", cert);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trust);
        clientContext = SSLContext.getInstance("TLS");
        clientContext.init(null, tmf.getTrustManagers(), null);

        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(serverContext));
        server.createContext("/", this::handle);
    }

    /** A server on a free port, started. */
    public static LogCollectServer start() throws Exception {
        LogCollectServer s = new LogCollectServer(0);
        s.server.start();
        return s;
    }

    public static void main(String[] args) throws Exception {
        LogCollectServer s = new LogCollectServer(args.length > 0 ? Integer.parseInt(args[0]) : 8443);
        s.server.start();
        System.out.println("log collect server on " + s.url());
    }

    public String url() {
        return "https://127.0.0.1:" + server.getAddress().getPort() + "/collect.jsp";
    }

    /** Trusts this server's certificate alone. */
    public SSLContext clientContext() {
        return clientContext;
    }

    public List<Message> received() {
        return new ArrayList<>(received);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        byte[] reply;
        int status = 200;
        try {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (!body.startsWith("clientData=")) throw new IllegalArgumentException("no clientData");
            byte[] packet = Base64.getDecoder().decode(URLDecoder.decode(body.substring(11), "UTF-8"));
            ByteBuffer in = ByteBuffer.wrap(packet).order(ByteOrder.LITTLE_ENDIAN);
            int total = in.getInt();
            int version = in.getInt();
            int type = in.getInt();
            for (int field = 0; field < 2; field++) {
                int length = in.getInt();
                in.position(in.position() + length);
            }
            byte[] name = new byte[in.getInt()];
            in.get(name);
            if (in.position() != total || total > packet.length) throw new IllegalArgumentException("bad length");
            received.add(new Message(version, type, new String(name, StandardCharsets.UTF_8), packet.length - total));
            reply = "OK".getBytes(StandardCharsets.UTF_8);
            System.out.println("log collect: type " + type + " " + new String(name, StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            status = 400;
            reply = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        ex.sendResponseHeaders(status, reply.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply);
        }
    }

}
