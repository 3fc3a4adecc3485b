package streamutil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream and file helpers for the copy code. copy reads to the end of the input and leaves both
 * streams open for the caller to close.
 */
public class StreamCopier {
    private static final int BUFFER_SIZE = 8192;

    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        out.flush();
    }

    /** Deletes the file at the path; false when it was not there or could not be removed. */
    public static boolean deleteFile(String path) {
        return path != null && new File(path).delete();
    }
}
