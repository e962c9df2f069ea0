// A table of 8-short entries: image frames, glyph metrics and effect frames.
public final class FrameTable {
    public short[] data;

    public FrameTable(short[] data) {
        this.data = data;
    }
}
