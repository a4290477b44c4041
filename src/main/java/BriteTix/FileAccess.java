package BriteTix;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;

/** Reads the local files a procedure sends. */
public class FileAccess {
    /** Mode 2 reads the file's bytes as binary text (one char per byte); any other mode reads its UTF-8 text. */
    public static String read(Connection connection, String path, int mode) throws DataException {
        try {
            byte[] data = Files.readAllBytes(Path.of(path));
            return new String(data, mode == 2 ? StandardCharsets.ISO_8859_1 : StandardCharsets.UTF_8);
        } catch (IOException | InvalidPathException e) {
            throw ErrorFactory.create(0, ErrorCategory.STMT, "The file {0} cannot be read: {1}", path,
                e instanceof NoSuchFileException ? "there is no such file" : StringUtil.messageOf(e));
        }
    }
}
