package com.ti.education.utils.files;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

/**
 * File helpers: folder sizes, copying a folder tree with progress, temporary files.
 */
public final class FileUtilsGen {

    /**
     * Each read of up to 64 KiB is followed by a progress update and an interrupt check.
     */
    private static final int BUFFER_SIZE = 64 * 1024;

    /**
     * @param folder folder or file
     * @return number of bytes of the files under the folder, 0 when it does not exist
     */
    public static long getfolderSize(final File folder) {
        // A file counts its own length, which also ends the recursion.
        if (folder.isFile()) {
            return folder.length();
        }
        long size = 0;
        // listFiles gives null for a missing path or one that cannot be listed, which then counts
        // as 0.
        final File[] children = folder.listFiles();
        if (children != null) {
            for (final File child : children) {
                size += getfolderSize(child);
            }
        }
        return size;
    }

    /**
     * Copies the folder tree src to dest, reporting the share of bytes copied on progress. An interrupt of the copying
     * thread stops the copy.
     *
     * @param src folder (or file) to copy
     * @param dest where the copy of src goes
     * @param progress updated while copying, 100 at the end
     * @throws IOException when src does not exist or a file cannot be copied; InterruptedIOException when interrupted
     */
    public static void copyFiles(final File src, final File dest, final CopyProgress progress) throws IOException {
        if (!src.exists()) {
            throw new FileNotFoundException(src.getPath());
        }
        final long total = getfolderSize(src);
        long copied = 0;
        final byte[] buffer = new byte[BUFFER_SIZE];
        final Path srcPath = src.toPath();

        // Files.walk lists a folder before its contents, so each target folder exists before its
        // files are written. Closing the stream releases the walk's directory handles.
        try (Stream<Path> paths = Files.walk(srcPath)) {
            for (final Path path : (Iterable<Path>) paths::iterator) {
                // Relativizing against srcPath maps the root itself to dest, so dest becomes the
                // copy of src, not a folder inside it.
                final Path target = dest.toPath().resolve(srcPath.relativize(path));
                if (Files.isDirectory(path)) {
                    Files.createDirectories(target);
                    continue;
                }
                // newOutputStream creates or truncates the target, so an existing file is
                // overwritten.
                try (InputStream in = Files.newInputStream(path); OutputStream out = Files.newOutputStream(target)) {
                    int bytes;
                    while ((bytes = in.read(buffer)) > 0) {
                        out.write(buffer, 0, bytes);
                        copied += bytes;
                        // This is the share of all bytes, not of this file: 32768 of 200003 bytes
                        // gives 16. The long product keeps copied * 100 from overflowing int.
                        progress.setProgress((int) (copied * 100 / total));
                        // Checked after every write, so an interrupt stops the copy within one
                        // buffer. Both streams are closed on the way out.
                        if (Thread.currentThread().isInterrupted()) {
                            throw new InterruptedIOException("Copy interrupted at " + path);
                        }
                    }
                }
            }
        }
        // Set explicitly, so a tree of empty files still ends at 100.
        progress.setProgress(100);
    }

    /**
     * Creates an empty temporary file that is deleted when the program ends.
     *
     * @param prefix start of the file name
     * @param suffix end of the file name
     * @return the new file
     * @throws IOException when the file cannot be created
     */
    public static File createTmpFile(final String prefix, final String suffix) throws IOException {
        final File file = File.createTempFile(prefix, suffix);
        // deleteOnExit acts only on a normal JVM shutdown.
        file.deleteOnExit();
        return file;
    }

    private FileUtilsGen() {
    }
}
