package BriteTix;

/** A position over rows; subclasses say whether it can scroll and what a reset does. */
abstract class CursorBase {
    protected boolean scrollable = true;
    protected int position;

    protected abstract void reset();

    protected void resetPosition() {
        position = 0;
    }
}
