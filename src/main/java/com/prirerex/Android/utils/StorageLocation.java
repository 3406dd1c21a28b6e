/*
 * Describes one storage volume by its directory and a volume id. The file constructor injects
 * dependencies and creates the directory. A directory other than the app's external files dir gets
 * a UUID read from or written to .volumeid plus a .nomedia file, while that dir gets the fixed id
 * "internal". The id-and-size constructor touches no disk and leaves the file null. Equality and
 * hashing use file and volume id.
 */
package com.prirerex.Android.utils;

import com.prirerex.Android.MainApplication;
import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.google.common.base.Charsets;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import javax.inject.Inject;

public class StorageLocation {

    @Inject
    StorageUtils _storageUtils;

    @Inject
    FileUtils _fileUtils;

    private final File _file;

    private String _volumeId = null;
    private final boolean _isInternal;
    private Long _totalBytes = null;

    /**
     * With _file null, getFreeBytes returns 0 and canWrite passes null on to FileUtils.
     */
    StorageLocation(String volumeId, long totalBytes) {
        MainApplication.getApplication().getApplicationGraph().inject(this);

        _volumeId = volumeId;
        _totalBytes = totalBytes;
        _isInternal = false;
        _file = null;
    }

    StorageLocation(File file) throws IOException {
        MainApplication.getApplication().getApplicationGraph().inject(this);

        if (file == null) {
            throw new NullPointerException("file must not be null");
        }

        _file = file;
        // Only an exact match with getExternalFilesDir(null) counts as internal; any other path,
        // even a subdirectory of it, is treated as a separate volume.
        _isInternal = _file.equals(MainApplication.getAppContext().getExternalFilesDir(null));

        //Ensure the directory exists
        _fileUtils.ensureDirExists(_file, FileUtils.DirectoryLocation.DATA);

        //Non-internal locations get a .volumeid and a .nomedia file (if they don't already exist)
        if (_isInternal == false) {
            File volumeIdFile = _fileUtils.createFile(_file, ".volumeid");
            boolean fileOk = volumeIdFile.exists();
            if (fileOk) {
                //Volumeid file exists, read it
                try {
                    String firstline = _fileUtils.readFirstLine(volumeIdFile, Charsets.UTF_8);
                    // A null first line marks the id file unusable, so a new id is generated and
                    // written below.
                    if (firstline == null) {
                        fileOk = false;
                    } else {
                        _volumeId = firstline;
                    }
                } catch (IOException ex) {
                    DpsLog.e(DpsLogCategory.UTILS, "Can't read volume id file");
                    fileOk = false;
                }
            }
            // Reached when .volumeid is missing, empty or unreadable; a write failure is rethrown
            // so the location is rejected rather than left without an id.
            if (fileOk == false) {
                //Must create the file/volume id
                String id = UUID.randomUUID().toString();
                try {
                    _fileUtils.write(id.getBytes(Charsets.UTF_8), volumeIdFile);
                    _volumeId = id;
                } catch (IOException ex) {
                    DpsLog.e(DpsLogCategory.UTILS, "Can't write .volumeid file");
                    //Can't write to this location
                    throw ex;
                }
            }

            File noMediaFile = _fileUtils.createFile(_file, ".nomedia");
            //No need to write anything inside the file.
            if (noMediaFile.exists() == false) {
                try {
                    _fileUtils.touch(noMediaFile);
                } catch (IOException ex) {
                    DpsLog.e(DpsLogCategory.UTILS, "Can't write .nomedia file");
                    //Can't write to this location
                    throw ex;
                }
            }
        } else {
            _volumeId = "internal";
        }
    }

    public boolean canWrite() {
        boolean canwrite = _fileUtils.canWriteCompat(_file);
        return canwrite;
    }

    public String getVolumeId() {
        return _volumeId;
    }

    public long getTotalBytes() {
        // Only file-based locations start with null here, so the directory's total space is read
        // once and cached; the volume-id constructor's value is returned as given.
        if (_totalBytes == null) {
            _totalBytes = (_file == null) ? 0 : _file.getTotalSpace();
        }
        return _totalBytes;
    }

    public long getFreeBytes() {
        // Not cached, because usable space changes as files are written.
        return _file == null ? 0L : _file.getUsableSpace();
    }

    public boolean isInternal() {
        return _isInternal;
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so the same directory with a different volume id
        // hashes and compares as a different location.
        return Objects.hashCode(_file, _volumeId);
    }

    @Override
    public boolean equals(Object obj) {
        boolean equals = false;
        if (obj instanceof StorageLocation) {
            StorageLocation other = (StorageLocation) obj;
            equals = Objects.equal(this._file, other._file) &&
                    Objects.equal(this._volumeId, other._volumeId);
        }
        return equals;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("file", _file)
                .add("volumedId", _volumeId)
                .toString();
    }
}
