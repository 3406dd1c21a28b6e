/*
 * Answers JavaScript calls from a Cordova web view about the content it shows: the current
 * context, entities, child pages, images, entitlements, page location and saved (pinned) state.
 * execute matches the action string and either replies at once on the calling thread or hands a
 * Runnable to the injected BackgroundExecutor. That Runnable blocks on database lookups, refresh
 * operations or image downloads before it replies through the CallbackContext. Entities are found
 * through DatabaseUtils and EntityFactory, refreshed through UnversionedReference and operation
 * waits, and turned into JSON by entityToJSON and the recursive parse helper. Saving, archiving
 * and status go through PinManager, and saving keeps the callback open to stream progress.
 */
package com.prirerex.Android.extensibility.context;

import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.prirerex.Android.MainApplication;
import com.prirerex.Android.articlemodel.Overlay;
import com.prirerex.Android.collectionview.DynamicContentContext;
import com.prirerex.Android.collectionview.pinning.PinManager;
import com.prirerex.Android.collectionview.pinning.PinProgressState;
import com.prirerex.Android.configuration.SettingsService;
import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.entitlement.Entitlement;
import com.prirerex.Android.entitlement.EntitlementService;
import com.prirerex.Android.extensibility.CQMCordovaPlugin;
import com.prirerex.Android.extensibility.RateLimiter;
import com.prirerex.Android.glide.DpsGlideUrl;
import com.prirerex.Android.model.Article;
import com.prirerex.Android.model.Banner;
import com.prirerex.Android.model.Collection;
import com.prirerex.Android.model.CollectionScrollPosition;
import com.prirerex.Android.model.ContentElement;
import com.prirerex.Android.model.DynamicBanner;
import com.prirerex.Android.model.DynamicContent;
import com.prirerex.Android.model.DynamicSizedImageHref;
import com.prirerex.Android.model.FilteredCollection;
import com.prirerex.Android.model.IChunkList;
import com.prirerex.Android.model.Tile;
import com.prirerex.Android.model.enums.EntityType;
import com.prirerex.Android.model.factory.EntityFactory;
import com.prirerex.Android.model.joins.CollectionElement;
import com.prirerex.Android.model.joins.UnversionedReference;
import com.prirerex.Android.operation.Operation;
import com.prirerex.Android.operation.OperationProgress;
import com.prirerex.Android.operation.OperationProgressHandler;
import com.prirerex.Android.operation.OperationState;
import com.prirerex.Android.operation.collection.CollectionLoadMoreElementsOperation;
import com.prirerex.Android.operation.exceptions.DistributionException;
import com.prirerex.Android.operation.exceptions.OperationException;
import com.prirerex.Android.operation.pinning.PinCollectionOperationList;
import com.prirerex.Android.signal.Signal;
import com.prirerex.Android.signal.collection.ISignalingPagedChunk;
import com.prirerex.Android.utils.DatabaseUtils;
import com.prirerex.Android.utils.DeviceUtils;
import com.prirerex.Android.utils.NetworkUtils;
import com.prirerex.Android.utils.concurrent.BackgroundExecutor;
import com.prirerex.Android.webview.IDpsWebViewSetting;
import com.google.common.base.Strings;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;

import javax.inject.Inject;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The _dpsWebViewContext used by getInfo and getContentLocation is not declared in this class, so
 * it comes from CQMCordovaPlugin; both actions read it on the calling thread.
 */
public class CQMContext extends CQMCordovaPlugin {
  /**
   * Action names that execute compares with equals, so matching is case-sensitive; any other
   * string makes execute return false.
   */
  static final String GET_INFO = "getInfo";
  static final String GET_THUMBNAIL_IMAGE = "getThumbnailImage";
  static final String GET_BACKGROUND_IMAGE = "getBackgroundImage";
  static final String GET_SOCIAL_SHARING_IMAGE = "getSocialSharingImage";
  static final String GET_ENTITY = "getEntity";
  static final String GET_CHILDREN = "getChildren";
  static final String GET_NEXT_PAGE = "getNextPage";
  static final String GET_ENTITLEMENT_INFO = "getEntitlementInfo";
  static final String GET_CONTENT_LOCATION = "getContentLocation";
  static final String GET_ENTITY_STATUS = "getEntityStatus";
  /**
   * JSON keys shared by the getEntityStatus reply and the progress objects that saveEntity sends,
   * so both replies use the same field names.
   */
  static final String DOWNLOAD_STATE = "downloadState";
  static final String DOWNLOAD_PERCENT = "downloadPercent";
  static final String IS_SAVABLE = "isSavable";
  static final String SAVE_ENTITY = "saveEntity";
  static final String ARCHIVE_ENTITY = "archiveEntity";
  static final String GET_SAVED_ENTITIES = "getSavedEntities";
  static final String RAW_ENTITY = "rawEntity";

  /**
   * Filled by the inject call in the constructor rather than by Cordova, so they are null only if
   * that call has not run.
   */
  @Inject SettingsService _settingsService;
  @Inject NetworkUtils _networkUtils;
  @Inject DeviceUtils _deviceUtils;
  @Inject EntityFactory _entityFactory;
  @Inject DatabaseUtils _databaseUtils;
  @Inject BackgroundExecutor _executor;
  @Inject EntitlementService _entitlementService;
  @Inject PinManager _pinManager;

  /**
   * Codes passed as the integer argument of callbackContext.error; the JavaScript side receives
   * these exact numbers, so changing a value changes what callers see.
   */
  private static final int UNKNOWN_ERROR = 0;
  private static final int INVALID_ARGUMENT_ERROR = 10;
  private static final int ENTITY_IMAGE_TYPE_NOT_SUPPORTED_FOR_ENTITY_ERROR = 11;
  private static final int NETWORK_ERROR = 20;
  private static final int NETWORK_RATE_LIMIT_EXCEEDED = 21;
  private static final int WRONG_ENTITY_TYPE_ERROR = 71;
  private static final int NO_MORE_ENTITY_PAGES_ERROR = 72;
  private static final int ENTITY_PAGE_OUT_OF_DATE_ERROR = 73;
  private static final int ENTITY_OUT_OF_DATE_ERROR = 74;
  private static final int ENTITY_NOT_FOUND_ERROR = 61;
  private static final int ENTITY_IMAGE_ENTITY_NOT_FOUND_ERROR = 40;
  private static final int ENTITY_IMAGE_NETWORK_ERROR = 41;
  private static final int ENTITY_IMAGE_NOT_FOUND_ERROR = 50;
  private static final int ENTITY_SAVE_FAILURE = 80;
  private static final int ENTITY_SAVE_CANCELLED = 81;

  /**
   * Consulted only by getEntitlementInfo, and only when an online entitlement refresh is needed;
   * because it is an instance field, every request on this plugin instance counts against the same
   * limiter.
   */
  private RateLimiter _getEntitlementInfoLimiter = new RateLimiter(25, 60);

  public CQMContext() {
    super();
    // Requires MainApplication's application graph to exist already, since the constructor injects
    // itself instead of waiting for initialize.
    MainApplication.getApplication().getApplicationGraph().inject(this);
  }

  @Override
  public void initialize(CordovaInterface cordova, CordovaWebView webView) {
    // Only delegates to the plugin base class; nothing here depends on the web view being set.
    super.initialize(cordova, webView);
  }

