// A view of a SpriteSheet (a library value, tag 32); the sheet is set and nothing draws it.
public final class SpriteView {
    public SpriteSheet sheet;
}
