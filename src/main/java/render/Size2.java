/*
 * An immutable width and height pair with public final fields, set once.
 */
package render;

public class Size2 {
    public final int width;
    public final int height;

    public Size2(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
