// One block of a piece, linked into its piece's list.
public final class ListNode {
    public ListNode next;
    public MediaObject owner;
    public Piece piece;
    public Cell cell;
    public MediaObject value;
    public MediaObject sprite;
    public MediaObject target;
    public int id;
    public int index;
    public int x;
    public int y;
    public int row;
    public int col;
    public int column;
    public int offset;
    public int block;
    public byte kind;
    public byte state;

    public ListNode(MediaObject owner, Piece piece) {
        this.owner = owner;
        this.piece = piece;
    }
}
