// Stand-in for the MagicShow filter module's filter-type enum (the module is not served): each type
// carries the colour matrix that the stand-in MagicImageView draws the picture through.
package f.f.a.k.b.c;

public enum b {
    NONE(null),
    BLACK_WHITE(new float[]{
            0.299f, 0.587f, 0.114f, 0, 0,
            0.299f, 0.587f, 0.114f, 0, 0,
            0.299f, 0.587f, 0.114f, 0, 0,
            0, 0, 0, 1, 0}),
    SEPIA(new float[]{
            0.393f, 0.769f, 0.189f, 0, 0,
            0.349f, 0.686f, 0.168f, 0, 0,
            0.272f, 0.534f, 0.131f, 0, 0,
            0, 0, 0, 1, 0}),
    WARM(new float[]{
            1.1f, 0, 0, 0, 20,
            0, 1, 0, 0, 10,
            0, 0, 0.9f, 0, -10,
            0, 0, 0, 1, 0}),
    COOL(new float[]{
            0.9f, 0, 0, 0, -10,
            0, 1, 0, 0, 0,
            0, 0, 1.1f, 0, 20,
            0, 0, 0, 1, 0});

    /** Colour matrix of the type; null for NONE. */
    public final float[] matrix;

    b(float[] matrix) {
        this.matrix = matrix;
    }
}
