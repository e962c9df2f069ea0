// A falling piece: its blocks (a ListNode list), position, rotation and state.
public final class Piece {
    public Piece next;
    public ListHead head;
    public MediaObject owner;
    public int x;
    public int y;
    public int row;
    public int column;
    public int col;
    public int rotation;
    public int anchor;
    public int size;
    public int mode;
    public int flags;
    public int cls;
    public int kind;
    public int level;
    public int slot;
    public int index;
    public int key;
    public int source;
    public int nodeId;
    public int spriteId;
    public byte[] bytes;
    public short[] cells;
    public ListHead nodes;
    public ListHead blocks;
    public ListHead headList;
    public boolean moved;
    public boolean matched;
    public boolean pending;
    public boolean active;
    public boolean done;
}
