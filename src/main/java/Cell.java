// An animated sprite cell: a leaf view (type 101, slot 0 the next sibling, slot 1 the parent)
// that shows frame `frame` of its frame table at its position, repeated to its width and height
// where those are set (GameEngine.drawCell).
public class Cell extends MediaObject {
    public FrameTable effects;
    public MediaObject state;
    public int frame;
    public byte kind;
    // bits 0 and 1 keep its width and height when it shows another frame (GameLogic.cellFlag)
    public byte flags;
    public MediaObject owner;

    public Cell(int kind) {
        super(101);
        this.kind = (byte) kind;
    }

    // Takes the cell off the view it is shown in.
    public void release() {
        GameLogic.setParent(null, this);
    }
}
