/*
 * STAND-IN, not part of the product: the camera stream that the stand-in DVR (stubs.dvr) sends
 * on real play, in place of a real DVR's encoder. Skeleton; filled by the stand-in stream work.
 */
package stubs.media;

import java.io.IOException;
import java.io.OutputStream;

public final class CameraStream {
    private final int dvrType;

    /** dvrType: 90/91/32 = PS stream, others = HK stream; picturePath/dumpPath may be null. */
    public CameraStream(int dvrType, String picturePath, String dumpPath) {
        this.dvrType = dvrType;
    }

    /** The 40-byte file header sent in the real-play reply ("IMKH" for PS types, "4HKH" otherwise). */
    public byte[] fileHeader() {
        byte[] h = new byte[40];
        boolean ps = dvrType == 90 || dvrType == 91 || dvrType == 32;
        System.arraycopy((ps ? "IMKH" : "4HKH").getBytes(), 0, h, 0, 4);
        return h;
    }

    /** Writes the media stream to out until a write fails (the socket closed). */
    public void stream(OutputStream out) throws IOException {
        while (true) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
