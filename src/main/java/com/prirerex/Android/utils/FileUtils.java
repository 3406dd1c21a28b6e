/*
 * Wraps file-system work in instance methods so it can be injected: existence checks, recursive
 * delete and sizing, copy, move, directory creation and path helpers. Deletion goes through
 * deleteFile, which renames before deleting, and recursiveDelete sums the bytes that each
 * successful delete frees. Directory creation is serialized per DirectoryLocation through that
 * enum's lock objects. copyMatchingResourcesBetweenPurgeables combines createFile, existence
 * checks and copy to reuse files from one stored version in another.
 */
package com.prirerex.Android.utils;

import android.os.Environment;
import android.os.StatFs;
import android.support.v4.os.EnvironmentCompat;
import android.util.Pair;

import com.prirerex.Android.MainApplication;
import com.prirerex.Android.R;
import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.model.Purgeable;
import com.prirerex.Android.model.vo.Resource;
import com.google.common.io.Files;
import com.google.common.net.UrlEscapers;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.text.Normalizer;
import java.text.Normalizer.Form;
import java.util.Collection;
import java.util.HashMap;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class FileUtils {

    /**
     * normalizeUnicodeInFilePath tries these in this order, so a decomposed spelling wins over a
     * composed one when both exist.
     */
    private static final Form[] UNICODE_NORMALIZATION_FORMS = {
            // Canonical decomposition.
            Form.NFD,

            // Canonical decomposition followed by canonical composition.
            Form.NFC
    };

    /**
     * Index n names the unit for 1024 to the power n, as chosen in getReadableFileSize; the
     * strings are read from app resources once, when the class is initialized.
     */
    private static final String[] FILE_SIZE_UNITS = {
            MainApplication.getResourceString(R.string.units_bytes),
            MainApplication.getResourceString(R.string.units_kilobytes),
            MainApplication.getResourceString(R.string.units_megabytes),
            MainApplication.getResourceString(R.string.units_gigabytes),
            MainApplication.getResourceString(R.string.units_terabytes)
    };

    @Inject
    public FileUtils() { }


    /**
     * Without a filter, deletes the whole tree including its directories. With a filter, deletes
     * only accepted regular files and leaves every directory in place. Returns the bytes of
     * deleted files, e.g. files of 100 and 400 bytes where the second delete fails yield 100. A
     * null file throws NullPointerException.
     */
    public long recursiveDelete(File file, FileFilter filter) {
        if (file == null) {
            throw new NullPointerException();
        }

        long freedSpace = 0;
        try {
            if (file.isDirectory()) {
                File[] children = file.listFiles();
                if (children != null) {
                    for (File child : children) {
                        // isInterrupted does not clear the flag, so after a nested call stops
                        // early, each enclosing level also stops at its next child and returns its
                        // partial total.
                        if (Thread.currentThread().isInterrupted()) {
                            throw new InterruptedException("recursiveDelete is interrupted");
                        }

                        freedSpace += recursiveDelete(child, filter);
                    }
                }

                if (filter == null) {
                    // Runs after the children because a directory can only be deleted once it is
                    // empty; its result is ignored and the directory adds nothing to the total.
                    deleteFile(file);
                }
            } else {
                if (filter == null || filter.accept(file)) {
                    // The length is read before deleting, since a deleted file reports 0, and is
                    // taken back off if the delete fails.
                    long length = file.length();
                    freedSpace += length;
                    if (! deleteFile(file)) {
                        freedSpace -= length;
                    }
                }
            }
        } catch (InterruptedException e) {
            // Stop deleting and report what was freed so far.
        }

        return freedSpace;
    }

    public boolean deleteFile(File file) {
        boolean deleted = false;

        if (file != null) {
            // Instead of deleting the file directly, rename it and then delete it.
            String t = file.getAbsolutePath() + System.currentTimeMillis();
            File to = new File(t);
            // The temporary name is the absolute path with the current millisecond count appended;
            // if the rename fails, nothing is deleted and false is returned.
            if (file.renameTo(to)) {
                deleted = to.delete();
            }
        }

        return deleted;
    }

    public File createFile(String path) {
        return new File(path);
    }

    public File createFile(File parent, String path) {
        return new File(parent,path);
    }

    public File appendPathToFile(File root, String path) {
        return createFile(root.getAbsolutePath() + File.separatorChar + path);
    }

    public boolean pathExists(String path) {
        return new File(path).exists();
    }

    public boolean fileExists(File file) {
        return file.exists();
    }

    /**
     * Returns the first normalized spelling that exists on disk, else the input unchanged; a form
     * the path already satisfies is skipped because normalizing would not change it.
     */
    public String normalizeUnicodeInFilePath(String filePath) {
        String newFilePath = filePath;

        boolean buildExists = pathExists(filePath);
        if (! buildExists) {
            for (Form form : UNICODE_NORMALIZATION_FORMS) {
                if (! Normalizer.isNormalized(filePath, form)) {
                    newFilePath = Normalizer.normalize(filePath, form);
                    if (pathExists(newFilePath)) {
                        return newFilePath;
                    }
                }
            }
        }

        return filePath;
    }

    /**
     * Sums file lengths recursively; a missing directory, or one whose listing fails, counts as 0,
     * and directory entries themselves add nothing.
     */
    public long getDirectorySize(File dirToSize) {
        long dirSize = 0;
        if (dirToSize.exists()) {
            File[] filesInDir = dirToSize.listFiles();
            if (filesInDir != null) {
                for (int i = 0; i < filesInDir.length; ++i) {
                    // Add the file's size to the directory size.
                    if (filesInDir[i].isDirectory()) {
                        dirSize += getDirectorySize(filesInDir[i]);
                    } else {
                        dirSize += filesInDir[i].length();
                    }
                }
            }
        }
        return dirSize;
    }

    public Pair<String, String> getReadableFileSize(long size) {
        Pair<String, String> sizeValues;

        if (size <= 0) {
            // 0 bytes
            sizeValues = new Pair<>("0", "");
        }
        else {
            // Takes the truncated base-1024 logarithm. For example, 1536 gives 3.19 / 3.01 = 1.06,
            // so index 1, and 1536 / 1024 prints as "1.5" with the kilobytes unit. 1023 stays at
            // index 0 and prints as "1,023" bytes. Zero and negative sizes never reach this line.
            int unitIndex = (int)(Math.log10(size) / Math.log10(1024));
            DecimalFormat format = new DecimalFormat("#,##0.#");

            sizeValues = new Pair<>(format.format(size / Math.pow(1024, unitIndex)), FILE_SIZE_UNITS[unitIndex]);
        }

        return sizeValues;
    }

    /**
     * Mounted storage counts as writable without checking the file; in an unknown state the file's
     * own canWrite decides; a null file or any other state gives false.
     */
    public boolean canWriteCompat(File file) {
        if (file != null) {
            final String state = EnvironmentCompat.getStorageState(file);
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                // Read/write is supported on external storage.
                return true;
            } else if (Environment.MEDIA_UNKNOWN.equals(state) && file.canWrite()) {
                // Storage state is unknown, so rely on the file's own write permission.
                return true;
            }
        }

        return false;
    }

    /**
     * A null base makes the first part a relative path, e.g. (null, "a", "b") gives a/b; with no
     * parts the base is returned as is.
     */
    public File buildPath(File baseFile, String... pathParts) {
        File built = baseFile;

        for (String part : pathParts) {
            if (built == null) {
                built = new File(part);
            } else {
                built = new File(built, part);
            }
        }

        return built;
    }

    /**
     * Forces a directory to exist.
     * @param directory The directory that will be checked and created if needed.
     * @param directoryLocation The critical section to get a lock on is based on the type of directory.
     * @return the directory if it exists or was created, otherwise null.
     * */
    public File ensureDirExists(final File directory, DirectoryLocation directoryLocation) {
        // The lock is per location, so calls for different locations can run at once, while two
        // calls for the same one cannot interleave their mkdirs.
        synchronized (directoryLocation.directoryLock) {
            if (!directory.exists()) {
                // mkdirs can return false when the directory appeared in the meantime, so
                // existence is checked again before this counts as a failure.
                if (!directory.mkdirs() && !directory.exists()) {
                    DpsLog.v(DpsLogCategory.UTILS, "Failed to ensure existence of directory: %s", directory);
                    return null;
                }
            }
            return directory;
        }
    }

    public String readFirstLine(File file, Charset charset) throws IOException {
        return Files.readFirstLine(file, charset);
    }

    public void write(byte[] from, File to) throws IOException {
        Files.write(from, to);
    }

    public void touch(File file) throws IOException {
        Files.touch(file);
    }

    /**
     * Returns the amount of free space on root of External storage.
     *
     * @return free space, in bytes.
     */
    public long getAvailableSpaceOnSdCard() {
        File path = Environment.getExternalStorageDirectory();
        StatFs stat = new StatFs(path.getPath());
        return stat.getAvailableBytes();
    }

    /**
     * Opening the destination truncates any existing file; both channels are closed in finally,
     * even when the transfer throws.
     */
    public void copy(File sourceFile, File destFile) throws IOException {
        FileChannel source = null;
        FileChannel destination = null;

        try {
            source = new FileInputStream(sourceFile).getChannel();
            destination = new FileOutputStream(destFile).getChannel();
            source.transferTo(0, source.size(), destination);
        } finally {
            if (source != null) {
                source.close();
            }

            if (destination != null) {
                destination.close();
            }
        }
    }

    /**
     * Looks up sourceResources by each destination resource's md5. A missing destination file is
     * copied from the source when that file exists and its length equals both the source and
     * destination records. Paths are the root path plus the href after the trim index, with no
     * separator added, e.g. root "/r" and href "v1/x.png" trimmed at 2 give "/r/x.png". Returns
     * true once at least one copy was started.
     */
    public boolean copyMatchingResourcesBetweenPurgeables(Purgeable sourcePurgeable, HashMap<String, Resource> sourceResources, int srcTruncIndex,
                                                        Purgeable destinationPurgeable, Collection<Resource> destinationResources, int destTruncIndex) throws IOException {
        boolean foundMatching = false;
        DpsLog.v(DpsLogCategory.DOWNLOAD,
                "Copying files between two versions of a purgeable. Source purgeable %s has %d files and %d trim. Destination purgeable is %s and has %d files to compare and %d trim.",
                sourcePurgeable.getLocalStorageId(), sourceResources.size(), srcTruncIndex,
                destinationPurgeable.getLocalStorageId(), destinationResources.size(), destTruncIndex);
        String sourcePrefix = sourcePurgeable.getRoot().getAbsolutePath();
        String destPrefix = destinationPurgeable.getRoot().getAbsolutePath();

        for (Resource r : destinationResources) {
            String destPath = r.href.substring(destTruncIndex);
            File file = createFile(destPrefix + destPath);
            if (!file.exists()) {
                // Look up a source resource with the same hash to copy in place of the missing file.
                String searchHash = r.md5;
                Resource foundResource = sourceResources.get(searchHash);
                if (foundResource != null) {
                    String fileToCopyPath = foundResource.href.substring(srcTruncIndex);
                    File toCopy = createFile(sourcePrefix + fileToCopyPath);

                    // Check if the two files' lengths match. If so, we copy.
                    if (toCopy.exists() && toCopy.length() == foundResource.length) {
                        if (foundResource.length == r.length) {
                            foundMatching = true;
                            DpsLog.v(DpsLogCategory.ENTITY_DOWNLOAD, "Copying matching resource \"%s\" from \"%s\" to \"%s\".", r.href, toCopy, file);

                            // Ensure that the folder(s) being copied to exist.
                            File parent = file.getParentFile();
                            parent.mkdirs();
                            copy(toCopy, file);
                        }
                    }
                }
            }
        }

        return foundMatching;
    }

    public void moveFile(File source, File destination) throws IOException {
        Files.move(source, destination);
    }

    public OutputStream createFileOutputStream(File file) throws FileNotFoundException {
        // Opens in append mode, so existing content is kept and writes go to the end.
        return new BufferedOutputStream(new FileOutputStream(file, true));
    }

    public String getEscapedPath(String path) {
        // Guava's fragment escaper keeps slashes and turns a space into "%20"; handleUri compares
        // the result with its input to see whether anything changed.
        return UrlEscapers.urlFragmentEscaper().escape(path);
    }

    /**
     * Each constant owns its own lock object, giving ensureDirExists one critical section per
     * location.
     */
    public enum DirectoryLocation {
        CACHE,
        FINAL,
        DATA;

        public final Object directoryLock;

        private DirectoryLocation() {
            directoryLock = new Object();
        }
    }

}
