package app.bitstream;

import app.bitbuffer.BitWriter;

/**
 * Writes a fixed slice of a source array as 8-bit values, with the headers described below inside
 * the loop.
 */
final class ByteRangeWriter extends ContactListsDaoImpl {
    private final short startIndex;
    private final short length;

    ByteRangeWriter(ContactListsDaoImpl parent, int startIndex, int length) {
        super(parent);
        // Both values are narrowed to short, so callers must keep them within short range.
        this.startIndex = (short) startIndex;
        this.length = (short) length;
    }

    @Override
    public void write(BitWriter writer, byte[] source) {
        // A zero length writes nothing at all, not even a header.
        for (int i = 0; i < length; ++i) {
            int n = 5;
            // A 5-bit marker and a length header go before the first byte; runs of up to 62 bytes get a second header at byte 31
            if ((i == 0) || ((i == 31) && (length <= 62))) {
                writer.writeBits(31, 5);
                // The threshold is (2^5 - 1) * 2 = 62. Length 40 writes 31 at byte 0 and 9 at byte
                // 31. Length 100 writes one 16-bit header of 69 at byte 0 only.
                if (length > ((1 << n) - 1) * 2)
                    writer.writeBits(length - 31, 16);
                else if (i == 0)
                    writer.writeBits(Math.min(length, (1 << n) - 1), n);
                else
                    writer.writeBits(length - 31, n);
            }
            writer.writeBits(source[startIndex + i], 8);
        }
    }

    @Override
    public String toString() {
        // The end is inclusive: start 3 with length 5 prints <3::7>.
        return "<" + startIndex + "::" + (startIndex + length - 1) + ">";
    }
}
