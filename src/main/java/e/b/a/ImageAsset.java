/*
 * Holds the fixed description of one composition image asset. Every field is set once, in the
 * package-private constructor.
 */
package e.b.a;

/** An image asset of a composition: id, file name, folder and size. */
public class ImageAsset {
    final String id;
    final String fileName;
    final String dirName;
    final int width;
    final int height;

    ImageAsset(String id, String fileName, String dirName, int width, int height) {
        this.id = id;
        this.fileName = fileName;
        // A null folder is stored as an empty string, so getDirName never returns null.
        this.dirName = dirName == null ? "" : dirName;
        this.width = width;
        this.height = height;
    }

    public String getDirName() {
        return dirName;
    }

    public int getWidth() {
        return width;
    }

    public String getFileName() {
        return fileName;
    }

    public String getId() {
        return id;
    }

    public int getHeight() {
        return height;
    }
}
