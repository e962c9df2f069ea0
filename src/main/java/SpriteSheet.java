// A sheet of frames (a library value, tag 33): kind 127 sets one on each of its two SpriteViews,
// chosen by its state.
public final class SpriteSheet {
}
