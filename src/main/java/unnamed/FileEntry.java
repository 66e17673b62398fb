/*
 * Plain holder pairing an upload stream with the name sent for it; the stream is package-visible
 * and is not closed here.
 */
package unnamed;

import java.io.InputStream;

/**
 * One file part of a multipart form: the open stream and the file name sent with it.
 */
public class FileEntry {

    InputStream inputStream;
    private String fileName;

    public FileEntry(InputStream inputStream, String fileName) {
        this.inputStream = inputStream;
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }
}
