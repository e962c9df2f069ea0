// A piece on a board: a list of blocks (ListNodes) around its first block, the pivot. Falling
// pieces turn about the pivot; landed ones keep their blocks as one group until rows take them.
public final class Piece {
    public Piece next;
    // the blocks; the first one is the pivot
    public ListHead head;
    // the board (type 123) the piece belongs to
    public MediaObject owner;
    // board column and row of the pivot (-1 while not placed)
    public int column;
    public int row;
    // rotation asked for (0..3, clockwise) and the one the blocks are laid out in (-1: none yet)
    public int rotation;
    public int anchor;
    public int size;
    // 5: the piece does not turn
    public int mode;
    // 4: held in place, 8: moves in gravity mode 1 (only for kind 6)
    public int flags;
    // block code: 0..6 the seven shapes, 8 and up single blocks
    public int kind;
    public int level;
    public int slot;
    public int index;
    // key under which GameEngine.lookup finds the piece's first block
    public int key;
    public byte[] bytes;
    // wall-kick offsets: (x, y) for 5 rules at each of the 4 rotations
    public short[] kicks;
    public boolean moved;
    public boolean matched;
    public boolean pending;
    // in use (not waiting in the board's pool)
    public boolean active;
    // landed: its blocks are in the board's rows
    public boolean done;
}