  @Override
  public boolean execute(final String action, final JSONArray args, final CallbackContext callbackContext) throws JSONException {
    if (GET_INFO.equals(action)) {
      JSONObject json = new JSONObject();

      final String type;
      // Only three web view types map to names; any other type is reported as "unknown" and only
      // logged, and the reply still succeeds.
      final IDpsWebViewSetting.WebViewType webViewType = _dpsWebViewContext.getWebViewType();
      if (webViewType == IDpsWebViewSetting.WebViewType.ARTICLE) {
        type = "article";
      } else if (webViewType == IDpsWebViewSetting.WebViewType.OVERLAY) {
        type = "overlay";
      } else if (webViewType == IDpsWebViewSetting.WebViewType.CARD) {
        type = "card";
      } else {
        type = "unknown";
        DpsLog.d(DpsLogCategory.WEBVIEW, "Unknown context type");
      }

      json.put("type", type);
      // entityToJSON returns null for a null entity, and org.json's put with a null value removes
      // the key, so a missing entity leaves "entity" out of the reply rather than setting it to
      // JSON null.
      json.put("entity", entityToJSON(_dpsWebViewContext.getContentElement()));
      json.put("collection", entityToJSON(_dpsWebViewContext.getContentContext().getCollectionElement().getCollection()));

      // The scroll position comes from the collection context while "collection" above comes from
      // the content context; the cast requires the scroll position to be a
      // CollectionScrollPosition.
      CollectionScrollPosition scrollPosition = (CollectionScrollPosition) _dpsWebViewContext.getCollectionContext().getCollectionElement().getScrollPosition();
      int focusIndex = scrollPosition.getFocusIndex();
      List<CollectionElement> viewableElements = scrollPosition.getViewableElements();
      ContentElement<?> nextEntity = null;
      ContentElement<?> previousEntity = null;

      // Guard against off by one error and inject the entity next to the current entity if it is safe to do so
      if (viewableElements != null) {
        // Both neighbours are guarded against the list bounds: with focusIndex 2 and five viewable
        // elements, next is index 3 and previous is index 1; with focusIndex 4, 5 > 5 fails so
        // there is no next; with focusIndex 0 there is no previous.
        if (viewableElements.size() > focusIndex + 1) {
          CollectionElement nextElement = viewableElements.get(focusIndex + 1);
          nextEntity = nextElement.getContentElement();
        }
        if (focusIndex > 0) {
          CollectionElement previousElement = viewableElements.get(focusIndex - 1);
          previousEntity = previousElement.getContentElement();
        }
      }

      // A null neighbour drops the key, as with "entity" above, so JavaScript sees the key missing
      // at either end of the viewable list.
      json.put("nextEntity", entityToJSON(nextEntity));
      json.put("previousEntity", entityToJSON(previousEntity));

      callbackContext.success(json);
    } else if (GET_THUMBNAIL_IMAGE.equals(action)) {
      // Runs on the executor because getEntity may block on a network refresh and getImage blocks
      // until the download finishes; arguments arrive as [width, height, entityId].
      _executor.execute(new Runnable() {
        @Override
        public void run() {
          try {
            String entityId = args.getString(2);
            int w = args.getInt(0);
            int h = args.getInt(1);
            ContentElement<?> entity = getEntity(entityId);

            if (entity != null) {
              // Thumbnails are allowed for every entity type, unlike the background and social
              // sharing images below.
              File file = getImage(entity.getDynamicThumbnailHref(), entity, w, h);

              // A null file does not say why it failed, so the connection state decides the code:
              // offline gives ENTITY_IMAGE_NETWORK_ERROR, online gives
              // ENTITY_IMAGE_NOT_FOUND_ERROR.
              if (file != null) {
                callbackContext.success(Uri.fromFile(file).toString());
              } else if (!_networkUtils.isOnline()) {
                callbackContext.error(ENTITY_IMAGE_NETWORK_ERROR);
              } else {
                callbackContext.error(ENTITY_IMAGE_NOT_FOUND_ERROR);
              }
            } else {
              callbackContext.error(ENTITY_IMAGE_ENTITY_NOT_FOUND_ERROR);
            }
          } catch (JSONException e) {
            callbackContext.error(UNKNOWN_ERROR);
          }
        }
      });
    } else if (GET_BACKGROUND_IMAGE.equals(action)) {
      _executor.execute(new Runnable() {
        @Override
        public void run() {
          try {
            String entityId = args.getString(2);
            int w = args.getInt(0);
            int h = args.getInt(1);
            ContentElement<?> entity = getEntity(entityId);

            // A found entity that is not a Collection is rejected before the cast on the next
            // branch; a null entity falls through to ENTITY_IMAGE_ENTITY_NOT_FOUND_ERROR.
            if (entity != null && !(entity instanceof Collection)) {
              callbackContext.error(ENTITY_IMAGE_TYPE_NOT_SUPPORTED_FOR_ENTITY_ERROR);
            } else if (entity != null) {
              File file = getImage(((Collection) entity).getDynamicBackgroundHref(), entity, w, h);

              if (file != null) {
                callbackContext.success(Uri.fromFile(file).toString());
              } else if (!_networkUtils.isOnline()) {
                callbackContext.error(ENTITY_IMAGE_NETWORK_ERROR);
              } else {
                callbackContext.error(ENTITY_IMAGE_NOT_FOUND_ERROR);
              }
            } else {
              callbackContext.error(ENTITY_IMAGE_ENTITY_NOT_FOUND_ERROR);
            }
          } catch (JSONException e) {
            callbackContext.error(UNKNOWN_ERROR);
          }
        }
      });
    } else if (GET_SOCIAL_SHARING_IMAGE.equals(action)) {
      _executor.execute(new Runnable() {
        @Override
        public void run() {
          try {
            String entityId = args.getString(2);
            int w = args.getInt(0);
            int h = args.getInt(1);
            ContentElement<?> entity = getEntity(entityId);

            // The same Collection-only rule as the background image applies here, even though the
            // href getter is called on ContentElement.
            if (entity != null && !(entity instanceof Collection)) {
              callbackContext.error(ENTITY_IMAGE_TYPE_NOT_SUPPORTED_FOR_ENTITY_ERROR);
            } else if (entity != null) {
              File file = getImage(entity.getDynamicSocialSharingImageHref(), entity, w, h);

              if (file != null) {
                callbackContext.success(Uri.fromFile(file).toString());
              } else if (!_networkUtils.isOnline()) {
                callbackContext.error(ENTITY_IMAGE_NETWORK_ERROR);
              } else {
                callbackContext.error(ENTITY_IMAGE_NOT_FOUND_ERROR);
              }
            } else {
              callbackContext.error(ENTITY_IMAGE_ENTITY_NOT_FOUND_ERROR);
            }
          } catch (JSONException e) {
            callbackContext.error(UNKNOWN_ERROR);
          }
        }
      });
    } else if (GET_ENTITY.equals(action)) {
      _executor.execute(new Runnable() {
        @Override
        public void run() {
          try {
            // Arguments arrive as [name, type, forceUpdate]; the type is lower-cased before
            // parsing, and a missing argument throws JSONException, which is reported as
            // UNKNOWN_ERROR.
            String entityName = args.getString(0);
            String typeString = args.getString(1);
            EntityType entityType = EntityType.parse(typeString.toLowerCase());
            boolean forceUpdate = args.getBoolean(2);

            // The type is checked before the name, so an unsupported type with an empty name
            // yields WRONG_ENTITY_TYPE_ERROR; collections are requested here as VIEW.
            if (entityType != EntityType.ARTICLE && entityType != EntityType.BANNER
                && entityType != EntityType.DYNAMIC_BANNER && entityType != EntityType.VIEW) {
              callbackContext.error(WRONG_ENTITY_TYPE_ERROR);
            } else if (Strings.isNullOrEmpty(entityName)) {
              callbackContext.error(INVALID_ARGUMENT_ERROR);
            } else {
              // Blocks while any refresh operation runs; a null result covers not found, still a
              // shell after refresh, and an interrupted or failed operation alike.
              ContentElement<?> contentElement = getEntity(entityType, entityName, forceUpdate);

              if (contentElement != null) {
                callbackContext.success(entityToJSON(contentElement));
              } else {
                callbackContext.error(ENTITY_NOT_FOUND_ERROR);
              }
            }
          } catch (JSONException e) {
            callbackContext.error(UNKNOWN_ERROR);
          }
        }
      });
    } else if (GET_CHILDREN.equals(action)) {
      _executor.execute(new Runnable() {
        @Override
        public void run() {
          try {
            // Arguments arrive as [parentId, parentVersion, parentVisibilityHash], the same three
            // values this action puts back into its reply.
            String parentEntityId = args.getString(0);
            String parentVersion = args.getString(1);
            String parentVisibilityHash = args.getString(2);
            // A JSON null hash is replaced by the fixed marker "NO_HASH" so the lookup id built in
            // getFilteredCollection always has a hash segment.
            if (args.isNull(2)) {
              parentVisibilityHash = "NO_HASH";
            }
            FilteredCollection collection = getFilteredCollection(parentEntityId, parentVersion, parentVisibilityHash);
            // The test below uses != and so compares object identity: it passes only when the
            // database layer returns the very instance the reference holds as current, or when
            // both are null, in which case the null branch reports ENTITY_NOT_FOUND_ERROR.
            UnversionedReference<FilteredCollection> unversionedReference =
                _databaseUtils.getUnversionedReference(parentEntityId);
            /*
              Page out of date if the collection returned from the db with the entity id/version and hash
              isn't the same collection that is pointed to by the unversioned reference.
              This allows us to verify that the collection we are getting is the latest collection.
            */
            if (unversionedReference.getCurrent() != collection) {
              callbackContext.error(ENTITY_PAGE_OUT_OF_DATE_ERROR);
            } else {
              if (collection != null) {
                IChunkList chunks = collection.getChunks();
                // A collection without chunks is reported as UNKNOWN_ERROR rather than not found,
                // because the collection itself exists.
                if (chunks != null) {
                  JSONObject collectionObject = collectionChunksToJSON(chunks);
                  // The parent id, version and hash are echoed so the reply carries exactly the
                  // three arguments getNextPage expects.
                  collectionObject.put("parentId", parentEntityId);
                  collectionObject.put("parentVersion", parentVersion);
                  collectionObject.put("parentVisibilityHash", parentVisibilityHash);
                  callbackContext.success(collectionObject);
                } else {
                  callbackContext.error(UNKNOWN_ERROR);
                }
              } else {
                callbackContext.error(ENTITY_NOT_FOUND_ERROR);
              }
            }
          } catch (JSONException e) {
            callbackContext.error(UNKNOWN_ERROR);
          }
        }
      });
    } else if (GET_NEXT_PAGE.equals(action)) {
      // Looks up the collection and checks that it is current, exactly like getChildren, but then
      // loads more elements into the leading chunk and returns it without the parent fields.
      _executor.execute(new Runnable() {
        @Override
        public void run() {
          try {
            String parentEntityId = args.getString(0);
            String parentVersion = args.getString(1);
            String parentVisibilityHash = args.getString(2);
            if (args.isNull(2)) {
              parentVisibilityHash = "NO_HASH";
            }
            FilteredCollection collection = getFilteredCollection(parentEntityId, parentVersion, parentVisibilityHash);
            UnversionedReference<FilteredCollection> unversionedReference =
                _databaseUtils.getUnversionedReference(parentEntityId);
            /*
              Page out of date if the collection returned from the db with the entity id/version and hash
              isn't the same collection that is pointed to by the unversioned reference.
              This allows us to verify that the collection we are getting is the latest collection.
            */
            if (unversionedReference.getCurrent() != collection) {
              callbackContext.error(ENTITY_PAGE_OUT_OF_DATE_ERROR);
            } else {
              // The null check here prevents a NullPointerException when no stored collection
              // matches the id, which is then reported as ENTITY_NOT_FOUND_ERROR.
              IChunkList chunks = collection != null ? collection.getChunks() : null;
              if (chunks != null) {
                ISignalingPagedChunk chunk = chunks.getLeadingChunk();
                if (chunk != null) {
                  // A complete chunk is serialized unchanged, so calling getNextPage again after
                  // the last page returns the same content with hasNextPage false.
                  if (!chunk.isComplete()) {
                    CollectionLoadMoreElementsOperation operation =
                        collection.loadMoreElements(chunk, ISignalingPagedChunk.LoadMoreOption.NEXT);
                    // Blocks this executor thread until the load finishes; interruption or an
                    // operation failure lands in the catches below and becomes UNKNOWN_ERROR.
                    operation.waitForCompletion();
                  }
                  JSONObject collectionObject = collectionChunksToJSON(chunks);
                  callbackContext.success(collectionObject);
                } else {
                  callbackContext.error(UNKNOWN_ERROR);
                  // The out-of-date check above has already matched this collection to the current
                  // reference, so a missing leading chunk is logged as an impossible case.
                  DpsLog.wtf(DpsLogCategory.PLUGIN_CONTEXT, "Should never happen as collection at this point should never be a shell");
                }

              } else {
                callbackContext.error(ENTITY_NOT_FOUND_ERROR);
              }
            }
          } catch (JSONException e) {
            callbackContext.error(UNKNOWN_ERROR);
          } catch (InterruptedException e) {
            callbackContext.error(UNKNOWN_ERROR);
            DpsLog.e(DpsLogCategory.PLUGIN_CONTEXT, e);
          } catch (OperationException e) {
            callbackContext.error(UNKNOWN_ERROR);
            DpsLog.e(DpsLogCategory.PLUGIN_CONTEXT, e);
          }
        }
      });
    } else if (GET_ENTITLEMENT_INFO.equals(action)) {
      _executor.execute(new Runnable() {
        @Override
        public void run() {
          try {
            // Maps each collection name to its product ids; keying by name means a name requested
            // twice is checked once and appears once in the reply.
            Map<String, List<String>> entityNameToProductIdMap = new HashMap<>();
            // A LinkedHashSet removes product ids shared by several collections and keeps them in
            // first-seen order for the single refresh request.
            Set<String> productIdsToRefresh = new LinkedHashSet<>();
            // Argument 0 is an array of [type, name] pairs; only pairs whose type is "collection",
            // in any case, are checked, and others are skipped without a reply entry.
            JSONArray requestedEntities = args.getJSONArray(0);
            // Accumulate all the requested entities product ids into a map
            for (int i = 0; i < requestedEntities.length(); i++) {
              JSONArray entity = requestedEntities.getJSONArray(i);
              String entityType = entity.getString(0);
              String entityName = entity.getString(1);
              if(entityType.toLowerCase().equals("collection")){
                Collection collection = _databaseUtils.getLatestCollectionByName(entityName);
                entityNameToProductIdMap.put(entityName, collection.getProductIds());
              }
            }

            // Online, the first pass gathers product ids with no local answer; if there are any
            // and the limiter allows it, one refresh runs and a second pass with a null set turns
            // any still-unknown entity into false. Offline, a single null-set pass does the same.
            // For example, A entitled locally and B unknown: A is true at once, and B is answered
            // after the refresh.
            Map<String, Boolean> result;
            // If the device is online, get new purchase info for any products that were previously unknown.
            if (_networkUtils.isOnline()) {
              result = checkForExistingEntitlements(entityNameToProductIdMap, productIdsToRefresh);
              if (!productIdsToRefresh.isEmpty()) {
                // When limited, the whole request fails and returns early, even though some
                // entities may already have local answers.
                if (_getEntitlementInfoLimiter.isLimited()) {
                  callbackContext.error(NETWORK_RATE_LIMIT_EXCEEDED);
                  return ;
                } else {
                  // An IOException raised anywhere in this try block is reported as NETWORK_ERROR
                  // and logged.
                  _entitlementService.refreshEntitlements(new ArrayList<>(productIdsToRefresh));
                  // Check for entitlements again using the new found product info
                  result = checkForExistingEntitlements(entityNameToProductIdMap, null);
                }
              }
            } else {
              result = checkForExistingEntitlements(entityNameToProductIdMap, null);
            }
            callbackContext.success(entitlementInfoMapToJson(result));
          } catch (JSONException e) {
            callbackContext.error(UNKNOWN_ERROR);
          } catch (IOException e) {
            callbackContext.error(NETWORK_ERROR);
            DpsLog.e(DpsLogCategory.PLUGIN_CONTEXT, e);
          }
        }
      });
    } else if (GET_CONTENT_LOCATION.equals(action)) {
      // Runs synchronously; the reply is {pageNumber, totalPageCount}, where an overlay gets its
      // page from its tiles and an article or card is page 0 of 1.
      JSONObject json = new JSONObject();
      final IDpsWebViewSetting.WebViewType webViewType = _dpsWebViewContext.getWebViewType();
      int pageNumber;
      int totalPageCount;

      if (webViewType == IDpsWebViewSetting.WebViewType.OVERLAY) {
        DynamicContentContext dynamicContentContext = _dpsWebViewContext.getContentContext();
        Overlay overlay = _dpsWebViewContext.getData();
        // A missing context or overlay is logged and answered as page 0 of 0 rather than as an
        // error.
        if (dynamicContentContext == null || overlay == null) {
          DpsLog.e(DpsLogCategory.PLUGIN_CONTEXT, "IOverlayView is not implemented on DpsWebViewContext(WebViewType.OVERLAY)");
          pageNumber = 0;
          totalPageCount = 0;
        } else {
          // The cast requires the overlay's dynamic content to be an Article; the page count is
          // that article's tile count.
          totalPageCount = ((Article) dynamicContentContext.getDynamicContent()).getTiles().size();
          // Takes the smallest tile index: tiles indexed 4, 2 and 7 give page 2; an overlay with
          // no tiles leaves Integer.MAX_VALUE.
          pageNumber = Integer.MAX_VALUE;
          List<Tile> tiles = overlay.tiles;
          for (final Tile tile : tiles) {
            if (tile.index < pageNumber) {
              pageNumber = tile.index;
            }
          }
        }
      } else if (webViewType == IDpsWebViewSetting.WebViewType.ARTICLE || webViewType == IDpsWebViewSetting.WebViewType.CARD) {
        pageNumber = 0;
        totalPageCount = 1;
      } else {
        callbackContext.error(WRONG_ENTITY_TYPE_ERROR);
        // The error is already sent, so execute returns true at once and skips the shared success
        // reply below.
        return true;
      }

      json.put("pageNumber", pageNumber);
      json.put("totalPageCount", totalPageCount);
      callbackContext.success(json);
    } else if (GET_ENTITY_STATUS.equals(action)) {
      // Status, save, archive and saved-list requests all run on the executor because they consult
      // PinManager and may block on operations.
      _executor.execute(new Runnable() {
        @Override
        public void run() {
          try {
            String entityName = args.getString(0);
            String entityType = args.getString(1);
            getEntityStatus(entityName, entityType, callbackContext);
          } catch (JSONException e) {
            callbackContext.error(UNKNOWN_ERROR);
          }
        }
      });
    } else if (SAVE_ENTITY.equals(action)) {
      _executor.execute(new Runnable() {
        @Override
        public void run() {
          try {
            String entityName = args.getString(0);
            String entityType = args.getString(1);
            boolean silent = args.getBoolean(2);
            // The silent flag is passed through unchanged to
            // PinManager.checkForUpdateAndPinCollection.
            saveEntity(entityName, entityType, silent, callbackContext);
          } catch (JSONException e) {
            callbackContext.error(UNKNOWN_ERROR);
          }
        }
      });
    } else if (ARCHIVE_ENTITY.equals(action)) {
      _executor.execute(new Runnable() {
        @Override
        public void run() {
          try {
            String entityName = args.getString(0);
            String entityType = args.getString(1);
            archiveEntity(entityName, entityType, callbackContext);
          } catch (JSONException e) {
            callbackContext.error(UNKNOWN_ERROR);
          }
        }
      });
    } else if (GET_SAVED_ENTITIES.equals(action)) {
      _executor.execute(new Runnable() {
        @Override
        public void run() {
          getSavedEntities(callbackContext);
        }
      });
    } else {
      return false;
    }

    return true;
  }

