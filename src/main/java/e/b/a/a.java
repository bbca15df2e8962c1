package e.b.a;

/** An image asset of a composition: id, file name, folder and size. */
public class a {
    final String id;
    final String fileName;
    final String dirName;
    final int width;
    final int height;

    a(String id, String fileName, String dirName, int width, int height) {
        this.id = id;
        this.fileName = fileName;
        this.dirName = dirName == null ? "" : dirName;
        this.width = width;
        this.height = height;
    }

    public String a() {
        return dirName;
    }

    public int b() {
        return width;
    }

    public String c() {
        return fileName;
    }

    public String d() {
        return id;
    }

    public int e() {
        return height;
    }
}
