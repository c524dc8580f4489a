/*
 * Part of the device stand-in (stubs/device): reads a video's length from its MP4 header, the
 * movie header box (mvhd) inside moov, as the phone's media scanner and decoder would.
 */
package phone;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

final class Mp4 {

    private Mp4() {
    }

    /**
     * The length in ms, or 0 when the file has no readable movie header.
     */
    static long durationMs(File file) {
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            long end = file.length();
            long offset = 0;
            while (offset + 8 <= end) {
                long size = in.readInt() & 0xFFFFFFFFL;
                String type = new String(new byte[]{in.readByte(), in.readByte(), in.readByte(), in.readByte()}, "US-ASCII");
                int header = 8;
                if (size == 1) {
                    size = in.readLong();
                    header = 16;
                } else if (size == 0) {
                    size = end - offset;
                }
                if (type.equals("moov")) {
                    // descend: the boxes inside moov follow its header directly
                    end = offset + size;
                    offset += header;
                    continue;
                }
                if (type.equals("mvhd")) {
                    int version = in.readInt() >>> 24;
                    in.skipBytes(version == 1 ? 16 : 8);
                    long timescale = in.readInt() & 0xFFFFFFFFL;
                    long duration = version == 1 ? in.readLong() : in.readInt() & 0xFFFFFFFFL;
                    return timescale == 0 ? 0 : duration * 1000 / timescale;
                }
                if (size < header) {
                    return 0;
                }
                in.skipNBytes(size - header);
                offset += size;
            }
        } catch (IOException e) {
            return 0;
        }
        return 0;
    }
}
