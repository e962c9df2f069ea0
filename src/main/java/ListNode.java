// One block: its board column and row (offsets from the pivot while the piece is not placed), its
// sprite and the piece it belongs to.
public final class ListNode {
    public ListNode next;
    // the board (type 123)
    public MediaObject owner;
    public Piece piece;
    public Cell cell;
    // what the block holds: a block of play, or nothing (byte flag -2: garbage); none once cleared
    public MediaObject value;
    public int index;
    public int x;
    public int y;
    // neighbours of the same piece: 1 left, 2 right, 4 above, 8 below
    public int sides;
    // block code (see Piece.kind); 7 = shadow, 12 = gone
    public byte state;

    public ListNode(MediaObject owner, Piece piece) {
        this.owner = owner;
        this.piece = piece;
        this.cell = new Cell(piece.kind);
    }
}
