// A table of 8-short entries cut from one picture: image frames, the pieces of a nine-piece frame,
// glyph metrics and effect frames. Entry i is data[8i .. 8i+7]: source x, source y, width,
// height, dx, dy, advance, code.
public final class FrameTable {
    public short[] data;
    // The picture the entries' rectangles are cut from (GameEngine.drawClipped).
    public Picture picture;

    public FrameTable(short[] data) {
        this.data = data;
    }

    public FrameTable(short[] data, Picture picture) {
        this.data = data;
        this.picture = picture;
    }
}
