// A sheet of sprite frames that a SpriteView shows.
public final class SpriteSheet {
}
