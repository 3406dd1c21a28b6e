/*
 * Base persisted entity for content items, mapping its fields to ORMLite columns and loading
 * instances by id and type name. queryById looks in the static model cache first and, on a miss,
 * uses the DAO of the matching subclass under that subclass's DATABASE_LOCK. The descriptor
 * constructor copies every field, while updateWith merges only non-null values under the write
 * lock, records a PropertyChange for each changed field and dispatches them after unlocking.
 * Getters read under the read lock. Entitlement checks use the product ids, which are stored as
 * one comma-joined string and split again on read. The refresh methods reuse a running operation
 * of the same kind before starting a new one.
 */
package com.prirerex.Android.model;

import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.entitlement.Entitlement;
import com.prirerex.Android.entitlement.EntitlementService;
import com.prirerex.Android.model.vo.ContentDescriptor;
import com.prirerex.Android.model.vo.EntityDescriptor;
import com.prirerex.Android.model.vo.LinkDescriptor;
import com.prirerex.Android.operation.Operation;
import com.prirerex.Android.operation.RefreshEntitlementsOperation;
import com.prirerex.Android.operation.RefreshOffersOperation;
import com.prirerex.Android.persistence.ModelObjectCache;
import com.prirerex.Android.signal.PropertyChange;
import com.prirerex.Android.utils.EntityDeliveryServiceParserException;
import com.prirerex.Android.utils.ModificationKey;
import com.prirerex.Android.utils.PrimitiveUtils;
import com.google.common.base.Joiner;
import com.google.common.base.Splitter;
import com.google.common.collect.Lists;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

/**
 * Base class for content elements such as Article, Collection, Banner and
 * DynamicBanner.
 */
public class ContentElement<T extends ContentElement> extends Entity<T> {

	/**
	 * These names serve as ORMLite column names and also as the property names carried by each
	 * PropertyChange that updateWith emits, so renaming one changes both.
	 */
	private static final String TITLE_COLUMN_NAME = "title";
	private static final String SHORT_TITLE_COLUMN_NAME = "shortTitle";
	private static final String ABSTRACT_COLUMN_NAME = "abstract";
	private static final String SHORT_ABSTRACT_COLUMN_NAME = "shortAbstract";
	private static final String DEPARTMENT_COLUMN_NAME = "department";
	private static final String CATEGORY_COLUMN_NAME = "category";
	private static final String AUTHOR_COLUMN_NAME = "author";
	private static final String AUTHOR_URL_COLUMN_NAME = "authorUrl";
	private static final String ADVERTISER_COLUMN_NAME = "advertiser";
	private static final String IS_AD_COLUMN_NAME = "isAd";
	private static final String THUMBNAIL_HREF_COLUMN_NAME = "thumbnailHref";
	private static final String SOCIAL_SHARING_URL_COLUMN_NAME = "socialSharingUrl";
	private static final String SOCIAL_SHARING_IMAGE_HREF_COLUMN_NAME = "socialSharingImageHref";
	private static final String KEYWORDS_COLUMN_NAME = "keywords";
	private static final String URL_COLUMN_NAME = "url";
	private static final String PRODUCTIDS_COLUMN_NAME = "productIds";
	private static final String IMPORTANCE_COLUMN_NAME = "importance";
	private static final String _availabilityDate_COLUMN_NAME = "availabilityDate";
	private static final String IS_UPGRADE_PENDING_COLUMN_NAME = "isUpgradePending";



