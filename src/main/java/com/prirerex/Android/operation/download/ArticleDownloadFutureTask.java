/*
 * FutureTask that carries an ArticleDownloadRequest. Running it resumes the request's operation,
 * waits for completion, and yields that same operation. clone builds a fresh task for the same
 * request, because a FutureTask runs only once.
 */
package com.prirerex.Android.operation.download;

import com.prirerex.Android.operation.Operation;
import com.prirerex.Android.operation.OperationProgress;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public class ArticleDownloadFutureTask extends FutureTask<Operation<OperationProgress>> implements Cloneable {
   public final ArticleDownloadRequest request;

   private ArticleDownloadFutureTask(final ArticleDownloadRequest request, Callable<Operation<OperationProgress>> callable) {
      super(callable);
      this.request = request;
   }

   @Override
   public String toString() {
      // Example output: "[article:a1, articleIndex:3.2, type:ARTICLE]", where 3 is the element's
      // chunk id and 2 is the viewable index.
      return "[article:" + request.article.getId()
            + ", articleIndex:" + request.collectionElement.getChunkId() + "." + request.viewableIndex
            + ", type:" + request.type + "]";
   }

   public static ArticleDownloadFutureTask create(final ArticleDownloadRequest request) {
      Callable<Operation<OperationProgress>> callable = new Callable<Operation<OperationProgress>>() {
         @Override
         public Operation<OperationProgress> call() throws Exception {
            try {
               request.operation.resume();
               // The wait happens only after resume, so the task blocks its executing thread for
               // the whole download.
               request.operation.waitForCompletion();
            } catch (InterruptedException e) {
               // Interruption is not rethrown; the task is considered finished either way
            }
            // The operation is returned even after interruption, so callers must check its state
            // rather than assume completion.
            return request.operation;
         }
      };

      return new ArticleDownloadFutureTask(request, callable);
   }

   @Override
   public ArticleDownloadFutureTask clone() {
      // The new task shares the same request and operation object, so running it resumes and waits
      // on that operation again.
      return create(request);
   }

   public static enum DownloadTaskType {
      ARTICLE;
   }
}
