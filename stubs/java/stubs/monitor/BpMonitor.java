/*
 * Each connect starts a daemon thread running play. play reads app frames through readFrame, which
 * scans for the 0xCC 0xCC header and then takes m, L and L + 1 more bytes through next. It answers
 * by type and sub, building each reply with frame and pushing it to the app at once with send.
 * reading and error are read once when play starts, so measure and fail take effect only on later
 * connections. num takes the device-id fields from the remote name, or 0 where that part is
 * missing or not a number.
 */
package stubs.monitor;

import android.bluetooth.BluetoothSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;

/**
 * Stand-in for the Bluetooth blood-pressure monitor (named RBP + yy mm dd + 4-digit count), which
 * can't be had here. Installed as the Robolectric shadow of BluetoothSocket
 * ({@code @Config(shadows = BpMonitor.class)}): every socket the app connects gets a monitor thread
 * that plays the monitor's side of AutoMesActivity's frame protocol over the socket's streams.
 * It answers the app's frames (0xCC 0xCC m L type sub data.. sum) with frames 0xAA 0xAA m L ..:
 * connect 1/1 with ack 0, device id 4/3 (id from the name), battery 4/4 (4000 mV), and start 1/2
 * with rising cuff pressure frames 1/5 and the result 1/6 of {@link #measure}, or with the error
 * frame 1/7 of {@link #fail}. When the app closes its end (or sends nothing for 30 s) it ends.
 */
@Implements(BluetoothSocket.class)
public class BpMonitor extends ShadowBluetoothSocket {

    private static volatile int[] reading = { 128, 84, 72 };
    private static volatile int error;

    @RealObject
    private BluetoothSocket realSocket;

    /** The next monitors measure sys/dia and rate. */
    public static void measure(int sys, int dia, int rate) {
        reading = new int[] { sys, dia, rate };
        error = 0;
    }

    /** The next monitors answer start with error frame code (1..7). */
    public static void fail(int code) {
        error = code;
    }

    @Implementation
    @Override
    protected void connect() throws IOException {
        super.connect();
        Thread t = new Thread(this::play, "bp-monitor");
        t.setDaemon(true);
        t.start();
    }

    private void play() {
        String name = String.valueOf(realSocket.getRemoteDevice().getName());
        int[] r = reading;
        int code = error;
        try {
            int[] f;
            while ((f = readFrame()) != null) {
                int m = f[2];
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                switch (f[4] << 8 | f[5]) {
                case 0x0101:
                    frame(out, m, 1, 1, 0);
                    break;
                case 0x0403:
                    int n = num(name, 9, 13);
                    frame(out, m, 4, 3, 1, 1, 81, num(name, 3, 5), num(name, 5, 7), num(name, 7, 9), n >> 8, n);
                    break;
                case 0x0404:
                    frame(out, m, 4, 4, 4000 >> 8, 4000);
                    break;
                case 0x0102:
                    if (code != 0) {
                        frame(out, m, 1, 7, code);
                        break;
                    }
                    // The cuff's frames go out one by one while it inflates, as a monitor sends them.
                    for (int p = 20; p < r[0] + 20; p += 20) {
                        frame(out, m, 1, 5, 0, p >> 8, 0, 0, (p & 0xff) ^ (p >> 8), 0);
                        send(out);
                        Thread.sleep(5);
                    }
                    Calendar c = Calendar.getInstance();
                    frame(out, m, 1, 6, 0, c.get(Calendar.YEAR) % 100, c.get(Calendar.MONTH) + 1,
                            c.get(Calendar.DATE), c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), 0,
                            r[0] >> 8, r[0], r[1] >> 8, r[1], r[2] >> 8, r[2]);
                    break;
                default:
                    break;
                }
                send(out);
            }
        } catch (IOException | InterruptedException e) {
            // the app's end is gone
        }
        // The feeder stays open: once this thread has ended, the app's pending read fails
        // ("Pipe broken") as on a dropped link, where a closed feeder would only give it -1.
    }

    /** Writes what out holds to the app and empties it. */
    private void send(ByteArrayOutputStream out) throws IOException {
        getInputStreamFeeder().write(out.toByteArray());
        getInputStreamFeeder().flush(); // wakes the app's reader at once
        out.reset();
    }

    /** One app frame as unsigned bytes, or null once the app has closed the socket. */
    private int[] readFrame() throws InterruptedException {
        int prev = 0, b;
        while ((b = next()) >= 0 && !(prev == 0xCC && b == 0xCC)) {
            prev = b;
        }
        int m = next(), len = next();
        if (b < 0 || m < 0 || len < 0) {
            return null;
        }
        int[] f = new int[len + 5];
        f[0] = f[1] = 0xCC;
        f[2] = m;
        f[3] = len;
        for (int i = 4; i < f.length; i++) {
            if ((f[i] = next()) < 0) {
                return null;
            }
        }
        return f;
    }

    /**
     * The next byte the app sent, or -1 once it has closed the socket (or after 30 s without data).
     * The sink is polled: a blocking read on a pipe only wakes once a second, and throws while the
     * app's last writer thread (its connect thread) has ended.
     */
    private int next() throws InterruptedException {
        InputStream in = getOutputStreamSink();
        for (int i = 0; i < 6000 && isConnected(); i++) {
            try {
                if (in.available() > 0) {
                    return in.read();
                }
            } catch (IOException e) {
                return -1;
            }
            Thread.sleep(5);
        }
        return -1;
    }

    /** Appends 0xAA 0xAA m L body.. sum, the sum over the bytes from m on. */
    private static void frame(ByteArrayOutputStream out, int m, int... body) {
        int sum = m + body.length;
        out.write(0xAA);
        out.write(0xAA);
        out.write(m);
        out.write(body.length);
        for (int b : body) {
            out.write(b);
            sum += b & 0xff;
        }
        out.write(sum);
    }

    private static int num(String s, int from, int to) {
        try {
            return Integer.parseInt(s.substring(from, to));
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