	/**
	 * Resolves an element by id and type name, returning null when nothing matches. For example,
	 * ("x", "Banner") with no cached Banner "x" falls through to Banner's DAO.
	 */
	public static ContentElement<?> queryById(final String id,
			final String entityType) throws SQLException {
		ContentElement contentElement = null;
		ContentElement<?> cachedElement = queryByIdFromCache(id, entityType);

		// A cache hit returns without touching the database.
		if (cachedElement != null) {
			contentElement = cachedElement;
		} else {
			// A type name matching no case leaves the result null. A null entityType makes the
			// String switch throw NullPointerException.
			switch (entityType) {
			case "Article":
				// Each DAO query holds its subclass's DATABASE_LOCK, which serializes it with
				// other database work that uses the same lock.
				synchronized (Article.DATABASE_LOCK) {
					contentElement = Article.getDao().queryForId(id);
				}
				break;
			// Filtered collections have no DAO of their own. The owning collection id is derived
			// from the filtered id and loaded, and the filtered view is obtained from it. A
			// missing owner yields null.
			case "FilteredCollection": {
				final Collection unfilteredCollection = (Collection) Entity.queryForId(
						Collection.getCollectionIdFromFilteredCollectionId(id),
						"Collection");
				if (unfilteredCollection != null) {
					contentElement = unfilteredCollection
							.getOrCreateFilteredCollection(id);
				}
			}
				break;
			case "Collection":
				synchronized (Collection.DATABASE_LOCK) {
					contentElement = Collection.getDao().queryForId(id);
				}
				break;
			case "Banner":
				synchronized (Banner.DATABASE_LOCK) {
					contentElement = Banner.getDao().queryForId(id);
				}
				break;
			case "DynamicBanner":
				synchronized (DynamicBanner.DATABASE_LOCK) {
					contentElement = DynamicBanner.getDao().queryForId(id);
				}
				break;
			default:
				break;
			}
		}

		return contentElement;
	}

	/**
	 * Uses the same type dispatch as queryById but reads only the in-memory cache, returning null
	 * on a miss.
	 */
	private static ContentElement<?> queryByIdFromCache(final String id,
			final String entityType) throws SQLException {
		ContentElement contentElement = null;

		switch (entityType) {
		case "Article":
			contentElement = _modelObjectCache.get(Article.class, id);
			break;
		// A filtered collection is never looked up in the cache directly. It is built from the
		// cached unfiltered collection, if there is one.
		case "FilteredCollection": {
			final Collection unfilteredCollection = _modelObjectCache.get(
					Collection.class, Collection
							.getCollectionIdFromFilteredCollectionId(id));
			if (unfilteredCollection != null) {
				contentElement = unfilteredCollection
						.getOrCreateFilteredCollection(id);
			}
		}
			break;
		case "Collection":
			contentElement = _modelObjectCache.get(Collection.class, id);
			break;
		case "Banner":
			contentElement = _modelObjectCache.get(Banner.class, id);
			break;
		case "DynamicBanner":
			contentElement = _modelObjectCache.get(DynamicBanner.class, id);
			break;
		default:
			break;
		}

		return contentElement;
	}

	@DatabaseField(columnName = TITLE_COLUMN_NAME)
	private String _title = null;

	@DatabaseField(columnName = SHORT_TITLE_COLUMN_NAME)
	private String _shortTitle = null;

	/**
	 * LONG_STRING lets the abstract exceed the length of an ordinary string column.
	 */
	@DatabaseField(columnName = ABSTRACT_COLUMN_NAME, dataType = DataType.LONG_STRING)
	private String _abstract = null;

	@DatabaseField(columnName = SHORT_ABSTRACT_COLUMN_NAME)
	private String _shortAbstract = null;

	@DatabaseField(columnName = CATEGORY_COLUMN_NAME)
	private String _category = null;

	@DatabaseField(columnName = AUTHOR_COLUMN_NAME)
	private String _author = null;

	@DatabaseField(columnName = ADVERTISER_COLUMN_NAME)
	private String _advertiser = null;

	@DatabaseField(columnName = IS_AD_COLUMN_NAME)
	private boolean _isAd = false;

	/**
	 * SERIALIZABLE stores the whole image-href object as serialized bytes in one column.
	 */
	@DatabaseField(columnName = THUMBNAIL_HREF_COLUMN_NAME, dataType = DataType.SERIALIZABLE)
	private DynamicSizedImageHref _thumbnailHref = null;

	@DatabaseField(columnName = SOCIAL_SHARING_URL_COLUMN_NAME)
	private String _socialSharingUrl = null;

	@DatabaseField(columnName = SOCIAL_SHARING_IMAGE_HREF_COLUMN_NAME, dataType = DataType.SERIALIZABLE)
	private DynamicSizedImageHref _socialSharingImageHref = null;

