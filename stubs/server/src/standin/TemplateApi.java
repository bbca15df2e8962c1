/*
 * Stand-in for the template server's files: a template zip (config.json and its media, as
 * TemplateInfo reads them) is packed on request from its folder under data/template/zips/<name>/,
 * and served at files/template/templateApiImage/<name>.zip, the address the template lists give.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class TemplateApi {
    private TemplateApi() {
    }

    static void register(StandInServer server) {
        File[] templates = new File(StandInServer.dataDir(), "template/zips").listFiles(File::isDirectory);
        for (File dir : templates == null ? new File[0] : templates) {
            server.on("files/template/templateApiImage/" + dir.getName() + ".zip", (params, body) ->
                    new StandInServer.Response(200, "application/zip", zip(dir)));
        }
    }

    static byte[] zip(File dir) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            add(zip, dir, "");
        }
        return out.toByteArray();
    }

    private static void add(ZipOutputStream zip, File dir, String prefix) throws IOException {
        File[] files = dir.listFiles();
        for (File f : files == null ? new File[0] : files) {
            if (f.isDirectory()) {
                add(zip, f, prefix + f.getName() + "/");
            } else {
                zip.putNextEntry(new ZipEntry(prefix + f.getName()));
                zip.write(Files.readAllBytes(f.toPath()));
                zip.closeEntry();
            }
        }
    }
}
