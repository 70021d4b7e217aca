/*
 * Sends queued game packets to the server as HTTP POST bodies from a background thread and passes
 * each response body to the listener. send(byte[]) only queues a length-prefixed packet. run()
 * drains the queue into one frame with an 11-byte header, and the private send() posts it. When
 * GameCore.loaded is set, everything after the header is scrambled with outLog and the reply is
 * unscrambled with inLog. Bits of kind carry state between these methods: 2 enables sending, 8
 * stops the loop, 1 allows empty keep-alive frames, and 16, 32 and 64 record the outcome of the
 * last post. A nonzero frameLength marks a frame that is still pending.
 */
package app.net;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.HttpConnection;
import game.work.main.GameCore;
import game.work.main.GameScreen;
import game.work.main.SavedSettings;
import pmsj.work.ui.UiManager;

public final class HttpPoster extends BaseConnection {
    public static byte state;
    /**
     * Flags the server sends at login; bit 2 makes the client send them back once in 1074.
     */
    public static Value serverFlags = new IntValue(0);
    /**
     * Shared between callers of send(byte[]) and the sender thread; run() locks it while draining.
     */
    private Vector<byte[]> packets;
    private Timeout timer;
    private HttpConnection connection;
    private InputStream inputStream;
    private OutputStream outputStream;
    /**
     * payload collects the queued packets for one frame, and frame holds the header plus that
     * payload, so one frame carries at most 989 payload bytes.
     */
    private byte[] payload;
    private byte[] frame;
    private int frameLength;
    /**
     * Write cursor into frame for writeByte, writeShort and writeInt; run() sets it back to 0
     * before building each header.
     */
    private int offset;
    private long outTime;

    public HttpPoster() {
        this.packets = new Vector<>();
        this.timer = new Timeout(1000);
        this.connection = null;
        this.inputStream = null;
        this.outputStream = null;
        this.payload = new byte[1000];
        this.frame = new byte[1000];
        this.frameLength = 0;
        // kind starts with only bit 4 set, so nothing is sent until start() sets bit 2.
        this.kind = 4;
    }

    private void writeByte(int i, byte[] bArr) {
        int i2 = this.offset;
        this.offset = i2 + 1;
        bArr[i2] = (byte) (i & 255);
    }

    private void writeShort(int i, byte[] bArr) {
        CommonUtil.writeShort(bArr, this.offset, (short) i);
        this.offset += 2;
    }

    private void writeInt(int i, byte[] bArr) {
        CommonUtil.writeInt(bArr, this.offset, i);
        this.offset += 4;
    }

    @Override
    public final void start() {
        GameCore.getInstance().connected = false;
        this.kind |= 2;
        // Bit 8 is cleared only when a new thread is created, which lets the loop in run() start;
        // a thread that is already running just picks up bit 2.
        if (this.thread == null) {
            this.kind &= -9;
            this.thread = new Thread(this);
            this.thread.start();
        }
    }