	/**
	 * Holds product ids as one comma-joined string, for example "p1,p2". getProductIds splits it
	 * back into a list.
	 */
	@DatabaseField(columnName = PRODUCTIDS_COLUMN_NAME)
	private String _productIds = null;
	
	/**
	 * Nothing in this class reads or writes this column apart from its default value.
	 */
	@DatabaseField(columnName = IS_UPGRADE_PENDING_COLUMN_NAME)
	private boolean _isUpgradePending = false;
	
	@DatabaseField(columnName = IMPORTANCE_COLUMN_NAME)
	private String _importance = null;

	@DatabaseField(columnName = _availabilityDate_COLUMN_NAME)
	private Date _availabilityDate = null;

	/**
	 * The keyword list is stored serialized. This is why the field is typed as ArrayList rather
	 * than List.
	 */
	@DatabaseField(columnName = KEYWORDS_COLUMN_NAME, dataType = DataType.SERIALIZABLE)
	private ArrayList<String> _keywords = null;

	@DatabaseField(columnName = URL_COLUMN_NAME)
	private String _url = null;

	@DatabaseField(columnName = DEPARTMENT_COLUMN_NAME)
	private String _department;
	
	@DatabaseField(columnName = AUTHOR_URL_COLUMN_NAME)
	private String _authorUrl;

	/**
	 * Static so that the static queryById methods can reach it. It is filled by the static
	 * injection, not per instance.
	 */
	@Inject
	static ModelObjectCache _modelObjectCache;

	/**
	 * Filled per instance by the members injection that the adapter's get performs.
	 */
	@Inject
	EntitlementService _entitlementService;

	/**
	 * Separate monitors let an entitlement refresh and an offers refresh be requested at the same
	 * time without blocking each other.
	 */
	private final Object _refreshEntitlementsLock = new Object();
	private final Object _refreshOffersLock = new Object();

	/**
	 * Used by the injection adapter's get, which sets no field besides the injected ones.
	 */
	ContentElement() {
	}

	/**
	 * Initializes the ContentElement from a ContentDescriptor.
	 * 
	 * @param desc
	 *            The descriptor.
	 */
	protected ContentElement(final ContentDescriptor desc) {
		super(desc);
		_title = desc.title;
		_shortTitle = desc.shortTitle;
		_abstract = desc.longAbstract;
		_shortAbstract = desc.shortAbstract;
		_category = desc.category;
		_department = desc.department;
		_author = desc.author;
		_authorUrl = desc.authorUrl;
		_isAd = PrimitiveUtils.safeAssign(desc.isAd);
		// Joins the list with commas, for example ["a", "b"] becomes "a,b". A null list leaves the
		// field null.
		_productIds = desc.productIds == null ? null : Joiner.on(',').join(
				desc.productIds);
		_importance = desc.importance;
		_advertiser = desc.advertiser;
		_keywords = desc.keywords;
		_url = desc.url;
		_availabilityDate = desc.availabilityDate;
		_socialSharingUrl = desc.socialShareUrl;

		// Only the "thumbnail" and "socialSharing" link keys are read. Others are ignored, and
		// absent keys leave the hrefs null.
		if (desc.links != null) {
			final Map<String, LinkDescriptor> links = desc.links;
			if (links.containsKey("thumbnail")) {
				_thumbnailHref = new DynamicSizedImageHref(
						links.get("thumbnail"));
			}

			if (links.containsKey("socialSharing")) {
				_socialSharingImageHref = new DynamicSizedImageHref(
						links.get("socialSharing"));
			}
		}
	}

	/**
	 * Always returns null here.
	 */
	@Override
	public EntityDescriptor jsonToDescriptor(final InputStream json)
			throws EntityDeliveryServiceParserException {
		return null;
	}

