/*
 * A plain stand-in for the TV (a device), for running the app's jobs on this machine. It is not
 * the TV's software; it speaks the app's side of the wire as the app expects it:
 *  - discovery: answers "TVREMOTE_DISCOVER" datagrams on UDP 9101 with
 *    "TVREMOTE_TV\n<name>\n<version>\n<command port>" (the version is an argument, so any TV phase
 *    can be tried);
 *  - command channel: TLS on 127.0.0.1:<port> with a self-signed certificate (SslUtil); it takes
 *    any client certificate, answers "UNPAIRED" to a client whose certificate is not paired yet and
 *    "HELLO\t<name>" to a paired one, prints each line it gets and answers the ambilight and sensor
 *    questions (STATE, BRIGHTNESS, SENSORENABLE, SENSORREGIS);
 *  - pairing: TLS on <port + 1>; each connection prints "PAIRING CODE: dddd" and only that code
 *    ("PAIR\t<code>") pairs the client certificate (answer "OK", else "FAIL"); kept in memory;
 *  - voice: TCP 4321 takes ClientEncoder's packets (type byte, 4-byte big-endian length, payload),
 *    sends 101 on key "mic" and 103 on "stop"; TCP 4331 takes raw audio and prints byte counts
 *    (only the first stand-in on this machine binds the voice ports);
 *  - renderer search: answers SSDP M-SEARCH on UDP 1900 with the LOCATION of a small HTTP server
 *    whose description.xml holds <friendlyName><name></friendlyName>.
 * UDP sockets are bound to 127.255.255.255 with SO_REUSEADDR, so several stand-ins all get a probe.
 * Console (stdin): "url <u>" (PULLEDURL to the connected app), "stop" (voice 103), "unregis"
 * (SENSORUNREGIS).
 * Usage: java standin.TvStandIn [name [version [command port]]]
 *        (defaults "Living Room TV", "2k15_9950", 9443)
 * In-process use: new TvStandIn(name, version, port).start() ... stop(); received() lists the
 * command lines and the voice events it got.
 */
package standin;

