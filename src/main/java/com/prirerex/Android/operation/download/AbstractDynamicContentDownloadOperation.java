/*
 * Base class for operations that download the files of one dynamic content item, such as an
 * article, listed in its manifest. The constructor passes the item's temp root and root
 * directories to the superclass. It keeps the manifest's resource map to decide which hrefs may be
 * downloaded and to size the maximum progress. It also resolves the manifest delivery URL once, so
 * that subclasses can start each file download from just a resource or a relative href and
 * checksum through the prepareAndStartDownload overloads.
 */
package com.prirerex.Android.operation.download;

import com.prirerex.Android.configuration.SettingsService;
import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.downloadmanager.DpsDownloadManager;
import com.prirerex.Android.downloadmanager.DpsDownloadTask;
import com.prirerex.Android.model.Article;
import com.prirerex.Android.model.Collection;
import com.prirerex.Android.model.DynamicContent;
import com.prirerex.Android.model.Purgeable;
import com.prirerex.Android.model.vo.DynamicContentManifestDescriptor;
import com.prirerex.Android.model.vo.Resource;
import com.prirerex.Android.operation.FileListDownloadOperation;
import com.prirerex.Android.operation.FileListDownloadProgress;
import com.prirerex.Android.operation.OperationProgress;
import com.prirerex.Android.utils.concurrent.BackgroundExecutor;
import com.prirerex.Android.utils.concurrent.ThreadUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class AbstractDynamicContentDownloadOperation extends FileListDownloadOperation {
   protected final DynamicContent _dynamicContent;
   protected final String _dynamicContentId;
   protected final String _dynamicContentClass;
   protected final Collection _parentCollection;
   /**
    * Manifest resources keyed by relative href; null when the item has no manifest, in which case
    * shouldDownload accepts every href.
    */
   protected final Map<String, Resource> _validResources;
   /**
    * Built once from the manifest href through the settings service; every download request pairs
    * this base URL with a relative href.
    */
   private final String _manifestDownloadUrl;
   /**
    * Legacy folio-format articles get no progress object from getOperationProgress.
    */
   private final boolean _isLegacyArticle;

   public AbstractDynamicContentDownloadOperation(DynamicContent dynamicContent,
                                                  Collection parentCollection,
                                                  DownloadTaskProgressListener taskListener,
                                                  DpsDownloadManager downloadManager,
                                                  ThreadUtils threadUtils,
                                                  BackgroundExecutor decoupledExecutor,
                                                  SettingsService settingsService,
                                                  boolean isStateChangingOperation) throws IOException {
      super(isStateChangingOperation,
            dynamicContent.getTempRoot(),
            dynamicContent.getRoot(),
            taskListener,
            downloadManager,
            threadUtils,
            decoupledExecutor,
            settingsService);

      _dynamicContent = dynamicContent;
      _dynamicContentId = _dynamicContent.getId();
      // Runtime simple class name, so a subclass instance reports its own class rather than
      // DynamicContent.
      _dynamicContentClass = _dynamicContent.getClass().getSimpleName();
      _parentCollection = parentCollection;

      DynamicContentManifestDescriptor manifestDescriptor = _dynamicContent.getManifest();
      // A missing manifest leaves the map null rather than empty, which switches shouldDownload to
      // accept everything.
      _validResources = manifestDescriptor == null ? null : manifestDescriptor.resources;

      _manifestDownloadUrl = _settingsService.createDeliveryUrl(_dynamicContent.getManifestHref());
      // The instanceof test guards the cast; content that is not an Article is never treated as
      // legacy.
      _isLegacyArticle = dynamicContent instanceof Article && ((Article) _dynamicContent).isLegacyFolioFormat();
   }

   @Override
   protected Purgeable getPurgeable() {
      return _dynamicContent;
   }

   @Override
   protected boolean shouldDownload(String relativeHref) {
      // Example: a manifest listing only "index.html" rejects "img/a.png", while with no manifest
      // both are downloaded.
      return _validResources == null || _validResources.containsKey(relativeHref);
   }

   @Override
   public String getThreadDescription() {
      return _dynamicContent.getId();
   }

   @Override
   protected OperationProgress getOperationProgress(HashMap<File, DpsDownloadTask> downloadTasks) {
      // Null here means no maximum progress is reported for legacy articles.
      if (_isLegacyArticle) {
         return null;
      } else {
         // Sums the manifest lengths of the files being downloaded. Each task is mapped back to
         // its relative href; tasks with no recorded href are skipped, and hrefs absent from the
         // manifest are logged and add nothing. Example: tasks for resources of 1000 and 2500
         // bytes give a maximum of 3500.
         int maxProgress = 0;

         Iterator<DpsDownloadTask> iterator = downloadTasks.values().iterator();
         while (iterator.hasNext()) {
            DpsDownloadTask downloadTask = iterator.next();
            String relativeHref = _taskToSourceMap.get(downloadTask);
            if (relativeHref != null) {
               Resource resource = _validResources.get(relativeHref);
               if (resource != null) {
                  maxProgress += resource.length;
               } else {
                  DpsLog.w(DpsLogCategory.CONTENT_DOWNLOAD,
                           "Failed to find a matching resource in the manifest resource list. This resource will not contribute to maximum download progress. %s",
                           relativeHref);
               }
            }
         }

         return new FileListDownloadProgress(maxProgress);
      }
   }

   /**
    * A null resource yields a null task instead of a download; otherwise its href and md5 go to
    * the href overload.
    */
   protected final DpsDownloadTask prepareAndStartDownload(Resource resource, boolean enableDpsAuthentication, boolean useProgressHandlerOverride) throws IOException {
      return resource == null ? null : prepareAndStartDownload(resource.href, resource.md5, enableDpsAuthentication, useProgressHandlerOverride);
   }

   /**
    * A null href yields null; otherwise the manifest URL, this content item and its parent
    * collection are added and passed to the superclass overload.
    */
   protected final DpsDownloadTask prepareAndStartDownload(String relativeHref, String md5, boolean enableDpsAuthentication, boolean useProgressHandlerOverride) throws IOException {
      return relativeHref == null ? null : prepareAndStartDownload(_manifestDownloadUrl,
                                                                   relativeHref,
                                                                   md5,
                                                                   enableDpsAuthentication,
                                                                   _dynamicContent,
                                                                   _parentCollection,
                                                                   useProgressHandlerOverride);
   }
}