	/**
	 * Iterates the attributes of the provided ContentDescriptor and sets local
	 * object properties accordingly. Fires change signals for all attributes
	 * changes, suppressed if the final parameter is true.
	 */
	@Override
	public List<PropertyChange<T>> updateWith(final ModificationKey key, Object caller,
			final EntityDescriptor desc, final boolean suppressChangeSignal) {
		// A null descriptor also fails this check, because instanceof is false for null.
		if (!(desc instanceof ContentDescriptor)) {
			throw new IllegalArgumentException(
					"You must provide a ContentDescriptor to update a ContentElement");
		}

		final ContentDescriptor contentDescriptor = (ContentDescriptor) desc;

		List<PropertyChange<T>> changeList = new ArrayList<>();
		_writeLock.lock();
		try {
			// The base fields are merged with signals suppressed, so their changes join this list
			// and all changes go out in a single dispatch.
			changeList.addAll(super.updateWith(key, caller, desc, true));

			// Each field follows the same rule: a null descriptor value means "unchanged", so an
			// update can never clear a field to null. For example, title "A" with descriptor "B"
			// records the change (A to B) and stores B.
			if (contentDescriptor.title != null
					&& !contentDescriptor.title.equals(_title)) {
				changeList.add(new PropertyChange<T>((T) this,
						TITLE_COLUMN_NAME, _title, contentDescriptor.title,
						null));
				_title = contentDescriptor.title;

			}

			if (contentDescriptor.shortTitle != null
					&& !contentDescriptor.shortTitle.equals(_shortTitle)) {
				changeList.add(new PropertyChange<T>((T) this,
						SHORT_TITLE_COLUMN_NAME, _shortTitle,
						contentDescriptor.shortTitle, null));
				_shortTitle = contentDescriptor.shortTitle;

			}

			if (contentDescriptor.longAbstract != null
					&& !contentDescriptor.longAbstract.equals(_abstract)) {
				changeList.add(new PropertyChange<T>((T) this,
						ABSTRACT_COLUMN_NAME, _abstract,
						contentDescriptor.longAbstract, null));
				_abstract = contentDescriptor.longAbstract;
			}

			if (contentDescriptor.shortAbstract != null
					&& !contentDescriptor.shortAbstract.equals(_shortAbstract)) {
				changeList.add(new PropertyChange<T>((T) this,
						SHORT_ABSTRACT_COLUMN_NAME, _shortAbstract,
						contentDescriptor.shortAbstract, null));
				_shortAbstract = contentDescriptor.shortAbstract;
			}

			if (contentDescriptor.category != null
					&& !contentDescriptor.category.equals(_category)) {
				changeList.add(new PropertyChange<T>((T) this,
						CATEGORY_COLUMN_NAME, _category,
						contentDescriptor.category, null));
				_category = contentDescriptor.category;
			}
			
			if(contentDescriptor.department != null
					&& !contentDescriptor.department.equals(_department)){
				changeList.add(new PropertyChange<T>((T) this,
						DEPARTMENT_COLUMN_NAME, _department,
						contentDescriptor.department, null));
				_department = contentDescriptor.department;
			}

			if (contentDescriptor.author != null
					&& !contentDescriptor.author.equals(_author)) {
				changeList.add(new PropertyChange<T>((T) this,
						AUTHOR_COLUMN_NAME, _author, contentDescriptor.author,
						null));
				_author = contentDescriptor.author;
			}

			if (contentDescriptor.authorUrl != null
					&& !contentDescriptor.authorUrl.equals(_authorUrl)) {
				changeList.add(new PropertyChange<T>((T) this,
						AUTHOR_URL_COLUMN_NAME, _authorUrl, contentDescriptor.authorUrl,
						null));
				_authorUrl = contentDescriptor.authorUrl;
			}
			
			if (contentDescriptor.advertiser != null
					&& !contentDescriptor.advertiser.equals(_advertiser)) {
				changeList.add(new PropertyChange<T>((T) this,
						ADVERTISER_COLUMN_NAME, _advertiser,
						contentDescriptor.advertiser, null));
				_advertiser = contentDescriptor.advertiser;
			}

			// The boxed descriptor flag is compared by value, so only a real true/false difference
			// records a change.
			if (contentDescriptor.isAd != null
					&& _isAd != contentDescriptor.isAd.booleanValue()) {
				changeList.add(new PropertyChange<T>((T) this,
						IS_AD_COLUMN_NAME, _isAd, contentDescriptor.isAd, null));
				_isAd = contentDescriptor.isAd;
			}

			// The comparison is made on the joined string. For example, stored "a,b" against
			// descriptor ["a", "b"] gives no change. The PropertyChange carries list forms: the
			// old list from getProductIds and the descriptor's new list.
			if (contentDescriptor.productIds != null) {
				final String newProductIds = Joiner.on(',').join(
						contentDescriptor.productIds);
				if (!newProductIds.equals(_productIds)) {
					changeList.add(new PropertyChange<T>((T) this,
							PRODUCTIDS_COLUMN_NAME, getProductIds(),
							contentDescriptor.productIds, null));
					_productIds = newProductIds;
				}
			}

			if (contentDescriptor.keywords != null) {
				// Keywords are compared by their string form. A null stored list becomes "null",
				// so any non-null descriptor list then counts as a change.
				final String strNewKeywords = String.valueOf(contentDescriptor.keywords);
				final String strOldKeywords = String.valueOf(getKeywords());
				if (!strNewKeywords.equals(strOldKeywords)) {
					changeList.add(new PropertyChange<T>((T) this,
							KEYWORDS_COLUMN_NAME, getKeywords(),
							contentDescriptor.keywords, null));
					_keywords = contentDescriptor.keywords;
				}
			}

			if (contentDescriptor.importance != null && !contentDescriptor.importance.equals(_importance)) {
				changeList.add(new PropertyChange<T>((T) this,
						IMPORTANCE_COLUMN_NAME, _importance,
						contentDescriptor.importance, null));
				_importance = contentDescriptor.importance;
			}
			
			if (contentDescriptor.socialShareUrl != null
					&& !contentDescriptor.socialShareUrl
							.equals(_socialSharingUrl)) {
				changeList.add(new PropertyChange<T>((T) this,
						SOCIAL_SHARING_URL_COLUMN_NAME, _socialSharingUrl,
						contentDescriptor.socialShareUrl, null));
				_socialSharingUrl = contentDescriptor.socialShareUrl;
			}

			if (contentDescriptor.links != null) {
				final Map<String, LinkDescriptor> links = contentDescriptor.links;
				if (links.containsKey("thumbnail")) {
					// A new href object is built each time and compared by equals, so an identical
					// link records no change.
					final DynamicSizedImageHref newValue = new DynamicSizedImageHref(
							links.get("thumbnail"));
					if (!newValue.equals(_thumbnailHref)) {
						changeList
								.add(new PropertyChange<T>((T) this,
										THUMBNAIL_HREF_COLUMN_NAME,
										_thumbnailHref, newValue, null));
						_thumbnailHref = newValue;
					}
				}

				if (links.containsKey("socialSharing")) {
					final DynamicSizedImageHref newValue = new DynamicSizedImageHref(
							links.get("socialSharing"));
					if (!newValue.equals(_socialSharingImageHref)) {
						changeList
								.add(new PropertyChange<T>((T) this,
										SOCIAL_SHARING_IMAGE_HREF_COLUMN_NAME,
										_socialSharingImageHref, newValue, null));
						_socialSharingImageHref = newValue;
					}
				}
			}

			// Any recorded change, including those from the base class, marks the entity as not
			// persisted, so it will be saved again.
			if (!changeList.isEmpty()) {
				_persisted.set(false);
			}
		} finally {
			// Unlocking comes before the dispatch, so listeners run without the write lock and can
			// call the getters.
			_writeLock.unlock();
			if (!changeList.isEmpty() && !suppressChangeSignal) {
				_changedSignal.dispatch(changeList);
			}
		}
		// The list is returned even when signals were suppressed, so a caller can dispatch or
		// combine the changes itself.
		return changeList;
	}
	
