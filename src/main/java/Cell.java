// An animated sprite cell: a MediaObject with its frame table, current frame and state object.
public class Cell extends MediaObject {
    public FrameTable effects;
    public MediaObject state;
    public int frame;
    public byte kind;
    public MediaObject owner;

    public Cell(int kind) {
        this.kind = (byte) kind;
    }

    public void release() {
        GameLogic.setParent(null, this);
    }
}
