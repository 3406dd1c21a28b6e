/*
 * Holds the data for one article download: the task type, the collection element, the article, the
 * operation that performs it, and the viewable index. ArticleDownloadFutureTask reads these fields
 * when it runs and when it describes itself.
 */
package com.prirerex.Android.operation.download;

import com.prirerex.Android.model.Article;
import com.prirerex.Android.model.joins.CollectionElement;
import com.prirerex.Android.operation.Operation;
import com.prirerex.Android.operation.OperationProgress;
import com.prirerex.Android.signal.Signal;

class ArticleDownloadRequest {
   public final ArticleDownloadFutureTask.DownloadTaskType type;
   public final CollectionElement collectionElement;
   public final Article article;
   public final Operation<OperationProgress> operation;
   /**
    * Volatile because it is the one public field that can change, so a new value written on one
    * thread is visible on others without locking.
    */
   public volatile int viewableIndex;
   private Signal.Handler<Operation<OperationProgress>> stateChangedHandler;

   public ArticleDownloadRequest(ArticleDownloadFutureTask.DownloadTaskType type,
                                 CollectionElement collectionElement,
                                 Article article,
                                 int viewableIndex,
                                 Operation<OperationProgress> operation) {
      this.type = type;
      this.collectionElement = collectionElement;
      this.article = article;
      this.viewableIndex = viewableIndex;
      this.operation = operation;
   }

   /**
    * Allowed once: a second call fails even when it would pass the same handler. A first call with
    * null leaves the field null, so a later call still succeeds.
    */
   public void setStateChangedHandler(Signal.Handler<Operation<OperationProgress>> stateChangedHandler) {
      if (this.stateChangedHandler != null) {
         throw new IllegalStateException("Only set the state changed handler once");
      }
      this.stateChangedHandler = stateChangedHandler;
   }
}