	/**
	 * Gets the title from the content element.
	 * 
	 * @return The title.
	 */
	public String getTitle() {
		// Like each getter below, this reads under the read lock, so it never sees a field halfway
		// through updateWith.
		_readLock.lock();
		try {
			return _title;
		} finally {
			_readLock.unlock();
		}
	}

	/**
	 * Gets the short title from the content element.
	 * 
	 * @return The short title.
	 */
	public String getShortTitle() {
		_readLock.lock();
		try {
			return _shortTitle;
		} finally {
			_readLock.unlock();
		}
	}

	/**
	 * Gets the abstract associated with the content element.
	 * 
	 * @return The abstract.
	 */
	public String getAbstract() {
		_readLock.lock();
		try {
			return _abstract;
		} finally {
			_readLock.unlock();
		}
	}

	/**
	 * Gets the short abstract associated with the content element.
	 * 
	 * @return The short abstract.
	 */
	public String getShortAbstract() {
		_readLock.lock();
		try {
			return _shortAbstract;
		} finally {
			_readLock.unlock();
		}
	}

	/**
	 * Gets the category of the content element.
	 * 
	 * @return The category
	 */
	public String getCategory() {
		_readLock.lock();
		try {
			return _category;
		} finally {
			_readLock.unlock();
		}
	}
	
