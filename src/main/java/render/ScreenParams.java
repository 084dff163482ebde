/*
 * A Size2 under its own type, adding no fields or behaviour.
 */
package render;

/**
 * The device screen size the capture starts from.
 */
public class ScreenParams extends Size2 {
    public ScreenParams(int width, int height) {
        super(width, height);
    }
}
