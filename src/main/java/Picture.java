import javax.microedition.lcdui.Image;

// An image with its size, drawn by the drawClipped overloads.
public final class Picture {
    public short width;
    public short height;
    public Image image;

    public void setData(byte[] payload) {
        GameLogic.loadPackedImage(null, payload, this);
    }
}