  /**
   * Returns null in two cases: a null name or type is only logged, while a type other than
   * "collection" also sends WRONG_ENTITY_TYPE_ERROR to the callback.
   */
  private UnversionedReference<FilteredCollection> getCollectionReference(String entityName,
                                                                          String entityType,
                                                                          CallbackContext callbackContext) {
    UnversionedReference<FilteredCollection> unversionedReference = null;
    if (entityType == null || entityName == null) {
      DpsLog.e(DpsLogCategory.PLUGIN_CONTEXT, "Missing parameter entityType=%s, entityName=%s", entityType, entityName);
    } else {
      if (!entityType.toLowerCase().equals("collection")) {
        callbackContext.error(WRONG_ENTITY_TYPE_ERROR);
        DpsLog.e(DpsLogCategory.PLUGIN_CONTEXT, "Unsupported entity type %s", entityType);
      } else {
        // The id is generated with EntityType.VIEW, the same type getEntity uses for collections,
        // so both paths reach the same unversioned reference.
        String entityId = _entityFactory.generateEntityId(EntityType.VIEW, entityName);
        unversionedReference = getUnversionedReferenceForCollection(entityName, entityId);
      }
    }
    return unversionedReference;
  }

  /**
   * Replies with {isSavable, downloadPercent, downloadState} for the latest version of a named
   * collection; when the reference is null, only a log line is written here and any error reply
   * comes from getCollectionReference.
   */
  private void getEntityStatus(String entityName,
                               String entityType,
                               final CallbackContext callbackContext) throws JSONException {
    final UnversionedReference<FilteredCollection> unversionedReference =
        getCollectionReference(entityName, entityType, callbackContext);
    if (unversionedReference == null) {
      DpsLog.e(DpsLogCategory.PLUGIN_CONTEXT, "Missing unversionedReference");
    } else {
      FilteredCollection filteredCollection = unversionedReference.getLatest();
      // A shell means the latest version is not loaded yet, so callers must fetch it with
      // getEntity before asking for its status.
      if (filteredCollection.isShell()) {
        callbackContext.error(ENTITY_OUT_OF_DATE_ERROR);
        DpsLog.e(DpsLogCategory.PLUGIN_CONTEXT, "Entity out of date. Call getEntity() to fetch the latest version.");
      } else {
        // The flag passed to isEntitled is true when the device is offline.
        final boolean isSavable = filteredCollection.isPinnable() && filteredCollection.isEntitled(!_networkUtils.isOnline());
        // Turns the fraction into a percentage with two decimals: 0.12345 gives 1234.5 after both
        // multiplications, Math.round makes 1235, and dividing gives 12.35.
        double downloadPercent = Math.round(_pinManager.getDownloadPercent(filteredCollection) * 100.0 * 100.0) / 100.0;

        final int downloadState;
        PinProgressState progressState = _pinManager.getProgressState(filteredCollection);
        // These explicit numbers must match the ordinal() values that saveEntity sends, which
        // holds while the enum keeps the order NONE, DOWNLOAD_PAUSED, DOWNLOAD_ACTIVE,
        // DOWNLOAD_COMPLETE.
        switch(progressState){
          case NONE:
            downloadState = 0;
            break;
          case DOWNLOAD_PAUSED:
            downloadState = 1;
            break;
          case DOWNLOAD_ACTIVE:
            downloadState = 2;
            break;
          case DOWNLOAD_COMPLETE:
            downloadState = 3;
            break;
          default:
            // Any other progress state ends the request with UNKNOWN_ERROR and no status object.
            callbackContext.error(UNKNOWN_ERROR);
            DpsLog.e(DpsLogCategory.PLUGIN_CONTEXT, "Unhandled download state %s", progressState);
            return;
        }

        JSONObject returnJsonObj = new JSONObject();
        returnJsonObj.put(IS_SAVABLE, isSavable);
        returnJsonObj.put(DOWNLOAD_PERCENT, downloadPercent);
        returnJsonObj.put(DOWNLOAD_STATE, downloadState);
        callbackContext.success(returnJsonObj);
      }
    }
  }

