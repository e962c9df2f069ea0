// A view that shows frames of a SpriteSheet.
public final class SpriteView {
    public SpriteSheet sheet;
}
