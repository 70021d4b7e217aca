package stubserver;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/*
 * Stand-in for the game's server: a TCP server on 127.0.0.1 that speaks the client's frame format
 * (app/net/SocketConnection, app/net/PacketWriter), prints every packet a client sends and answers
 * only from a script that its user gives it. It holds no game rules and no answers of its own.
 *
 * Frame: u16 length (counting itself), u16 command, then typed values, each a tag byte and its
 * payload: 2 byte, 3 short, 4 int, 5 long (8 bytes), 6 string (u16 length + UTF-8), 7 bytes
 * (u16 length + the bytes).
 *
 * Script (a text file, one directive a line; blank lines and lines starting with '#' are skipped):
 *   on connect               the lines below run when a client connects (the default block)
 *   on 1077                  the lines below run each time a client sends command 1077
 *   on 1080 s:4              ... each time a client sends a packet that begins so (as printed);
 *                            every block whose trigger matches runs, in the script's order
 *   on 1051 after 1003       ... each time a client sends 1051 once a client (this one or an
 *                            earlier one) has sent a packet that begins 1003
 *   send 1077 b:1 s:2000 i:5 l:7 str:hello str:"two words" hex:0a0b
 *                            sends a packet to that client: the command, then the values
 *                            (b byte, s short, i int, l long, str string, bytes:0a0b a byte
 *                            array, hex raw bytes as is)
 *   close                    closes that client's connection (as a server ends a session)
 *   after 500 send ...       the same, 500 ms after the block's trigger
 * Printed lines, one a packet, in the same value syntax: "c1 recv 1077 s:2000 b:53 ..." for a
 * packet from client 1, "c1 sent ..." for an answer.
 *
 * Several scripts, separated by commas, are read in turn, each from its own "on connect": the
 * lines of triggers that two scripts share run in the scripts' order.
 *
 * Use: new StubServer("a.script,b.script", 0, System.out).start() returns the port; stop() closes
 * it. From a shell: java stubserver.StubServer a.script[,b.script] [port]
 */
public class StubServer {
    private static final Pattern TOKEN = Pattern.compile("[^\\s\"]*\"[^\"]*\"|\\S+");

    private final Map<String, List<String[]>> blocks = new LinkedHashMap<String, List<String[]>>();
    private final int port;
    private final PrintStream out;
    private final Timer timer = new Timer("stubserver-after", true);
    private ServerSocket server;
    private int clients;
    private final List<String> received = new CopyOnWriteArrayList<String>();

    /** scripts: one script file, or several separated by commas, read in that order. */
    public StubServer(String scripts, int port, PrintStream out) throws IOException {
        this.port = port;
        this.out = out;
        for (String script : scripts.split(",")) {
            read(new File(script));
        }
    }

    private void read(File script) throws IOException {
        String block = "connect";
        int n = 0;
        for (String line : Files.readAllLines(script.toPath(), StandardCharsets.UTF_8)) {
            n++;
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            List<String> t = new ArrayList<String>();
            Matcher m = TOKEN.matcher(line);
            while (m.find()) {
                t.add(m.group());
            }
            if (t.get(0).equals("on") && t.size() >= 2) {
                block = String.join(" ", t.subList(1, t.size()));
            } else if (t.get(0).equals("close") && t.size() == 1) {
                blocks.computeIfAbsent(block, k -> new ArrayList<String[]>()).add(t.toArray(new String[0]));
            } else if (t.get(0).equals("send") || t.get(0).equals("after") && t.size() > 2 && t.get(2).equals("send")) {
                if (t.get(0).equals("after")) {
                    Long.parseLong(t.get(1));
                }
                encode(t.subList(t.get(0).equals("after") ? 3 : 1, t.size()));
                blocks.computeIfAbsent(block, k -> new ArrayList<String[]>()).add(t.toArray(new String[0]));
            } else {
                throw new IOException(script + ":" + n + ": not understood: " + line);
            }
        }
    }