	/**
	 * Gets the department of the content element.
	 * 
	 * @return The department
	 */
	public String getDepartment() {
		_readLock.lock();
		try {
			return _department;
		} finally {
			_readLock.unlock();
		}
	}

	/**
	 * Gets the author of the content element.
	 * 
	 * @return The author
	 */
	public String getAuthor() {
		_readLock.lock();
		try {
			return _author;
		} finally {
			_readLock.unlock();
		}
	}

	/**
	 * Gets the Author Url 
	 * 
	 * @return The authorUrl
	 */
	public String getAuthorUrl() {
		_readLock.lock();
		try {
			return _authorUrl;
		} finally {
			_readLock.unlock();
		}
	}
	
	/**
	 * Gets the advertiser of the content element.
	 * 
	 * @return The advertiser
	 */
	public String getAdvertiser() {
		_readLock.lock();
		try {
			return _advertiser;
		} finally {
			_readLock.unlock();
		}
	}

	/**
	 * Gets the isAd property.
	 * 
	 * @return the is ad.
	 */
	public boolean isAd() {
		_readLock.lock();
		try {
			return _isAd;
		} finally {
			_readLock.unlock();
		}
	}

	/**
	 * Gets the dynamicThumbnailHref.
	 * 
	 * @return the thumbnail href.
	 */
	public DynamicSizedImageHref getDynamicThumbnailHref() {
		_readLock.lock();
		try {
			return _thumbnailHref;
		} finally {
			_readLock.unlock();
		}
	}

	/**
	 * Gets the social sharing url of the content element.
	 * 
	 * @return The social sharing url
	 */
	public String getSocialSharingUrl() {
		_readLock.lock();
		try {
			return _socialSharingUrl;
		} finally {
			_readLock.unlock();
		}
	}

	/**
	 * Gets the dynamic social sharing image href.
	 * 
	 * @return the dynamic social sharing image href.
	 */
	public DynamicSizedImageHref getDynamicSocialSharingImageHref() {
		_readLock.lock();
		try {
			return _socialSharingImageHref;
		} finally {
			_readLock.unlock();
		}
	}

	/**
	 * Gets the keywords of the content element.
	 * 
	 * @return The keywords
	 */
	public List<String> getKeywords() {
		_readLock.lock();
		try {
			// Returns the stored list itself, so callers share it with this object.
			return _keywords;
		} finally {
			_readLock.unlock();
		}
	}

	/**
	 * Gets the url associated with the content element.
	 * 
	 * @return The url.
	 */
	public String getUrl() {
		_readLock.lock();
		try {
			return _url;
		} finally {
			_readLock.unlock();
		}
	}

	/**
	 * The product ids associated with this ContentElement for purposes of
	 * entitlement verification.
	 * 
	 * @return the product ids.
	 */
	public List<String> getProductIds() {
		// Builds a new list on each call. A null field gives an empty list, and omitEmptyStrings
		// drops blanks, so "a,,b" becomes ["a", "b"] and "" becomes [].
		_readLock.lock();
		try {
			List<String> productIds = null;
			if (_productIds != null) {
				final Iterable<String> resultIterable = Splitter.on(',').omitEmptyStrings().split(_productIds);
				productIds = Lists.newArrayList(resultIterable);
			} else {
				productIds = new ArrayList<String>();
			}

			return productIds;
		} finally {
			_readLock.unlock();
		}
	}

	/**
	 * Gets the importance of the content element.
	 * 
	 * @return The importance
	 */
	public String getImportance() {
		_readLock.lock();
		try {
			return _importance;
		} finally {
			_readLock.unlock();
		}
	}

