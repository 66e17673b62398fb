/*
 * Static helpers over java.io.File. Deletion and size both walk directory trees recursively, and
 * treat anything whose listFiles returns null as a plain file. Moves try a rename first and fall
 * back to copy-and-delete. Text is read and written as UTF-8, with writes going through a
 * temporary sibling file. Failures come back as return values (false, null or 0) rather than
 * exceptions, except from copyFile, which throws.
 */
package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;

/**
 * File helpers of the caches, downloads and media copies. Paths are plain file paths.
 */
public class FileUtils {

    /**
     * Deletes a file or a directory tree; a null or missing path is ignored.
     */
    public static void deleteFileSafely(String path) {
        if (path != null) {
            deletePath(path);
        }
    }

    /**
     * Deletes a file or a directory tree and returns the bytes freed.
     */
    public static long deletePath(String path) {
        return delete(new File(path));
    }

    /**
     * Recurses depth-first so children are gone before their directory, whose own delete fails
     * while it is non-empty. A file that can't be deleted adds 0. A directory that can't be
     * deleted also drops the bytes of the children it did delete. Example: a directory holding
     * files of 100 and 50 bytes, all deleted, gives 150; the directory's own length is never
     * added.
     */
    private static long delete(File file) {
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += delete(child);
            }
        } else {
            size = file.length();
        }
        return file.delete() ? size : 0;
    }

    /**
     * Sums file lengths over the tree, never a directory's own length. A missing path gives
     * File.length's 0.
     */
    public static long getPathSize(String path) {
        File file = new File(path);
        File[] children = file.listFiles();
        if (children == null) {
            return file.length();
        }
        long size = 0;
        for (File child : children) {
            size += getPathSize(child.getPath());
        }
        return size;
    }

    /**
     * Moves a file, making the target's directory; across file systems it copies and deletes.
     */
    public static boolean moveFile(String src, String dst) {
        File from = new File(src);
        File to = new File(dst);
        if (!from.exists()) {
            return false;
        }
        // The destination's directories are made first because neither the rename nor the copy
        // creates them.
        to.getParentFile().mkdirs();
        if (from.renameTo(to)) {
            return true;
        }
        // Rename fails, for example, across mount points. The source is deleted only after the
        // copy has completed, and a failed copy removes the partial target.
        try {
            copyFile(from, to);
            return from.delete();
        } catch (IOException e) {
            to.delete();
            return false;
        }
    }

    public static void copyFile(File src, File dst) throws IOException {
        InputStream in = new FileInputStream(src);
        try {
            OutputStream out = new FileOutputStream(dst);
            try {
                byte[] buf = new byte[8192];
                int n;
                // Streams in 8 KB chunks. An existing destination is overwritten, not appended to.
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /**
     * The files of a directory, least recently modified first; null when it is no directory.
     */
    public static File[] listSortedFiles(String dir) {
        File[] files = new File(dir).listFiles();
        if (files != null) {
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    return Long.compare(a.lastModified(), b.lastModified());
                }
            });
        }
        return files;
    }

    /**
     * The text of a file, null when it can't be read.
     */
    public static String readFile(File file) {
        try {
            InputStream in = new FileInputStream(file);
            try {
                // The buffer is sized from the length taken before reading, so bytes appended
                // later are not read. A short read keeps only the off bytes that arrived.
                byte[] data = new byte[(int) file.length()];
                int off = 0;
                int n;
                while (off < data.length && (n = in.read(data, off, data.length - off)) > 0) {
                    off += n;
                }
                return new String(data, 0, off, "UTF-8");
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        }
    }

    public static String readFileByPath(String path) {
        return readFile(new File(path));
    }

    /**
     * Writes a temporary file next to the target and renames it over the target, so readers see
     * the old or the new text, never a part.
     */
    public static boolean writeFileAtomically(String path, String content) {
        // On an IOException the temporary file is removed and the target keeps its old text.
        // Otherwise the result is whether the rename succeeded.
        File tmp = new File(path + ".tmp");
        try {
            OutputStream out = new FileOutputStream(tmp);
            try {
                out.write(content.getBytes("UTF-8"));
            } finally {
                out.close();
            }
            return tmp.renameTo(new File(path));
        } catch (IOException e) {
            tmp.delete();
            return false;
        }
    }

    /**
     * null when the file can't be opened.
     */
    public static FileOutputStream createOutputStream(String path) {
        try {
            return new FileOutputStream(path);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * With append true the stream writes after the existing content; with false it truncates the
     * file. Returns null when the file can't be opened, and the caller must close the stream.
     */
    public static OutputStream openOutputStream(String path, boolean append) {
        try {
            return new FileOutputStream(path, append);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * The last part of a path or URL: "/a/b/clip.mp4" gives "clip.mp4".
     */
    public static String getFileName(String path) {
        // With no '/', lastIndexOf gives -1, so the whole string is returned.
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * The extension without the dot: "clip.mp4" gives "mp4", "" when there is none.
     */
    public static String getFileExtension(String path) {
        String name = getFileName(path);
        int dot = name.lastIndexOf('.');
        // Only the last segment is searched, so "/a.b/clip" gives "" and ".hidden" gives "hidden".
        return dot < 0 ? "" : name.substring(dot + 1);
    }

    public static boolean isSdCardMounted() {
        return DataDirectory.isExternalMounted();
    }

    public static boolean isSdCardFull() {
        return DiskCache.isExternalLowSpace();
    }
}
