/*
 * Reads manifest.json from the shared resource's root, parses it and stores the descriptor on the
 * SharedResource, unless a descriptor is already present. All of this runs in doWork, with no
 * download and no progress reporting, and the operation can be neither cancelled nor paused. The
 * file path matches where SharedResourceJsonDownloadOperation saves the manifest.
 */
package com.prirerex.Android.operation.download;

import com.prirerex.Android.articlemodel.parser.ManifestJsonReader;
import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.model.SharedResource;
import com.prirerex.Android.model.vo.ManifestJsonDescriptor;
import com.prirerex.Android.operation.Operation;
import com.prirerex.Android.operation.OperationProgress;
import com.prirerex.Android.utils.FileUtils;
import com.prirerex.Android.utils.factories.StreamFactory;

import java.io.File;
import java.io.InputStream;

public class SharedResourceJsonParseOperation extends Operation<OperationProgress> {
    private final SharedResource _sharedResource;
    private final FileUtils _fileUtils;
    private final StreamFactory _streamFactory;
    private final ManifestJsonReader _manifestJsonReader;

    public SharedResourceJsonParseOperation(SharedResource sharedResource,
                                            FileUtils fileUtils,
                                            StreamFactory streamFactory,
                                            ManifestJsonReader manifestJsonReader
    ) {
        super(true);

        _isCancelable = false;
        _isPausable = false;

        _sharedResource = sharedResource;
        _fileUtils = fileUtils;
        _streamFactory = streamFactory;
        _manifestJsonReader = manifestJsonReader;
    }

    @Override
    public void doWork() throws Throwable {
        // If a descriptor already exists, doWork returns without touching the file, so running
        // this again costs nothing.
        if (_sharedResource.getManifestJson() == null) {

            String basePath = _sharedResource.getRoot().getAbsolutePath();
            DpsLog.d(DpsLogCategory.SHARED_RESOURCE, "Beginning manifest json parse for shared resource %s at path %s", _sharedResource.getId(), basePath);
            // The path is the root's absolute path plus the platform separator plus the fixed name
            // "manifest.json".
            File manifestJsonFile = _fileUtils.createFile(basePath + File.separatorChar + "manifest.json");
            InputStream isManifestJson = _streamFactory.createFileInputStream(manifestJsonFile);
            // Any exception from opening or reading the file propagates out of doWork before
            // setManifestJson runs, so the resource keeps a null descriptor.
            ManifestJsonDescriptor manifestJsonDescriptor = _manifestJsonReader.readManifestJson(isManifestJson);

            // This operation's key and the operation itself are passed along with the descriptor.
            _sharedResource.setManifestJson(
                    _key,
                    this, manifestJsonDescriptor
            );

            DpsLog.d(DpsLogCategory.SHARED_RESOURCE, "Completed manifest json parse for shared resource %s at path %s", _sharedResource.getId(), basePath);
        }

    }

    @Override
    public String getThreadDescription() {
        // Returns the shared resource id as the thread description.
        return _sharedResource.getId();
    }

}