	/**
	 * The availability date for this ContentElement.
	 * 
	 * @return the availability date.
	 */
	public Date getAvailabilityDate() {
		_readLock.lock();
		try {
			return _availabilityDate;
		} finally {
			_readLock.unlock();
		}
	}

	/**
	 * Sees if this ContentElement is entitled for consumption.
	 * 
	 * @return true if the user is entitled to view this ContentElement.
	 */
	public boolean isEntitled() {
		// By default, expired entitlements are not accepted.
		return isEntitled(false);
	}

	/**
	 * Sees if this ContentElement is entitled for consumption. If
	 * 'acceptExpiredEntitlements' is true, expired entitlements are also
	 * taken into account.
	 * 
	 * @param acceptExpiredEntitlements
	 * @return true if the user is entitled to view this ContentElement.
	 */
	public boolean isEntitled(boolean acceptExpiredEntitlements) {
		final Entitlement entitlement = _entitlementService
				.getExistingEntitlement(getProductIds(),
						acceptExpiredEntitlements);
		// Both conditions are needed: an entitlement must exist and must also report
		// isEntitlement() as true.
		return entitlement != null && entitlement.isEntitlement();
	}

	/**
	 * Sees if this ContentElement has an existing Entitlement.
	 * 
	 * @return true if this ContentElement has an existing Entitlement.
	 */
	public boolean hasEntitlement() {
		final Entitlement entitlement = _entitlementService
				.getExistingEntitlement(getProductIds());
		// Unlike isEntitled, this is true for any existing entitlement, whatever isEntitlement()
		// returns.
		return entitlement != null;
	}

	/**
	 * Issues an operation to refresh the entitlement status of this element,
	 * or returns the one already running.
	 * 
	 * @return A reference to the operation.
	 */
	public RefreshEntitlementsOperation refreshEntitlements() {
		// The lock makes the check and the start one step, so two concurrent callers cannot each
		// start a refresh. Only the current state-changing operation is checked for reuse.
		synchronized (_refreshEntitlementsLock) {
			Operation existingOperation = getCurrentStateChangingOperation();
			if (existingOperation instanceof RefreshEntitlementsOperation) {
				return (RefreshEntitlementsOperation) existingOperation;
			} else {
				RefreshEntitlementsOperation operation = _operationFactory
						.createRefreshEntitlementsOperation(this);
				try {
					// If the start throws DoubleStartException, it is logged and the operation is
					// still returned to the caller.
					operation.start(_executor);
				} catch (Operation.DoubleStartException e) {
					// Not expected; log it and still return the operation.
					DpsLog.e(DpsLogCategory.OPERATIONS, e,
							"Unexpected DoubleStartException");
				}

				return operation;
			}
		}
	}

	/**
	 * Issues an operation to refresh the offers associated with this element,
	 * or returns the one already running.
	 * 
	 * @return A reference to the operation.
	 */
	public RefreshOffersOperation refreshOffers() {
		synchronized (_refreshOffersLock) {
			// Unlike refreshEntitlements, this scans every current operation and returns the first
			// RefreshOffersOperation it finds.
			final Map<String, Operation<?>> operationMap = getCurrentOperations();
			for (final Operation<?> existingOp : operationMap.values()) {
				if (existingOp instanceof RefreshOffersOperation) {
					return (RefreshOffersOperation) existingOp;
				}
			}

			final RefreshOffersOperation operation = _operationFactory
					.createRefreshOffersOperation(this);
			try {
				operation.start(_executor);
			} catch (Operation.DoubleStartException e) {
				// Not expected; log it and still return the operation.
				DpsLog.e(DpsLogCategory.OPERATIONS, e,
						"Unexpected DoubleStartException");
			}

			return operation;
		}
	}

	/**
	 * The base class has no DAO of its own; subclasses provide theirs.
	 */
	@Override
	protected Dao<T, String> getInternalDao() throws SQLException {
		// Always returns null here.
		return null;
	}

	@Override
	protected Object getDatabaseLock() {
		// Logs an error and returns null, so a caller must not synchronize on the result.
		DpsLog.e(DpsLogCategory.DATABASE,
				"Attempting to get a database lock from an Abstract class: ContentElement");
		return null;
	}
}
