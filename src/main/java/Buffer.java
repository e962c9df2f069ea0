// Zero-terminated byte text, the program's string type.
public final class Buffer {
    /**
     * The text bytes, always followed by a terminating 0.
     */
    public byte[] data;

    public Buffer() {
        data = new byte[1];
    }

    public Buffer(byte[] bytes) {
        int len = 0;
        while (len < bytes.length && bytes[len] != 0) len++;
        data = new byte[len + 1];
        System.arraycopy(bytes, 0, data, 0, len);
    }

    public Buffer(Buffer src) {
        this(src.data);
    }

    public Buffer(Buffer src, int start, int len) {
        // The extra byte stays 0 and ends the text; start + len must lie within src.data.
        data = new byte[len + 1];
        System.arraycopy(src.data, start, data, 0, len);
    }

    public Buffer(String text) {
        this(text.getBytes());
    }

    // The decimal digits of a number.
    public Buffer(int value) {
        this(Integer.toString(value));
    }

    public Buffer(byte value) {
        this((int) value);
    }
}