    private void send() {
        this.connection = null;
        this.inputStream = null;
        this.outputStream = null;
        long currentTimeMillis = 0;
        String str = null;
        try {
            // Clears the outcome bits 16, 32 and 64 left by the previous post.
            this.kind &= -17;
            this.kind &= -33;
            this.kind &= -65;
            this.outTime = System.currentTimeMillis();
            HttpConnection httpConnection = new HttpConnection((HttpURLConnection) new URL("http://10.0.0.172:80").openConnection());
            this.connection = httpConnection;
            this.connection.a("X-Online-Host", this.url.substring(7, this.url.length()));
            this.connection.a("Accept", "*/*");
            this.connection.a("POST");
            this.connection.a("User-Agent", System.getProperty("microedition.platform"));
            this.connection.a("Connection", "close");
            this.connection.a("Content-Length", String.valueOf(this.frameLength));
            this.outputStream = this.connection.c();
            // The 11-byte header stays plain. Only the bytes from index 11 up to frameLength are
            // scrambled, and this happens in place inside frame.
            if (GameCore.loaded) {
                this.outLog.decrypt(this.frame, 11, this.frameLength);
            }
            this.outputStream.write(this.frame, 0, this.frameLength);
            this.kind |= 4;
            currentTimeMillis = System.currentTimeMillis();
            this.outTime = System.currentTimeMillis();
            int responseCode = this.connection.b();
            // The response code decides the outcome. 0 sets bit 64 and reports an error, 406 calls
            // returnToLogin, 200 may carry data, and any other code goes to onErrorCode.
            if (responseCode == 0) {
                this.kind |= 64;
                this.listener.onError("资费确认0");
            } else if (responseCode == HttpURLConnection.HTTP_NOT_ACCEPTABLE) {
                GameCore.returnToLogin("断开连接");
            } else if (responseCode == 200) {
                String contentType = this.connection.b("Content-Type");
                if (contentType == null || (!contentType.startsWith("text/vnd.wap.wml") && !contentType.startsWith("application/vnd.wap.wmlc"))) {
                    // The body is read only while GameCore is not marked connected; otherwise the
                    // response is left unread.
                    if (!GameCore.getInstance().connected) {
                        this.inputStream = this.connection.d();
                        int contentLength = this.connection.c("Content-Length");
                        currentTimeMillis = System.currentTimeMillis();
                        // The body must be exactly Content-Length bytes long; if the stream ends
                        // early, readFully throws and the IOException branch runs.
                        if (contentLength > 0) {
                            byte[] bArr = new byte[contentLength];
                            readFully(this.inputStream, bArr);
                            // ByteLog.encrypt undoes ByteLog.decrypt at the same index, so inLog
                            // must see every received byte in order to keep its index in step.
                            if (GameCore.loaded) {
                                this.inLog.encrypt(bArr, bArr.length);
                            }
                            if (this.listener != null) {
                                this.listener.readData(toDataStream(bArr));
                            }
                        }
                        this.timer.startTime = System.currentTimeMillis();
                    }
                } else {
                    // a WAP page came back instead of game data
                    this.kind |= 64;
                    this.listener.onError("资费确认1");
                }
            } else {
                this.listener.onErrorCode(responseCode);
            }
        } catch (ConnectionNotFoundException e) {
            // Clearing bit 1 stops keep-alive frames; execution continues below, where frameLength
            // is reset and the frame is dropped.
            GameCore.returnToLogin("无法连接服务器");
            if (!GameCore.hasFlag(GameCore.bit32)) {
                GameScreen.onConnectFailed();
            }
            this.kind &= -2;
        } catch (IOException th) {
            // Returns without clearing frameLength, so run() posts the same frame again on its
            // next pass; the listener is not told and the timer is not restarted.
            th.printStackTrace();
            this.kind |= 16;
            this.kind |= 32;
            th.getMessage();
            if (!GameCore.hasFlag(GameCore.bit32)) {
                this.outTime = System.currentTimeMillis();
                GameCore.setFlag(GameCore.bit16);
            }
            return;
        } catch (SecurityException e2) {
            // Falls through, so the listener gets the exception message through onError below and
            // the frame is then discarded.
            this.kind |= 16;
            GameCore.getInstance().closeChannels();
            if (!GameCore.hasFlag(GameCore.bit32)) {
                this.outTime = System.currentTimeMillis();
                GameCore.setFlag(GameCore.bit16);
            }
            str = e2.getMessage();
        } catch (Exception e3) {
            // Any other failure discards the pending frame before calling GameCore.returnToLogin.
            this.frameLength = 0;
            GameCore.returnToLogin("");
            return;
        } finally {
            // Closes the streams and the connection on every exit path, including the early
            // returns.
            closeStreams();
        }
        // Records the end of a completed post for the keep-alive timer that run() checks.
        this.timer.startTime = System.currentTimeMillis();
        if ((this.kind & 16) != 0) {
            this.listener.onError(str);
        } else if (((this.kind & 64) != 0 || ((this.kind & 32) != 0 && System.currentTimeMillis() - currentTimeMillis > 20000))
                && (this.kind & 32) != 0 && System.currentTimeMillis() - currentTimeMillis > 20000
                && GameCore.hasFlag(GameCore.bit32)) {
            // keep the pending frame and start reconnecting
            if (!GameCore.hasFlag(GameCore.bit128)) {
                SavedSettings.saveRoleId();
                GameCore.returnToLogin("网络连接错误！");
                closeStreams();
                UiManager.getInstance().createTextPanel("正在进行重新连接...");
                GameCore.setFlag(GameCore.bit64);
                GameCore.loadPetState();
            }
            GameCore.clearFlag(GameCore.bit128);
            return;
        }
        // Marks the frame as sent, so the next pass of run() builds a new one from the queue.
        this.frameLength = 0;
    }

    /**
     * Each handle is set to null after closing, so a second call, such as the one from
     * disconnect(), does nothing more.
     */
    private void closeStreams() {
        try {
            if (this.inputStream != null) {
                this.inputStream.close();
                this.inputStream = null;
            }
            if (this.outputStream != null) {
                this.outputStream.close();
                this.outputStream = null;
            }
            if (this.connection != null) {
                this.connection.a();
                this.connection = null;
            }
        } catch (IOException e) {
        }
    }

    @Override
    public final void release() {
        System.out.println("close HttpPoster");
        // Clears bit 2 so that a later thread does not send until start() is called again.
        this.kind &= -3;
        disconnect();
    }