  /**
   * Streams pinning of a named collection to one callback: an initial result at 0 percent,
   * progress and paused updates with keepCallback set, then a final success on completion or an
   * error on failure or cancel. The executor thread stays blocked until the operation ends.
   */
  private void saveEntity(String entityName,
                          String entityType,
                          boolean silent,
                          final CallbackContext callbackContext) throws JSONException {
    final UnversionedReference<FilteredCollection> unversionedReference =
        getCollectionReference(entityName, entityType, callbackContext);
    if (unversionedReference == null) {
      callbackContext.error(UNKNOWN_ERROR);
      DpsLog.e(DpsLogCategory.PLUGIN_CONTEXT, "Missing unversionedReference");
    } else {
      // Update saved collection to latest version before pinning it.
      final PinCollectionOperationList op = _pinManager.checkForUpdateAndPinCollection(null, unversionedReference, silent);
      // A null operation means PinManager started nothing, so the request ends with
      // ENTITY_SAVE_FAILURE and no progress result is ever sent.
      if (op == null) {
        callbackContext.error(ENTITY_SAVE_FAILURE);
        DpsLog.e(DpsLogCategory.PLUGIN_CONTEXT, "Operation not created for pinning for entity id: %s", unversionedReference.getEntityId());
      } else {
        final FilteredCollection filteredCollection = unversionedReference.getLatest();
        final JSONObject returnJson = new JSONObject();
        // One returnJson object is shared by every reply below; each update overwrites its percent
        // and state fields, and the rawEntity snapshot taken here is never refreshed.
        returnJson.put(RAW_ENTITY, entityToJSON(filteredCollection));

        // Reports pinning progress to the callback, keeping it open for further results.
        final OperationProgressHandler progressHandler = new OperationProgressHandler() {
          // Ties this progress handler to the pin operation created above.
          @Override
          protected Operation<OperationProgress> getOperation() {
            return op;
          }

          @Override
          protected void setProgress(float progress) {
            try {
              // Uses the same two-decimal rounding as getEntityStatus; the state is sent as the
              // enum ordinal.
              returnJson.put(DOWNLOAD_PERCENT, Math.round(progress * 100.0 * 100.0) / 100.0);
              returnJson.put(DOWNLOAD_STATE, _pinManager.getProgressState(filteredCollection).ordinal());
              final PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, returnJson);
              // keepCallback leaves the Cordova callback open so later results can still reach
              // JavaScript; success and error below send final results.
              pluginResult.setKeepCallback(true);
              callbackContext.sendPluginResult(pluginResult);
            } catch (JSONException e) {
              callbackContext.error(UNKNOWN_ERROR);
              DpsLog.wtf(DpsLogCategory.PLUGIN_CONTEXT,
                         "Error creating a return json object for saveEntity() progress callback");
            }
          }

          @Override
          protected void postRunnable(Runnable runnable) {
            // Runnables posted by the progress handler run on the plugin's executor.
            _executor.execute(runnable);
          }
        };

        final Signal.Handler<Operation<OperationProgress>> operationStateChangeHandler = new Signal.Handler<Operation<OperationProgress>>() {
          @Override
          public void onDispatch(Operation<OperationProgress> operationProgressOperation) {
            // Once the operation is done the handler removes itself, but it still handles the
            // final state in this same call.
            if (op.isDone()) {
              op.getStateChangeSignal().remove(this);
            }
            OperationState state = op.getState();
            DpsLog.v(DpsLogCategory.PLUGIN_CONTEXT, "Pin Operation state changed to %s", state);

            // States without a case here send nothing, so only pause, failure, completion and
            // cancellation reach JavaScript from this handler.
            switch (state) {
              case PAUSED:
                try {
                  returnJson.put(DOWNLOAD_STATE, _pinManager.getProgressState(filteredCollection).ordinal());
                  final PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, returnJson);
                  pluginResult.setKeepCallback(true);
                  callbackContext.sendPluginResult(pluginResult);

                } catch (JSONException e) {
                  callbackContext.error(UNKNOWN_ERROR);
                  DpsLog.wtf(DpsLogCategory.PLUGIN_CONTEXT,
                             "Error creating a return json object for saveEntity() success callback");
                }
                break;
              case FAILED:
                // A DistributionException as the failure cause is reported as NETWORK_ERROR; any
                // other cause becomes ENTITY_SAVE_FAILURE.
                if (op.getThrowable() instanceof DistributionException) {
                  DpsLog.e(DpsLogCategory.PLUGIN_CONTEXT, "SaveEntity received FAILED (%s) for entity id: %s",
                           Integer.toString(NETWORK_ERROR),
                           unversionedReference.getEntityId());
                  callbackContext.error(NETWORK_ERROR);
                } else {
                  DpsLog.e(DpsLogCategory.PLUGIN_CONTEXT, "SaveEntity received FAILED (%s) for entity id: %s",
                           Integer.toString(ENTITY_SAVE_FAILURE),
                           unversionedReference.getEntityId());
                  callbackContext.error(ENTITY_SAVE_FAILURE);
                }
                break;
              case COMPLETED:
                try {
                  // The percent is forced to 100 here instead of using the last progress value,
                  // and success closes the callback.
                  returnJson.put(DOWNLOAD_PERCENT, 100);
                  returnJson.put(DOWNLOAD_STATE, _pinManager.getProgressState(filteredCollection).ordinal());
                  callbackContext.success(returnJson);
                } catch (JSONException e) {
                  callbackContext.error(UNKNOWN_ERROR);
                  DpsLog.wtf(DpsLogCategory.PLUGIN_CONTEXT,
                             "Error creating a return json object for saveEntity() success callback");
                }
                break;
              case CANCELLED:
                callbackContext.error(ENTITY_SAVE_CANCELLED);
                break;
            }
          }
        };

        // This first result gives JavaScript a starting state of 0 percent before any signal
        // fires.
        returnJson.put(DOWNLOAD_PERCENT, 0);
        returnJson.put(DOWNLOAD_STATE, _pinManager.getProgressState(filteredCollection).ordinal());
        PluginResult result = new PluginResult(PluginResult.Status.OK, returnJson);
        result.setKeepCallback(true);
        callbackContext.sendPluginResult(result);

        op.getStateChangeSignal().add(operationStateChangeHandler);
        // Dispatching once by hand reports the current state even if no later state change is
        // signalled after the handler is added.
        operationStateChangeHandler.onDispatch(op);

        op.getProgressSignal().add(progressHandler);
        progressHandler.setNeedsProgressUpdate();

        try {
          // Exceptions are ignored because the state handler has already turned failure or
          // cancellation into an error reply.
          op.waitForCompletion();
        } catch (java.lang.Exception e) {
          // Ignored
        }
      }
    }
  }

  /**
   * Unpins every version of the named collection, waits for it, and replies with the latest entity
   * JSON only if the operation ends COMPLETED; any other state gives UNKNOWN_ERROR.
   */
  private void archiveEntity(final String entityName,
                             final String entityType,
                             final CallbackContext callbackContext) throws JSONException {
    final UnversionedReference<FilteredCollection> unversionedReference =
        getCollectionReference(entityName, entityType, callbackContext);
    if (unversionedReference == null) {
      callbackContext.error(UNKNOWN_ERROR);
      DpsLog.e(DpsLogCategory.PLUGIN_CONTEXT, "Missing unversionedReference");
    } else {
      // The unpin starts from the reference's current version, while the reply below describes its
      // latest version.
      Operation op = _pinManager.unpinAllCollectionVersions(unversionedReference.getCurrent(), false);
      try {
        // Wait exceptions are ignored; the outcome is read from the operation's state afterwards
        // instead.
        op.waitForCompletion();
      } catch (java.lang.Exception e) {
        // Ignored
      }

      OperationState state = op.getState();
      DpsLog.v(DpsLogCategory.PLUGIN_CONTEXT, "Unpin operation state %s", state);
      switch (state) {
        case COMPLETED:
          try {
            JSONObject rawEntityJson = entityToJSON(unversionedReference.getLatest());
            callbackContext.success(rawEntityJson);
          } catch (JSONException e) {
            callbackContext.error(UNKNOWN_ERROR);
            DpsLog.wtf(DpsLogCategory.PLUGIN_CONTEXT,
                       "Error creating a return json object for unsaveEntity() success callback");
          }
          break;
        default:
          callbackContext.error(UNKNOWN_ERROR);
          break;
      }
    }
  }

  private void getSavedEntities(final CallbackContext callbackContext) {
    // A null set from PinManager is answered with an empty array rather than an error.
    Set<FilteredCollection> fcSet = _pinManager.getCollectionsThatCanBeUnpinned();
    JSONArray returnJsonArray = new JSONArray();
    try {
      if (fcSet != null) {
        for (FilteredCollection fc : fcSet) {
          returnJsonArray.put(entityToJSON(fc));
        }
      }
      callbackContext.success(returnJsonArray);
    } catch (JSONException e) {
      callbackContext.error(UNKNOWN_ERROR);
    }
  }

  /**
   * This method will attempt to check for entitlements for the requested entities using local data only.
   * If `productIdsToRefreshEntitlement` set has values contained in it when the method returns, those product
   * ids need to have their entitlements refreshed before attempting to resolve their entitlements.
   */
  private Map<String,Boolean> checkForExistingEntitlements(Map<String, List<String>> entityNameToProductIdMap,
                                                           Set<String> productIdsToRefreshEntitlement) {
    // For each entity a local entitlement decides true or false; with no local answer, a non-null
    // refresh set collects its product ids and leaves the entity out of the map, while a null set
    // records false. The HashMap does not keep request order.
    HashMap<String, Boolean> resultEntityToIsEntitledMap = new HashMap<String, Boolean>();
    for(Map.Entry<String, List<String>> entry: entityNameToProductIdMap.entrySet()){
      final String entityName = entry.getKey();
      final List<String> productIds = entry.getValue();

      Entitlement entitlement = _entitlementService.getExistingEntitlement(productIds);
      if (entitlement != null && entitlement.isEntitlement()) {
        resultEntityToIsEntitledMap.put(entityName, true);
      }
      else if (entitlement != null && !entitlement.isEntitlement()) {
        resultEntityToIsEntitledMap.put(entityName, false);
      }
      else if (productIdsToRefreshEntitlement != null) {
        // Unknown entitlement state. Attempt to retrieve latest from server
        for (String productId : productIds) {
          // Nothing is added to the result for this entity, so the caller must run a second pass
          // with a null set to answer it.
          productIdsToRefreshEntitlement.add(productId);
        }
      }
      else {
        // Unknown entitlement state. Server not reachable
        resultEntityToIsEntitledMap.put(entityName, false);
      }
    }
    return resultEntityToIsEntitledMap;
  }


  private FilteredCollection getFilteredCollection(String entityId, String versionId, String visibilityHash) {
    // Builds the stored key from the versioned href and the hash: parent "abc", version "3" and a
    // null hash give "FilteredCollection::::", then the href from generateVersionedHref("abc",
    // "3"), then "::::NO_HASH".
    String id = "FilteredCollection::::" + _entityFactory.generateVersionedHref(entityId, versionId) + "::::" + visibilityHash;
    return _databaseUtils.getFilteredCollection(id);
  }

  private ContentElement<?> getEntity(EntityType entityType, String entityName, boolean forceUpdate) {
    try {
      String entityId = _entityFactory.generateEntityId(entityType, entityName);

      if (entityType == EntityType.ARTICLE) {
        Article article = _databaseUtils.getLatestArticleByName(entityName, false);
        // When nothing is stored, the factory gets or creates an article under that name, which
        // may be a shell the refresh below has to fill.
        article = (article != null) ? article : _entityFactory.getOrCreateArticle(entityName);

        if (forceUpdate) {
          // A forced update waits for the version check, takes the reference's latest article,
          // then calls update(false) on the reference.
          UnversionedReference<Article> unversionedReference = _entityFactory.getOrCreateUnversionedReference(entityId, article);
          unversionedReference.checkForUpdate().waitForCompletion();
          article = unversionedReference.getLatest();
          unversionedReference.update(false);
        }

        // A shell that survives the refresh makes the method return null, which callers report as
        // not found.
        if (article.isShell()) {
          article.refresh().waitForCompletion();
        }
        return article.isShell() ? null : article;
      } else if (entityType == EntityType.VIEW) {
        UnversionedReference<FilteredCollection> unversionedReference =
            getUnversionedReferenceForCollection(entityName, entityId);
        if (unversionedReference == null) {
          DpsLog.wtf(DpsLogCategory.PLUGIN_CONTEXT, "Missing unversionedReference");
          return null;
        }
        // Collections are refreshed whether or not forceUpdate is set whenever the latest version
        // is still a shell.
        if (forceUpdate || unversionedReference.getLatest().isShell()) {
          // refresh and update the reference
          unversionedReference.checkForUpdate().waitForCompletion();
          unversionedReference.update(false);
        }
        return unversionedReference.getLatest().isShell() ? null : unversionedReference.getLatest();
      } else if (entityType == EntityType.BANNER) {
        Banner banner = _databaseUtils.getLatestBannerByName(entityName);
        banner = (banner != null) ? banner : _entityFactory.getOrCreateBanner(entityName);

        if (forceUpdate) {
          UnversionedReference<Banner> unversionedReference = _entityFactory.getOrCreateUnversionedReference(entityId, banner);
          unversionedReference.checkForUpdate().waitForCompletion();
          banner = unversionedReference.getLatest();
          unversionedReference.update(false);
        }

        // Banners are judged by isFunctional instead of isShell, both before and after the
        // refresh.
        if (!banner.isFunctional()) {
          banner.refresh().waitForCompletion();
        }
        return banner.isFunctional() ? banner : null;
      } else if (entityType == EntityType.DYNAMIC_BANNER) {
        DynamicBanner dynamicBanner = _databaseUtils.getLatestDynamicBannerByName(entityName);
        dynamicBanner = (dynamicBanner != null) ? dynamicBanner : _entityFactory.getOrCreateDynamicBanner(entityName);

        if (forceUpdate) {
          UnversionedReference<DynamicBanner> unversionedReference = _entityFactory.getOrCreateUnversionedReference(entityId, dynamicBanner);
          unversionedReference.checkForUpdate().waitForCompletion();
          dynamicBanner = unversionedReference.getLatest();
          unversionedReference.update(false);
        }

        if (dynamicBanner.isShell()) {
          dynamicBanner.refresh().waitForCompletion();
        }
        return dynamicBanner.isShell() ? null : dynamicBanner;
      } else {
        // Only ARTICLE, VIEW, BANNER and DYNAMIC_BANNER are handled; any other type is logged and
        // yields null.
        DpsLog.e(DpsLogCategory.PLUGIN_CONTEXT, "Failed to get Entity: %s of Entity type: %s", entityName, entityType);
      }
    } catch (InterruptedException e) {
      DpsLog.e(DpsLogCategory.PLUGIN_CONTEXT, e);
    } catch (OperationException e) {
      DpsLog.e(DpsLogCategory.PLUGIN_CONTEXT, e);
    }

    return null;
  }

  private UnversionedReference<FilteredCollection> getUnversionedReferenceForCollection(final String entityName,
                                                                                        final String entityId) {
    UnversionedReference<FilteredCollection> unversionedReference;

    // When no collection is stored under this name, a filtered collection is got or created and
    // placed in the reference; otherwise null is passed as the element.
    Collection collection = _databaseUtils.getLatestCollectionByName(entityName);
    if (collection == null) {
      FilteredCollection filteredCollection = _entityFactory.getOrCreateFilteredCollection(entityName);
      unversionedReference = _entityFactory.getOrCreateUnversionedReference(entityId, filteredCollection);
    } else {
      unversionedReference = _entityFactory.getOrCreateUnversionedReference(entityId, null);
    }
    return unversionedReference;
  }


  //Get collection, article, or dynamic banner by EntityId without refreshing the entity.
  private ContentElement<?> getEntity(String entityId) {
    try {
      // Each query orders by "published" descending and takes the first row, so the most recently
      // published version wins.
      Article article = Article.getDao().queryBuilder().orderBy("published", false).where()
          .eq("entityId", entityId).queryForFirst();

      // Tables are tried in order: article, then collection, then dynamic banner; plain banners
      // are never searched by id here.
      if (article != null) {
        return article;
      }

      Collection collection = Collection.getDao().queryBuilder().orderBy("published", false).where()
          .eq("entityId", entityId).queryForFirst();

      if (collection != null) {
        // A collection is resolved through getEntity with VIEW and forceUpdate false, which still
        // waits for a network check when the latest version is a shell.
        return getEntity(EntityType.VIEW, collection.getName(), false);
      }

      DynamicBanner dynamicBanner = DynamicBanner.getDao().queryBuilder().orderBy("published", false).where()
          .eq("entityId", entityId).queryForFirst();

      if (dynamicBanner != null) {
        return dynamicBanner;
      }

    } catch (SQLException e) {
      // A SQL failure is logged and yields null, which callers report as entity not found.
      DpsLog.e(DpsLogCategory.PLUGIN_CONTEXT, e, "Failed to get Entity: %s", entityId);
    }

    return null;
  }

  /**
   * Returns a local file for the image at the requested size, or null when the entity has no such
   * href or the download fails. future.get() blocks, so every caller runs this on the executor.
   */
  private File getImage(DynamicSizedImageHref dynamicSizedImageHref, ContentElement<?> entity, int w, int h) {
    File file = null;
    if (dynamicSizedImageHref != null) {
      try {
        // The sized URL scales the requested size by the device's image size percent; the default
        // href is also given to DpsGlideUrl next to the sized one.
        String hrefWithSize = _settingsService.createDeliveryUrl(entity.getSelfHref(),
                                                                 dynamicSizedImageHref.getHrefForSize(w, h, _deviceUtils.getImageSizePercent()));
        String hrefOriginal = _settingsService.createDeliveryUrl(entity.getSelfHref(),
                                                                 dynamicSizedImageHref.getDefaultHref());
        FutureTarget<File> future = Glide.with(MainApplication.getAppContext())
            .load(new DpsGlideUrl(entity, null, hrefWithSize, hrefOriginal))
            .downloadOnly(w, h);
        // Any download, interruption or IO failure becomes a null file, which callers map to a
        // network or not-found error.
        file = future.get();
      } catch (ExecutionException | InterruptedException | IOException e) {
        file = null;
      }
    }
    return file;
  }

  /********************************************************************************************************/
  /************************************     Entity To Json Mappings     ***********************************/
  /********************************************************************************************************/

  private JSONObject entityToJSON(ContentElement<?> entity) throws JSONException {
    // Returns null for a null entity, so a put of the result drops its key; only Article,
    // Collection, Banner and DynamicBanner get a type and metadata, and any other entity gets only
    // its id.
    JSONObject json = null;
    if (entity != null) {
      json = new JSONObject();
      json.put("id", entity.getEntityId());

      if (entity instanceof Article) {
        json.put("type", "article");
        json.put("metadata", getArticleMetadata((Article) entity));
		// A rootPath is added only for articles and dynamic banners, as a file URI of the entity's
		// root.
		json.put("rootPath", Uri.fromFile(((Article)entity).getRoot()).toString());
	  } else if (entity instanceof Collection) {
        // FilteredCollection values also land here through instanceof Collection, and
        // getCollectionMetadata adds their visibility hash.
        json.put("type", "collection");
        json.put("metadata", getCollectionMetadata((Collection) entity));
	  } else if (entity instanceof Banner) {
        json.put("type", "banner");
        json.put("metadata", getBannerMetadata((Banner) entity));
	  } else if (entity instanceof DynamicBanner) {
        json.put("type", "dynamicBanner");
        json.put("metadata", getDynamicBannerMetadata((DynamicBanner) entity));
		json.put("rootPath", Uri.fromFile(((DynamicBanner)entity).getRoot()).toString());
	  }
    }
    return json;
  }

  private JSONObject collectionChunksToJSON(IChunkList chunks) throws JSONException {
    // Describes only the leading chunk; getLeadingChunk must be non-null here, which getChildren
    // does not check before calling.
    JSONObject json = null;
    if (chunks != null) {
      json = new JSONObject();
      // hasNextPage is true exactly when the leading chunk has a next page.
      json.put("hasNextPage",  chunks.getLeadingChunk().getNextPage() != null);
      LinkedList<CollectionElement> elements = chunks.getLeadingChunk().getElements();
      // Each CollectionElement in the list goes through parse, which turns it into its content
      // element's entity JSON.
      json.put("entities", parse(elements));
    }
    return json;
  }

  private JSONObject getCollectionMetadata(Collection collection) throws JSONException {
    JSONObject json = null;
    if (collection != null) {
      json = new JSONObject();
      addContentElementMetadata(json, collection);
      json.put("isIssue", collection.isIssue());
      json.put("allowDownload", collection.isPinnable());
      json.put("openTo", parse(collection.getOpenTo()));
      json.put("readingPosition", parse(collection.getReadingPosition()));
      json.put("lateralNavigation", collection.isHorizontalNavigationEnabled());
      json.put("productIds", parse(collection.getProductIds()));

      if (collection instanceof FilteredCollection) {
        // Filtered collections without filtered data report an empty string as their hash.
        json.put("visibilityHash", ((FilteredCollection) collection).getFilteredCollectionData() == null ? ""
                                       : ((FilteredCollection) collection).getFilteredCollectionData().getVisibilityHash());
      }
    }
    return json;
  }

  private JSONObject getArticleMetadata(Article article) throws JSONException {
    JSONObject json = null;
    if (article != null) {
      json = new JSONObject();
      // Articles get the content element fields plus the author and ad fields before their own two
      // fields.
      addDynamicContentMetadata(json, article);
      json.put("articleText", parse(article.getArticleText()));
      json.put("hideFromBrowsePage", article.hideFromBrowsePage());
    }
    return json;
  }

  private JSONObject getBannerMetadata(Banner banner) throws JSONException {
    JSONObject json = null;
    if (banner != null) {
      json = new JSONObject();
      addContentElementMetadata(json, banner);
      json.put("tapAction", parse(banner.getTapAction()));
    }
    return json;
  }

  private JSONObject getDynamicBannerMetadata(DynamicBanner dynamicBanner) throws JSONException {
    JSONObject json = null;
    if (dynamicBanner != null) {
      json = new JSONObject();
      // Dynamic banners add nothing beyond the shared dynamic content fields.
      addDynamicContentMetadata(json, dynamicBanner);
    }
    return json;
  }

  private void addDynamicContentMetadata(JSONObject json, DynamicContent dynamicContent) throws JSONException {
    addContentElementMetadata(json, dynamicContent);
    // Every optional value goes through parse, so a null field becomes JSON null and keeps its
    // key.
    json.put("author", parse(dynamicContent.getAuthor()));
    json.put("authorUrl", parse(dynamicContent.getAuthorUrl()));
    json.put("accessState", parse(dynamicContent.getAccessState()));
    json.put("isAd", dynamicContent.isAd());
    json.put("adType", parse(dynamicContent.getAdType()));
    json.put("adCategory", parse(dynamicContent.getAdCategory()));
    json.put("advertiser", parse(dynamicContent.getAdvertiser()));
  }

  private void addContentElementMetadata(JSONObject json, ContentElement<?> contentElement) throws JSONException {
    // The base fields shared by every entity type; dates go through dateToJson and the rest
    // through parse.
    json.put("department", parse(contentElement.getDepartment()));
    json.put("importance", parse(contentElement.getImportance()));
    json.put("keywords", parse(contentElement.getKeywords()));
    json.put("title", parse(contentElement.getTitle()));
    json.put("shortTitle", parse(contentElement.getShortTitle()));
    json.put("shortAbstract", parse(contentElement.getShortAbstract()));
    json.put("availabilityDate", dateToJson(contentElement.getAvailabilityDate()));
    json.put("socialShareUrl", parse(contentElement.getSocialSharingUrl()));
    json.put("category", parse(contentElement.getCategory()));
    json.put("abstract", parse(contentElement.getAbstract()));
    json.put("published", dateToJson(contentElement.getPublished()));
    json.put("modified", dateToJson(contentElement.getModified()));
    json.put("created", dateToJson(contentElement.getCreated()));
    json.put("version", parse(contentElement.getVersion()));
    json.put("entityName", parse(contentElement.getName()));
    json.put("url", parse(contentElement.getUrl()));
  }

  private Object dateToJson(Date value) throws JSONException {
    // parse returns the Date unchanged, or JSONObject.NULL for null; no date formatting happens
    // here.
    return parse(value);
  }

  private JSONArray entitlementInfoMapToJson(Map<String, Boolean> entityMap) throws JSONException {
    JSONArray returnArray = new JSONArray();
    for (Map.Entry<String, Boolean> entry : entityMap.entrySet()) {
      JSONObject entityAndEntitlement = new JSONObject();
      entityAndEntitlement.put("entityName", entry.getKey());
      // booleanValue is safe because checkForExistingEntitlements only stores true or false.
      entityAndEntitlement.put("isEntitled", entry.getValue().booleanValue());
      returnArray.put(entityAndEntitlement);
    }
    return returnArray;
  }

  /**
   * Converts a value for a JSON field: null becomes JSONObject.NULL so the key stays present, an
   * enum becomes its name string, a List becomes an array converted element by element, and a
   * CollectionElement becomes its content element's entity JSON. Any other value is returned
   * unchanged.
   */
  private Object parse(Object value) throws JSONException {
    if (value == null) {
      return JSONObject.NULL;
    } else if (value instanceof Enum) {
      return value.toString();
    } else if (value instanceof List<?>) {
      JSONArray jsonArr = new JSONArray();
      for (Object o : (List<?>) value) {
        jsonArr.put(parse(o));
      }
      return jsonArr;
    } else if (value instanceof CollectionElement) {
      return entityToJSON(((CollectionElement) value).getContentElement());
    }

    return value;
  }
}