    /** Listens on 127.0.0.1 and serves each client on a thread of its own; returns the port. */
    public int start() throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(() -> {
            try {
                while (true) {
                    Socket socket = server.accept();
                    String name = "c" + (++clients);
                    Thread c = new Thread(() -> serve(socket, name), "stubserver-" + name);
                    c.setDaemon(true);
                    c.start();
                }
            } catch (IOException e) {
                // closed by stop()
            }
        }, "stubserver-accept");
        t.setDaemon(true);
        t.start();
        return server.getLocalPort();
    }

    public void stop() throws IOException {
        timer.cancel();
        server.close();
    }

    private void serve(Socket socket, String name) {
        out.println(name + " connected");
        try (Socket s = socket) {
            OutputStream os = s.getOutputStream();
            DataInputStream in = new DataInputStream(s.getInputStream());
            run("connect", os, name);
            while (true) {
                byte[] body = new byte[in.readUnsignedShort() - 2];
                in.readFully(body);
                String packet = decode(body);
                out.println(name + " recv " + packet);
                for (String trigger : blocks.keySet()) {
                    String[] on = trigger.split(" after ", 2);
                    if (begins(packet, on[0]) && (on.length == 1 || received.stream().anyMatch(p -> begins(p, on[1])))) {
                        run(trigger, os, name);
                    }
                }
                received.add(packet);
            }
        } catch (IOException e) {
            out.println(name + " closed " + e);
        }
    }

    private static boolean begins(String packet, String trigger) {
        return packet.equals(trigger) || packet.startsWith(trigger + " ");
    }

    /** Runs the script block of a trigger: sends now, or schedules the "after" lines. */
    private void run(String trigger, final OutputStream os, final String name) throws IOException {
        List<String[]> lines = blocks.get(trigger);
        if (lines == null) {
            return;
        }
        for (final String[] t : lines) {
            if (t[0].equals("close")) {
                out.println(name + " closing");
                os.close();
                return;
            }
            final List<String> packet = Arrays.asList(t).subList(t[0].equals("after") ? 3 : 1, t.length);
            if (t[0].equals("after")) {
                timer.schedule(new TimerTask() {
                    public void run() {
                        try {
                            send(packet, os, name);
                        } catch (IOException e) {
                            out.println(name + " send failed: " + e.getMessage());
                        }
                    }
                }, Long.parseLong(t[1]));
            } else {
                send(packet, os, name);
            }
        }
    }

    private void send(List<String> packet, OutputStream os, String name) throws IOException {
        byte[] body = encode(packet);
        synchronized (os) {
            os.write(new byte[] {(byte) ((body.length + 2) >> 8), (byte) (body.length + 2)});
            os.write(body);
            os.flush();
        }
        out.println(name + " sent " + decode(body));
    }

    /** Encodes "CMD b:1 s:2 i:3 l:4 str:x hex:0a" into a frame body (without the length). */
    static byte[] encode(List<String> packet) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(buf);
        d.writeShort(Integer.parseInt(packet.get(0)));
        for (String v : packet.subList(1, packet.size())) {
            int c = v.indexOf(':');
            String type = c < 0 ? v : v.substring(0, c);
            String value = v.substring(c + 1);
            if (type.equals("b")) {
                d.writeByte(2);
                d.writeByte(Integer.parseInt(value));
            } else if (type.equals("s")) {
                d.writeByte(3);
                d.writeShort(Integer.parseInt(value));
            } else if (type.equals("i")) {
                d.writeByte(4);
                d.writeInt(Integer.parseInt(value));
            } else if (type.equals("l")) {
                d.writeByte(5);
                d.writeLong(Long.parseLong(value));
            } else if (type.equals("str")) {
                if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
                    value = value.substring(1, value.length() - 1);
                }
                byte[] b = value.getBytes(StandardCharsets.UTF_8);
                d.writeByte(6);
                d.writeShort(b.length);
                d.write(b);
            } else if (type.equals("hex") || type.equals("bytes")) {
                if (type.equals("bytes")) {
                    d.writeByte(7);
                    d.writeShort(value.length() / 2);
                }
                for (int i = 0; i + 1 < value.length(); i += 2) {
                    d.writeByte(Integer.parseInt(value.substring(i, i + 2), 16));
                }
            } else {
                throw new IOException("unknown value: " + v);
            }
        }
        return buf.toByteArray();
    }

    /** Decodes a frame body into "CMD b:1 ..."; bytes after an unknown tag print as hex. */
    static String decode(byte[] body) throws IOException {
        DataInputStream d = new DataInputStream(new ByteArrayInputStream(body));
        StringBuilder s = new StringBuilder().append(d.readUnsignedShort());
        while (d.available() > 0) {
            d.mark(body.length);
            int tag = d.readByte();
            try {
                if (tag == 2) {
                    s.append(" b:").append(d.readByte());
                } else if (tag == 3) {
                    s.append(" s:").append(d.readShort());
                } else if (tag == 4) {
                    s.append(" i:").append(d.readInt());
                } else if (tag == 5) {
                    s.append(" l:").append(d.readLong());
                } else if (tag == 6) {
                    byte[] b = new byte[d.readUnsignedShort()];
                    d.readFully(b);
                    s.append(" str:\"").append(new String(b, StandardCharsets.UTF_8)).append('"');
                } else if (tag == 7) {
                    byte[] b = new byte[d.readUnsignedShort()];
                    d.readFully(b);
                    s.append(" bytes:");
                    for (byte x : b) {
                        s.append(String.format("%02x", x));
                    }
                } else {
                    throw new EOFException();
                }
            } catch (EOFException e) {
                d.reset();
                s.append(" hex:");
                for (int b; (b = d.read()) >= 0;) {
                    s.append(String.format("%02x", b));
                }
            }
        }
        return s.toString();
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        StubServer server = new StubServer(args[0], args.length > 1 ? Integer.parseInt(args[1]) : 0, System.out);
        System.out.println("listening on 127.0.0.1:" + server.start());
        Thread.currentThread().join();
    }
}
