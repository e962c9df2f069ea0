import javax.microedition.lcdui.Image;

// An image with its size, drawn by the drawClipped overloads. data keeps the image's encoded
// bytes, so that setPalette can build it again with other colours.
public final class Picture {
    public short width;
    public short height;
    public Image image;
    public byte[] data;

    // Replaces the colour table of the encoded image with the payload and decodes it again.
    public void setPalette(byte[] payload) {
        GameLogic.loadPackedImage(data, payload, this);
    }
}