import com.google.polo.ssl.SslUtil;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.BindException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class TvStandIn {

    public static final int DISCOVERY_PORT = 9101;
    public static final int SSDP_PORT = 1900;
    public static final int VOICE_PORT = 4321;
    public static final int AUDIO_PORT = 4331;

    private static final int COMMAND = 0, PAIRING = 1, VOICE = 2, AUDIO = 3, HTTP = 4;
    private static final char[] KEY_PASSWORD = "tv".toCharArray();

    private final String name;
    private final String version;
    private final int port;

    private final Set<String> paired = Collections.synchronizedSet(new HashSet<String>());
    private final List<String> received = new CopyOnWriteArrayList<String>();
    private final List<PrintWriter> clients = new CopyOnWriteArrayList<PrintWriter>();
    private final List<Closeable> open = new CopyOnWriteArrayList<Closeable>();
    private final SecureRandom random = new SecureRandom();

    private volatile boolean stopped;
    private volatile String pairingCode;
    private volatile OutputStream voiceOut;
    private volatile boolean ambilightOn = true;
    private volatile int brightness = 5;
    private DatagramSocket answerSocket;
    private int httpPort;

    public TvStandIn(String name, String version, int port) {
        this.name = name;
        this.version = version;
        this.port = port;
    }

    public static void main(String[] args) throws Exception {
        TvStandIn tv = new TvStandIn(args.length > 0 ? args[0] : "Living Room TV",
                args.length > 1 ? args[1] : "2k15_9950",
                args.length > 2 ? Integer.parseInt(args[2]) : 9443).start();
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = console.readLine()) != null) {
            line = line.trim();
            if (line.startsWith("url ")) {
                tv.pushUrl(line.substring(4).trim());
            } else if (line.equals("stop")) {
                tv.sendVoiceStop();
            } else if (line.equals("unregis")) {
                tv.sendToClients("SENSORUNREGIS");
            } else if (line.length() > 0) {
                System.out.println("commands: url <u> | stop | unregis");
            }
        }
        Thread.currentThread().join(); // stdin closed (run in the background): keep serving
    }

    public TvStandIn start() throws IOException, GeneralSecurityException {
        InetAddress local = InetAddress.getByName("127.0.0.1");
        SSLContext tls = serverContext();
        accept(tlsServer(tls, port, local), COMMAND);
        accept(tlsServer(tls, port + 1, local), PAIRING);
        ServerSocket http = keep(new ServerSocket(0, 50, local));
        httpPort = http.getLocalPort();
        accept(http, HTTP);
        answerSocket = keep(new DatagramSocket(0, local));
        listen(DISCOVERY_PORT);
        listen(SSDP_PORT);
        String voice = "voice on " + VOICE_PORT + "/" + AUDIO_PORT;
        try {
            ServerSocket v = keep(new ServerSocket(VOICE_PORT, 50, local));
            accept(keep(new ServerSocket(AUDIO_PORT, 50, local)), AUDIO);
            accept(v, VOICE);
        } catch (BindException e) {
            voice = "voice ports taken, no voice";
        }
        System.out.println("TV " + name + " (" + version + ") on 127.0.0.1:" + port + ", pairing on "
                + (port + 1) + ", " + voice + ", description http://127.0.0.1:" + httpPort + "/description.xml");
        return this;
    }

    public void stop() {
        stopped = true;
        for (Closeable c : open) {
            try {
                c.close();
            } catch (IOException e) {
                // closing anyway
            }
        }
        open.clear();
        clients.clear();
    }

    /** Sends 103 (stop recording) on the voice connection. */
    public void sendVoiceStop() {
        OutputStream out = voiceOut;
        if (out == null) {
            System.out.println("voice: no voice connection");
            return;
        }
        try {
            synchronized (out) {
                out.write(new byte[] {103, 0, 0, 0, 0});
                out.flush();
            }
            System.out.println("voice: sent 103 (stop)");
        } catch (IOException e) {
            System.out.println("voice: " + e);
        }
    }

    public void pushUrl(String url) {
        sendToClients("PULLEDURL\t" + url);
    }

    /** The code printed for the latest pairing connection (null before one). */
    public String getPairingCode() {
        return pairingCode;
    }

    /** Command lines got (as sent, without the newline) and voice events ("voice: ..."). */
    public List<String> received() {
        return received;
    }

    private void sendToClients(String line) {
        if (clients.isEmpty()) {
            System.out.println("TV " + name + ": no app connected");
        }
        for (PrintWriter out : clients) {
            send(out, line);
        }
    }

    private static void send(PrintWriter out, String line) {
        synchronized (out) {
            out.print(line + "\n");
            out.flush();
        }
    }

    private SSLContext serverContext() throws IOException, GeneralSecurityException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair pair = generator.generateKeyPair();
        X509Certificate cert = SslUtil.generateX509V3Certificate(pair, "CN=tv-standin");
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(null, null);
        store.setKeyEntry("tv", pair.getPrivate(), KEY_PASSWORD, new Certificate[] {cert});
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, KEY_PASSWORD);
        TrustManager anyClient = new X509TrustManager() {
            public void checkClientTrusted(X509Certificate[] chain, String authType) {
            }

            public void checkServerTrusted(X509Certificate[] chain, String authType) {
            }

            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        };
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), new TrustManager[] {anyClient}, null);
        return context;
    }

    private SSLServerSocket tlsServer(SSLContext tls, int p, InetAddress local) throws IOException {
        SSLServerSocket server = (SSLServerSocket) tls.getServerSocketFactory().createServerSocket(p, 50, local);
        server.setNeedClientAuth(true);
        return keep(server);
    }

    private <T extends Closeable> T keep(T c) {
        open.add(c);
        return c;
    }

    /** A daemon thread that ends quietly when its socket is closed. */
    private abstract class Job implements Runnable {
        abstract void work() throws Exception;

        public void run() {
            try {
                work();
            } catch (Exception e) {
                if (!stopped) {
                    System.out.println("TV " + name + ": " + e);
                }
            }
        }
    }

    private static void spawn(Runnable job) {
        Thread t = new Thread(job, "tv-standin");
        t.setDaemon(true);
        t.start();
    }

    private void accept(final ServerSocket server, final int kind) {
        spawn(new Job() {
            void work() throws Exception {
                while (true) {
                    final Socket socket = keep(server.accept());
                    if (kind == PAIRING) {
                        pairingCode = String.format("%04d", random.nextInt(10000));
                        System.out.println("PAIRING CODE: " + pairingCode);
                    }
                    spawn(new Job() {
                        void work() throws Exception {
                            try {
                                serve(kind, socket);
                            } finally {
                                socket.close();
                                open.remove(socket);
                            }
                        }
                    });
                }
            }
        });
    }

    private void serve(int kind, Socket socket) throws Exception {
        if (kind == COMMAND) {
            serveCommands((SSLSocket) socket);
        } else if (kind == PAIRING) {
            servePairing((SSLSocket) socket);
        } else if (kind == VOICE) {
            serveVoice(socket);
        } else if (kind == AUDIO) {
            serveAudio(socket);
        } else {
            serveHttp(socket);
        }
    }

    private static String fingerprint(SSLSocket socket) throws Exception {
        Certificate client = socket.getSession().getPeerCertificates()[0];
        return Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(client.getEncoded()));
    }

    private static BufferedReader reader(Socket socket) throws IOException {
        return new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
    }

    private static PrintWriter writer(Socket socket) throws IOException {
        return new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8));
    }

    private void serveCommands(SSLSocket socket) throws Exception {
        socket.startHandshake();
        PrintWriter out = writer(socket);
        if (!paired.contains(fingerprint(socket))) {
            System.out.println("TV " + name + ": unpaired client");
            send(out, "UNPAIRED");
            return;
        }
        send(out, "HELLO\t" + name);
        System.out.println("TV " + name + ": app connected");
        clients.add(out);
        try {
            BufferedReader in = reader(socket);
            String line;
            while ((line = in.readLine()) != null) {
                System.out.println("TV " + name + " got: " + line);
                received.add(line);
                answer(line.split("\t", -1), out);
            }
        } finally {
            clients.remove(out);
            System.out.println("TV " + name + ": app disconnected");
        }
    }

    private void answer(String[] f, PrintWriter out) {
        if (f[0].equals("AMBI") && f.length == 3) {
            int type = Integer.parseInt(f[1]);
            int value = Integer.parseInt(f[2]);
            if (type == 1) {
                send(out, "STATE\t" + ambilightOn);
            } else if (type == 2) {
                ambilightOn = value == 1;
            } else if (type == 3) {
                send(out, "BRIGHTNESS\t" + (ambilightOn ? brightness : -1));
            } else if (type == 4) {
                brightness = value;
            }
        } else if (f[0].equals("SENSORLIST") && f.length == 9) {
            String[] vendor = f[7].split(";", 3); // "<index>;<count>;<vendor>"
            if (vendor.length == 3 && vendor[0].matches("\\d+") && vendor[1].matches("\\d+")
                    && Integer.parseInt(vendor[0]) == Integer.parseInt(vendor[1]) - 1) {
                send(out, "SENSORENABLE\tsuc");
                send(out, "SENSORREGIS\t1\t3"); // accelerometer, SENSOR_DELAY_NORMAL
            }
        }
    }

    private void servePairing(SSLSocket socket) throws Exception {
        socket.startHandshake();
        String client = fingerprint(socket);
        String code = pairingCode;
        String line = reader(socket).readLine();
        boolean ok = line != null && line.equals("PAIR\t" + code);
        if (ok) {
            paired.add(client);
        }
        System.out.println("TV " + name + ": pairing " + (ok ? "OK" : "FAIL (got " + line + ")"));
        send(writer(socket), ok ? "OK" : "FAIL");
    }

    private void voiceEvent(String event) {
        System.out.println(event);
        received.add(event);
    }

    private void serveVoice(Socket socket) throws IOException {
        DataInputStream in = new DataInputStream(socket.getInputStream());
        OutputStream out = socket.getOutputStream();
        voiceOut = out;
        voiceEvent("voice: connected");
        try {
            while (true) {
                int type = in.readUnsignedByte();
                byte[] payload = new byte[in.readInt()];
                in.readFully(payload);
                if (type == 1) {
                    String key = new String(payload, StandardCharsets.ISO_8859_1);
                    voiceEvent("voice: key " + key);
                    if (key.equals("mic")) {
                        synchronized (out) {
                            out.write(new byte[] {101, 0, 0, 0, 0});
                            out.flush();
                        }
                        System.out.println("voice: sent 101 (start recording)");
                    }
                } else if (type == 2) {
                    voiceEvent("voice: audio start");
                } else if (type == 3) {
                    voiceEvent("voice: audio chunk " + payload.length + " bytes");
                } else if (type == 4) {
                    voiceEvent("voice: audio stop");
                } else {
                    voiceEvent("voice: packet type " + type + ", " + payload.length + " bytes");
                }
            }
        } catch (EOFException e) {
            voiceEvent("voice: closed");
        }
    }

    private void serveAudio(Socket socket) throws IOException {
        InputStream in = socket.getInputStream();
        byte[] buf = new byte[8192];
        long total = 0;
        int n;
        while ((n = in.read(buf)) != -1) {
            total += n;
            voiceEvent("voice: raw audio " + n + " bytes");
        }
        voiceEvent("voice: raw audio closed, " + total + " bytes in all");
    }

    private void serveHttp(Socket socket) throws IOException {
        BufferedReader in = reader(socket);
        String line;
        while ((line = in.readLine()) != null && line.length() > 0) {
            // request line and headers: any path gets the description
        }
        // A UPnP MediaRenderer description also lists its services (AVTransport,
        // ConnectionManager, RenderingControl) with their control URLs; this one holds only
        // deviceType, friendlyName and UDN, so nothing can be controlled through it. UPnP also
        // expects the UDN to be uuid: followed by a UUID, whereas here the name follows it
        // unescaped.
        byte[] body = ("<?xml version=\"1.0\"?>\n<root xmlns=\"urn:schemas-upnp-org:device-1-0\"><device>"
                + "<deviceType>urn:schemas-upnp-org:device:MediaRenderer:1</deviceType>"
                + "<friendlyName>" + name.replace("&", "&amp;").replace("<", "&lt;") + "</friendlyName>"
                + "<UDN>uuid:" + name + "</UDN></device></root>\n").getBytes(StandardCharsets.UTF_8);
        OutputStream out = socket.getOutputStream();
        out.write(("HTTP/1.1 200 OK\r\nContent-Type: text/xml; charset=utf-8\r\nContent-Length: " + body.length
                + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        out.write(body);
        out.flush();
    }

    /** Receives datagrams sent to the loopback broadcast address; answers from 127.0.0.1. */
    private void listen(final int udpPort) throws IOException {
        final DatagramSocket socket = keep(new DatagramSocket(null));
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(InetAddress.getByName("127.255.255.255"), udpPort));
        spawn(new Job() {
            void work() throws Exception {
                byte[] buf = new byte[2048];
                while (true) {
                    DatagramPacket probe = new DatagramPacket(buf, buf.length);
                    socket.receive(probe);
                    String text = new String(probe.getData(), 0, probe.getLength(), StandardCharsets.UTF_8);
                    String reply = null;
                    if (udpPort == DISCOVERY_PORT && text.trim().equals("TVREMOTE_DISCOVER")) {
                        reply = "TVREMOTE_TV\n" + name + "\n" + version + "\n" + port;
                    } else if (udpPort == SSDP_PORT && text.startsWith("M-SEARCH * HTTP/1.1")) {
                        // A UPnP search answer also carries CACHE-CONTROL, EXT and SERVER headers,
                        // answers only a matching ST, and for a device type uses a USN of the form
                        // uuid:<UUID>::<device type>. This one answers every M-SEARCH the same way
                        // and leaves those headers out.
                        reply = "HTTP/1.1 200 OK\r\nST: urn:schemas-upnp-org:device:MediaRenderer:1\r\n"
                                + "LOCATION: http://127.0.0.1:" + httpPort + "/description.xml\r\n"
                                + "USN: uuid:" + name + "\r\n\r\n";
                    }
                    if (reply != null) {
                        System.out.println("TV " + name + ": answering " + (udpPort == SSDP_PORT ? "M-SEARCH" : "discovery")
                                + " from " + probe.getSocketAddress());
                        byte[] b = reply.getBytes(StandardCharsets.UTF_8);
                        answerSocket.send(new DatagramPacket(b, b.length, probe.getSocketAddress()));
                    }
                }
            }
        });
    }
}