    @Override
    public final synchronized void disconnect() {
        System.out.println("abort HttpPoster");
        // Bit 8 ends the loop in run(); dropping the thread reference lets start() create a fresh
        // thread.
        this.kind |= 8;
        closeStreams();
        this.thread = null;
    }

    @Override
    public final void send(byte[] bArr) {
        // Prefixes the packet with a 2-byte length that counts the prefix itself: a 10-byte packet
        // is queued as 12 bytes with length 12. No network I/O happens here.
        byte[] bArr2 = new byte[bArr.length + 2];
        System.arraycopy(bArr, 0, bArr2, 2, bArr.length);
        CommonUtil.writeShort(bArr2, 0, (short) bArr2.length);
        this.packets.addElement(bArr2);
    }

    @Override
    public final void clearQueue() {
        this.packets.removeAllElements();
    }

    @Override
    public final void run() {
        // Loops until disconnect() sets bit 8. Each pass posts the pending frame again, builds a
        // new frame from the queue, or sends an empty keep-alive, and then waits up to 100 ms.
        while ((this.kind & 8) == 0) {
            try {
                if ((this.kind & 2) != 0) {
                    if (this.frameLength != 0) {
                        send();
                    } else {
                        this.kind &= -5;
                        int i = 0;
                        int i2 = 0;
                        // Takes packets in queue order while they fit beside the 11-byte header;
                        // the first packet that does not fit stays queued for the next frame.
                        synchronized (this.packets) {
                            while (true) {
                                int size = this.packets.size();
                                int i3 = i;
                                if (size <= 0) {
                                    break;
                                }
                                byte[] bArr = this.packets.elementAt(0);
                                if (bArr.length + i3 > this.frame.length - 11) {
                                    break;
                                }
                                System.arraycopy(bArr, 0, this.payload, i3, bArr.length);
                                i = bArr.length + i3;
                                i2++;
                                this.packets.removeElementAt(0);
                            }
                        }
                        // 11-byte header: length, two ints, packet count
                        if (i > 0) {
                            // Example: queued packets of 12 and 22 bytes give i = 34, frameLength
                            // 45, a leading length of 43 (the frame minus its own 2-byte field)
                            // and a count byte of 2.
                            this.frameLength = i + 11;
                            this.offset = 0;
                            writeShort(i + 9, this.frame);
                            writeInt(NetStats.sendCount, this.frame);
                            writeInt(NetStats.receiveCount, this.frame);
                            writeByte(i2, this.frame);
                            System.arraycopy(this.payload, 0, this.frame, 11, i);
                            send();
                        } else if ((this.kind & 1) != 0 && this.timer.tryRestart()) {
                            this.frameLength = 11;
                            this.offset = 0;
                            writeShort(9, this.frame);
                            writeInt(NetStats.sendCount, this.frame);
                            writeInt(NetStats.receiveCount, this.frame);
                            writeByte(0, this.frame);
                            send();
                        }
                    }
                }
                // The wait ends early if this object is notified. An exception anywhere in the
                // pass is swallowed, so the sender thread keeps running.
                synchronized (this) {
                    wait(100L);
                }
                Thread.yield();
            } catch (Exception e) {
            }
        }
    }

    public static String readUtf(DataInputStream dataInputStream) {
        try {
            byte[] bytes = readBlock(dataInputStream);
            // Returns an empty string when the length prefix is zero or reading fails.
            return bytes != null ? new String(bytes, "UTF-8") : "";
        } catch (IOException e) {
            return "";
        }
    }

    public static void readFully(InputStream inputStream, byte[] bArr) throws IOException {
        int read;
        // InputStream.read may return fewer bytes than requested, so the loop continues until the
        // array is full.
        for (int i = 0; i < bArr.length; i += read) {
            read = inputStream.read(bArr, i, bArr.length - i);
            if (read == -1) {
                throw new IOException("Input stream closed");
            }
        }
    }

    public static DataInputStream toDataStream(byte[] bArr) {
        ByteArrayInputStream stream = new ByteArrayInputStream(bArr);
        return new DataInputStream(stream);
    }

    // reads an unsigned-short length followed by that many bytes
    private static byte[] readBlock(DataInputStream dataInputStream) {
        byte[] bytes;
        try {
            int length = dataInputStream.readUnsignedShort();
            // The length is read as a big-endian unsigned short. A zero length or a truncated
            // stream yields null.
            if (length <= 0) {
                bytes = null;
            } else {
                bytes = new byte[length];
                dataInputStream.readFully(bytes, 0, length);
            }
        } catch (IOException e) {
            bytes = null;
        }
        return bytes;
    }
}
