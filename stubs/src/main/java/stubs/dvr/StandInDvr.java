/*
 * STAND-IN, not part of the product: a stand-in for a DVR device, which we can't have.
 * A small TCP server on 127.0.0.1 that answers the requests the SDK (002_sdk, com.mobile.sdk)
 * sends, read exactly as its engineers write them, in the SDK's own formats:
 *   request: BE length at 0, protocol byte at 4, BE command at 12, local IP at 16, BE user id at 20, MAC at 24
 *   reply:   BE length at 0, BE status at 8 (1 = OK), payload from 16
 * Its state lives in memory; every value it sends comes from its settings or from what it was sent.
 */
package stubs.dvr;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class StandInDvr {
    // commands (BE at 12 of a request)
    static final int LOGIN = 0x10000, LOGOUT = 0x10100, LOGIN_HEARTBEAT = 0x10200;
    static final int REAL_PLAY = 0x30000, REAL_PLAY_HEARTBEAT = 0x30006, PTZ = 0x30200;
    static final int PIC_GET = 0x20232, PIC_SET = 0x20233, TIME_SET = 0x20501;
    static final int ABILITY = 0x11000, ALL_SUBSYSTEMS = 0x40550;
    static final int IPPARA_GET = 0x110150, IPPARA_SET = 0x110151;
    static final int OK = 1, NEED_CHALLENGE = 100, WRONG_USER_OR_PASSWORD = 3;
    // sizes of the structures as the engineers read/write them
    static final int IPPARA_SIZE = 4 + 32 * 112 + 4 + 32 * 36;   // 4744
    static final int PICCFG_SIZE = 556;
    static final int SUBSYSTEM_ABILITY_SIZE = 208, SUBSYSTEM_INFO_SIZE = 312, SUBSYSTEMS = 80;

    // settings
    private int port = 8000;
    private String user = "admin", password = "12345", serial = "STANDIN0001";
    private String picture, dump;
    private int type = 90, channels = 4, startChan = 1, ipChannels = 2;
    private int codeSubsystems = 2, decodeSubsystems = 3, bnc = 1, dvi = 1, hdmi = 1;
    private boolean challenge;
    private final Set<Integer> disabled = new HashSet<>();

    // state
    private ServerSocket server;
    private final Set<Socket> sockets = new HashSet<>();
    private final List<String> log = new ArrayList<>();
    private final Map<Integer, byte[]> pictureConfigs = new HashMap<>();
    private byte[] ipParameters;
    private int nextUserId = 1;
    private final SecureRandom random = new SecureRandom();

    public static void main(String[] args) throws Exception {
        start(args);
        Thread.currentThread().join();
    }

    public static StandInDvr start(String[] args) throws IOException {
        StandInDvr dvr = new StandInDvr();
        for (int i = 0; i < args.length; i++) {
            String a = args[i];
            if (a.equals("--challenge")) { dvr.challenge = true; continue; }
            if (i + 1 >= args.length) throw new IllegalArgumentException("missing value for " + a);
            String v = args[++i];
            switch (a) {
                case "--port": dvr.port = Integer.parseInt(v); break;
                case "--user": dvr.user = v; break;
                case "--password": dvr.password = v; break;
                case "--serial": dvr.serial = v; break;
                case "--type": dvr.type = Integer.parseInt(v); break;
                case "--channels": dvr.channels = Integer.parseInt(v); break;
                case "--start-chan": dvr.startChan = Integer.parseInt(v); break;
                case "--ip-channels": dvr.ipChannels = Integer.parseInt(v); break;
                case "--disabled":
                    for (String n : v.split(",")) dvr.disabled.add(Integer.parseInt(n.trim()));
                    break;
                case "--code-subsystems": dvr.codeSubsystems = Integer.parseInt(v); break;
                case "--decode-subsystems": dvr.decodeSubsystems = Integer.parseInt(v); break;
                case "--bnc": dvr.bnc = Integer.parseInt(v); break;
                case "--dvi": dvr.dvi = Integer.parseInt(v); break;
                case "--hdmi": dvr.hdmi = Integer.parseInt(v); break;
                case "--picture": dvr.picture = v; break;
                case "--dump": dvr.dump = v; break;
                default: throw new IllegalArgumentException("unknown setting " + a);
            }
        }
        dvr.server = new ServerSocket(dvr.port, 50, InetAddress.getLoopbackAddress());
        dvr.ipParameters = dvr.initialIpParameters();
        dvr.log("stand-in DVR listening on 127.0.0.1:" + dvr.port() + " (type " + dvr.type + ", "
                + dvr.channels + " channels from " + dvr.startChan + ", " + dvr.ipChannels + " IP channels"
                + (dvr.challenge ? ", challenge login" : "") + ")");
        daemon(dvr::acceptLoop, "stand-in DVR accept");
        return dvr;
    }

    public int port() {
        return server.getLocalPort();
    }

    public void close() {
        try {
            server.close();
        } catch (IOException e) {
            // closing anyway
        }
        synchronized (sockets) {
            for (Socket s : sockets) closeQuietly(s);
            sockets.clear();
        }
    }

    public synchronized List<String> log() {
        return new ArrayList<>(log);
    }

    private synchronized void log(String line) {
        log.add(line);
        System.out.println(line);
    }

    private static Thread daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
        return t;
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Socket s = server.accept();
                synchronized (sockets) { sockets.add(s); }
                daemon(() -> serve(s), "stand-in DVR connection");
            } catch (IOException e) {
                return; // server closed
            }
        }
    }

    /** Reads requests on one connection until it closes; the login challenge needs the same connection. */
    private void serve(Socket s) {
        byte[] challengeKey = null;
        try {
            DataInputStream in = new DataInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            while (true) {
                int length;
                try {
                    length = in.readInt();
                } catch (EOFException e) {
                    return;
                }
                if (length < 16 || length > 65536) {
                    log("bad request length " + length + ", connection closed");
                    return;
                }
                byte[] req = new byte[length];
                ByteBuffer.wrap(req).putInt(length);
                in.readFully(req, 4, length - 4);
                ByteBuffer b = ByteBuffer.wrap(req);
                int command = b.getInt(12);
                switch (command) {
                    case LOGIN:
                        challengeKey = login(b, out, challengeKey);
                        break;
                    case LOGIN_HEARTBEAT:
                        log("login heartbeat from user id " + b.getInt(20));
                        reply(out, OK, new byte[0]);
                        break;
                    case LOGOUT:
                        log("logout user id " + b.getInt(20));
                        reply(out, OK, new byte[0]);
                        break;
                    case IPPARA_GET:
                        log("IP parameters get");
                        reply(out, OK, ipParameters());
                        break;
                    case IPPARA_SET:
                        setIpParameters(Arrays.copyOfRange(req, 32, length));
                        reply(out, OK, new byte[0]);
                        break;
                    case PIC_GET: {
                        int chan = b.getInt(32);
                        log("picture config get channel " + chan);
                        reply(out, OK, pictureConfig(chan));
                        break;
                    }
                    case PIC_SET: {
                        int chan = b.getInt(32);
                        byte[] cfg = Arrays.copyOfRange(req, 36, 36 + PICCFG_SIZE);
                        synchronized (this) { pictureConfigs.put(chan, cfg); }
                        log("picture config set channel " + chan + " name " + channelName(cfg));
                        reply(out, OK, new byte[0]);
                        break;
                    }
                    case TIME_SET:
                        log(String.format("time set %04d-%02d-%02d %02d:%02d:%02d", b.getInt(32), b.getInt(36),
                                b.getInt(40), b.getInt(44), b.getInt(48), b.getInt(52)));
                        // The six time fields are only logged and no clock is changed, so a later
                        // request never sees the new time, whereas a real DVR sets its clock from
                        // this request.
                        reply(out, OK, new byte[0]);
                        break;
                    case ABILITY:
                        log("ability " + b.getInt(32));
                        // The requested ability type is only logged, and the same video-platform
                        // ability block comes back whatever type was asked for.
                        reply(out, OK, ability());
                        break;
                    case ALL_SUBSYSTEMS:
                        log("all sub-systems");
                        reply(out, OK, allSubsystems());
                        break;
                    case PTZ:
                        // Presets and PTZ moves are only logged and nothing moves or is stored,
                        // unlike a real DVR, which drives the camera on that channel.
                        ptz(b.getInt(32), b.getInt(36), b.getInt(40));
                        break; // the SDK waits for no reply
                    case REAL_PLAY:
                        // The channel and stream type are only logged: every channel, including
                        // one listed as disabled, streams the same generated picture, where a real
                        // DVR sends that channel's own camera.
                        realPlay(s, in, out, b.getInt(32), b.getInt(36));
                        return;
                    default:
                        log(String.format("unknown command 0x%X, connection closed", command));
                        return;
                }
            }
        } catch (IOException e) {
            // the other side closed the connection
        } finally {
            closeQuietly(s);
            synchronized (sockets) { sockets.remove(s); }
        }
    }

    private static void reply(OutputStream out, int status, byte[] payload) throws IOException {
        ByteBuffer r = ByteBuffer.allocate(16 + payload.length);
        r.putInt(0, 16 + payload.length).putInt(8, status);
        r.position(16);
        r.put(payload);
        out.write(r.array()); // one write: the SDK reads the body with a single read
        out.flush();
    }

    // ---- login: 84-byte LoginPacket, user name at 36 (32 bytes), password at 68 (16 bytes)

    private byte[] login(ByteBuffer b, OutputStream out, byte[] challengeKey) throws IOException {
        byte[] req = b.array();
        byte[] userField = Arrays.copyOfRange(req, 36, 68);
        byte[] passwordField = Arrays.copyOfRange(req, 68, 84);
        boolean hmacForm = req[4] == 'c';
        if (challenge && challengeKey == null) {
            byte[] key = new byte[16];
            random.nextBytes(key);
            log("login: challenge sent");
            reply(out, NEED_CHALLENGE, Base64.getEncoder().encode(key));
            return key;
        }
        boolean ok;
        if (challenge) {
            ok = hmacForm && Arrays.equals(Arrays.copyOf(userField, 16), hmacMd5(challengeKey, user))
                    && Arrays.equals(passwordField, hmacMd5(challengeKey, password));
        } else {
            ok = !hmacForm && Arrays.equals(cString(userField), magic(user, 32))
                    && Arrays.equals(cString(passwordField), magic(password, 16));
        }
        if (!ok) {
            log("login: wrong user name or password");
            reply(out, WRONG_USER_OR_PASSWORD, new byte[0]);
            return null;
        }
        int userId;
        synchronized (this) { userId = nextUserId++; }
        ByteBuffer p = ByteBuffer.allocate(64);           // reply bytes 16..79
        p.putInt(0, userId);                              // 16: user id
        byte[] sn = serial.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(sn, 0, p.array(), 4, Math.min(48, sn.length)); // 20..67: serial number
        p.put(52, (byte) type);                           // 68: device type
        p.put(53, (byte) channels);                       // 69: channel count
        p.put(54, (byte) startChan);                      // 70: start channel
        p.put(60, (byte) ipChannels);                     // 76: IP channel count
        log("login " + user + ": OK, user id " + userId);
        reply(out, OK, p.array());
        return null;
    }

    /** The DVR's plain encoding of a user name or password (same rule as the SDK's EncryptMagic). */
    static byte[] magic(String s, int fieldLength) {
        byte[] in = s.getBytes(StandardCharsets.ISO_8859_1);
        int sum = 0;
        for (int i = 0; i < in.length; i++) sum += (in[i] * (i + 1)) ^ (i + 1);
        byte[] r = Long.toString((long) sum * 0x686b7773L % 0x100000000L).getBytes(StandardCharsets.US_ASCII);
        for (int i = 0; i < r.length; i++) {
            if (r[i] < '3') r[i] += 0x42;
            else if (r[i] < '5') r[i] += 0x2F;
            else if (r[i] < '7') r[i] += 0x3E;
            else if (r[i] < '9') r[i] += 0x21;
        }
        return Arrays.copyOf(r, Math.min(r.length, fieldLength));
    }

    private static byte[] cString(byte[] field) {
        int n = 0;
        while (n < field.length && field[n] != 0) n++;
        return Arrays.copyOf(field, n);
    }

    private static byte[] hmacMd5(byte[] key, String data) {
        try {
            Mac mac = Mac.getInstance("HmacMD5");
            mac.init(new SecretKeySpec(key, "HmacMD5"));
            return mac.doFinal(data.getBytes(StandardCharsets.ISO_8859_1));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- IP parameters: size, 32 IP devices of 112 bytes, 4 bytes of analog enable bits, 32 IP channels of 36 bytes

    private byte[] initialIpParameters() {
        ByteBuffer p = ByteBuffer.allocate(IPPARA_SIZE);
        p.putInt(0, IPPARA_SIZE);
        byte[] address = "127.0.0.1".getBytes(StandardCharsets.US_ASCII);
        for (int i = 0; i < ipChannels && i < 32; i++) {
            int dev = 4 + i * 112;                       // one IP device per IP channel
            p.putInt(dev, 1);                            // enable
            System.arraycopy(user.getBytes(StandardCharsets.US_ASCII), 0, p.array(), dev + 4, Math.min(32, user.length()));
            System.arraycopy(address, 0, p.array(), dev + 52, address.length);
            p.putShort(dev + 76, (short) port());        // port
            int chan = 4 + 32 * 112 + 4 + i * 36;
            p.put(chan, (byte) (disabled.contains(startChan + 32 + i) ? 0 : 1)); // enable
            p.put(chan + 1, (byte) (i + 1));             // IP device id
            p.put(chan + 2, (byte) 1);                   // channel on that device
        }
        for (int i = 0; i < channels && i < 32; i++) {
            if (!disabled.contains(startChan + i)) p.array()[4 + 32 * 112 + i / 8] |= (byte) (1 << (i % 8));
        }
        return p.array();
    }

    private synchronized byte[] ipParameters() {
        return ipParameters.clone();
    }

    private void setIpParameters(byte[] p) {
        synchronized (this) { ipParameters = Arrays.copyOf(p, IPPARA_SIZE); }
        StringBuilder sb = new StringBuilder("IP parameters set:");
        ByteBuffer b = ByteBuffer.wrap(ipParameters());
        for (int i = 0; i < 32; i++) {
            int chan = 4 + 32 * 112 + 4 + i * 36;
            if (b.get(chan + 1) != 0) {
                int dev = 4 + (b.get(chan + 1) - 1) * 112;
                sb.append(" channel ").append(i + 1).append(" enable ").append(b.get(chan))
                        .append(" device ").append(b.get(chan + 1)).append(" chan ").append(b.get(chan + 2))
                        .append(" port ").append(dev >= 4 && dev < 4 + 32 * 112 ? b.getShort(dev + 76) & 0xFFFF : 0)
                        .append(";");
            }
        }
        log(sb.toString());
    }

    // ---- picture config: 556 bytes, channel name (GBK, 32 bytes) at 4

    private synchronized byte[] pictureConfig(int chan) {
        byte[] cfg = pictureConfigs.get(chan);
        if (cfg == null) {
            cfg = new byte[PICCFG_SIZE];
            ByteBuffer.wrap(cfg).putInt(0, PICCFG_SIZE);
            byte[] name = ("Camera " + chan).getBytes(StandardCharsets.US_ASCII);
            System.arraycopy(name, 0, cfg, 4, Math.min(32, name.length));
            pictureConfigs.put(chan, cfg);
        }
        return cfg.clone();
    }

    private static String channelName(byte[] cfg) {
        int n = 0;
        while (n < 32 && cfg[4 + n] != 0) n++;
        return new String(cfg, 4, n, java.nio.charset.Charset.forName("GBK"));
    }

    // ---- video platform: sub-systems 0..code-1 encode (type 2), then decode (type 1) with their outputs

    private int subsystemType(int i) {
        return i < codeSubsystems ? 2 : i < codeSubsystems + decodeSubsystems ? 1 : 0;
    }

    private byte[] ability() {
        ByteBuffer p = ByteBuffer.allocate(24 + SUBSYSTEMS * SUBSYSTEM_ABILITY_SIZE + 640);
        p.putInt(0, p.capacity());
        p.put(4, (byte) codeSubsystems).put(5, (byte) decodeSubsystems);
        for (int i = 0; i < SUBSYSTEMS; i++) {
            int r = 24 + i * SUBSYSTEM_ABILITY_SIZE;
            p.put(r, (byte) subsystemType(i));
            if (subsystemType(i) == 0) continue;
            p.put(r + 1, (byte) 1).put(r + 2, (byte) 1); // one channel, starting at 1
            int d = i - codeSubsystems;                  // decode outputs: BNC pairs, then DVI, then HDMI
            if (d >= 0 && d < bnc) p.put(r + 9, (byte) 2);
            else if (d >= bnc && d < bnc + dvi) p.put(r + 11, (byte) 1);
            else if (d >= bnc + dvi && d < bnc + dvi + hdmi) p.put(r + 10, (byte) 1);
        }
        return p.array();
    }

    private byte[] allSubsystems() {
        ByteBuffer p = ByteBuffer.allocate(4 + SUBSYSTEMS * SUBSYSTEM_INFO_SIZE + 8);
        p.putInt(0, p.capacity());
        for (int i = 0; i < SUBSYSTEMS; i++) {
            int r = 4 + i * SUBSYSTEM_INFO_SIZE;
            p.put(r, (byte) subsystemType(i));
            if (subsystemType(i) == 0) continue;
            p.put(r + 1, (byte) 1);                      // channels
            p.put(r + 8, (byte) 1).put(r + 11, (byte) 127); // IP 127.0.0.1, last octet first as the SDK reads it
            p.putShort(r + 32, (short) port());
            p.put(r + 40, (byte) 0).put(r + 43, (byte) 255); // mask 255.0.0.0
            System.arraycopy(user.getBytes(StandardCharsets.US_ASCII), 0, p.array(), r + 88, Math.min(32, user.length()));
            byte[] sn = (serial + "-" + (i + 1)).getBytes(StandardCharsets.US_ASCII);
            System.arraycopy(sn, 0, p.array(), r + 264, Math.min(48, sn.length));
        }
        return p.array();
    }

    // ---- PTZ: channel, command (a stop is the bitwise NOT of the command), preset

    private void ptz(int chan, int command, int preset) {
        if (command == 39) log("preset " + preset + " goto");
        else if (command == 8) log("preset " + preset + " set");
        else if (command == 9) log("preset " + preset + " clear");
        else if (command < 0) log("PTZ channel " + chan + " command " + ~command + " stop");
        else log("PTZ channel " + chan + " command " + command + " start");
    }

    // ---- real play: reply with the file header, then the camera stream on the same socket

    private void realPlay(Socket s, InputStream in, OutputStream out, int chan, int streamType) throws IOException {
        stubs.media.CameraStream cs = new stubs.media.CameraStream(type, picture, dump);
        byte[] header = cs.fileHeader();
        ByteBuffer p = ByteBuffer.allocate(4 + header.length);
        p.putInt(0, header.length);
        p.position(4);
        p.put(header);
        log("real play channel " + chan + " stream " + streamType);
        reply(out, OK, p.array());
        Thread streaming = Thread.currentThread();
        daemon(() -> {
            byte[] buf = new byte[32];
            try {
                while (in.read(buf) >= 0) {
                    // 0x30006 heartbeats: read and dropped
                }
            } catch (IOException e) {
                // closed
            }
            log("real play channel " + chan + " stopped");
            closeQuietly(s);
            streaming.interrupt();
        }, "stand-in DVR real-play heartbeats");
        cs.stream(out);
    }

    private static void closeQuietly(Socket s) {
        try {
            s.close();
        } catch (IOException e) {
            // closing anyway
        }
    }
}
