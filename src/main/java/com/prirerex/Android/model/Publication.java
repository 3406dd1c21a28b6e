/*
 * Models a publication as a stored entity. A descriptor from the delivery service seeds its title,
 * sharing flag, link hrefs, search flag and top-level content, and later descriptors are merged in
 * by updateWith, which returns a PropertyChange for each field it alters. updateWith writes under
 * the inherited write lock and the getters read under the read lock. The top-level content is a
 * CollectionElement built through the injected EntityFactory in postConstruct or updateWith; a row
 * loaded from the database re-queries that element on first access. All storage goes through one
 * static Dao, created on first use from the statically injected PersistenceManager.
 */
package com.prirerex.Android.model;

import com.prirerex.Android.MainApplication;
import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.model.factory.EntityFactory;
import com.prirerex.Android.model.joins.CollectionElement;
import com.prirerex.Android.model.vo.CollectionDescriptor;
import com.prirerex.Android.model.vo.ContentDescriptor;
import com.prirerex.Android.model.vo.EntityDescriptor;
import com.prirerex.Android.model.vo.LinkDescriptor;
import com.prirerex.Android.model.vo.PublicationDescriptor;
import com.prirerex.Android.persistence.ModelObjectCache;
import com.prirerex.Android.persistence.PersistenceManager;
import com.prirerex.Android.signal.PropertyChange;
import com.prirerex.Android.utils.EntityDeliveryServiceParser;
import com.prirerex.Android.utils.EntityDeliveryServiceParserException;
import com.prirerex.Android.utils.ModificationKey;
import com.prirerex.Android.utils.PrimitiveUtils;
import com.google.common.base.Objects;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

@DatabaseTable
public class Publication extends Entity<Publication> {

	// Variables to Load in the Instance
	@Inject
	static PersistenceManager _persistenceManager;
	@Inject
	EntityFactory 				  _entityFactory;
	@Inject
	EntityDeliveryServiceParser   _entityParser;
	/**
	 * Created by getDao on first use and then reused by every Publication.
	 */
	static Dao<Publication, String>  _dao			= null;
	/**
	 * Class-wide lock object, handed to the base class through getDatabaseLock.
	 */
	public static final Object DATABASE_LOCK = new Object();
	
	static public Dao<Publication, String> getDao() throws SQLException {
		if (_dao == null ) {
			_dao = _persistenceManager.createDao(Publication.class, "Publication");
		}

		return _dao;
	}

	/**
	 * Used when a row is loaded. _hasLoadedTopLevelContent keeps its initial false, so the first
	 * getTopLevelContent call re-queries the stored element by id.
	 */
	Publication() {
		// Empty constructor for load
	}

	/**
	 * Each href is read only when its link key is present, so a missing link leaves that field
	 * null. The top-level descriptor is only kept here; the collection objects are built later in
	 * postConstruct, which needs the injected _entityFactory.
	 */
	public Publication( PublicationDescriptor desc ) {
		super(desc);

		_title = desc.title;
		_isSocialSharingEnabled = PrimitiveUtils.safeAssign(desc.socialSharingEnabled);
		// Because the element is built from the descriptor in postConstruct, getTopLevelContent
		// must not re-query it, so the flag starts as true.
		_hasLoadedTopLevelContent.set(true); // We will provide a fully loaded TopLevelContent

		if ( desc.links != null ) {
			final Map<String, LinkDescriptor> links = desc.links;

			if ( links.containsKey("getEntity") ) {
				_getEntityHref = links.get("getEntity").href;
			}

			if ( links.containsKey("logo") ) {
				_logoHref = desc.links.get("logo").href;
			}
			if (links.containsKey("search")) {
				_searchHref = desc.links.get("search").href;
			}
			if(links.containsKey("registerDeviceForPushNotifications")) {
				_pushEndpointHref = desc.links.get("registerDeviceForPushNotifications").href;
			}
			if (links.containsKey("getArticleProductIds")){
				_getArticleProductIdsHref = links.get("getArticleProductIds").href;
			}
		}

		// True only when the search link and the needed flags are all present; see
		// getIsSearchEnabledFromDesc.
		_isSearchEnabled = getIsSearchEnabledFromDesc(desc);
		_topLevelContentDescriptor = getTopLevelContentDescriptor(desc);
		// Shell descriptors without top-level content are not logged as errors.
		if(_topLevelContentDescriptor == null) {
			if(!desc.isShell) {
				DpsLog.e(DpsLogCategory.PARSING, "Publication doesn't appear to have any topLevelContent");
			}
		}
		else {
			// Ties the content descriptor to this publication's id before postConstruct turns it
			// into a collection.
			_topLevelContentDescriptor.publicationId = getId();
		}
	}


	/**
	 * Registers this instance in the DAO's object cache, which the cast requires to be a
	 * ModelObjectCache. A failure there is only logged, and the top-level collection is still
	 * built and stored.
	 */
	@Override
	public void postConstruct() {
		super.postConstruct();
		// Register this instance in the object cache through silentPut rather than a regular put.
		try {
			((ModelObjectCache)Publication.getDao().getObjectCache()).silentPut(Publication.class, getId(), this);
		}
		catch(SQLException e) {
			DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to add a Publication to the ModelObjectCache");
		}
		if ( _topLevelContentDescriptor != null ) {
			// The cast holds for values from getTopLevelContentDescriptor, which only returns
			// CollectionDescriptor. The new element has no parent collection and wraps the fetched
			// or newly made collection.
			final Collection collection = _entityFactory.getOrCreateFilteredCollection((CollectionDescriptor) _topLevelContentDescriptor);
			_topLevelContent = _entityFactory.createCollectionElement((Collection)null, collection, -1, 0, null, null);
			// The collection is persisted before the element that refers to it. A SQLException is
			// logged, not thrown, so the in-memory element stays set.
			try {
				collection.persist();
				_topLevelContent.persist();
			}
			catch(SQLException e) {
				DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to persist topLevelContent element");
			}
		}
	}

	@Override
	public String getType() {
		return "Publication";
	}

	/**
	 * Merges a newer descriptor. It rejects other descriptor types, then under the write lock lets
	 * the base class apply its own fields with its signal suppressed, and compares each
	 * publication field, recording the old and new value. A null in the descriptor never clears a
	 * field, except for the search flag. Any change marks the entity as not persisted.
	 */
	@Override
	public List<PropertyChange<Publication>> updateWith(
			ModificationKey modificationKey,
			Object                                                    caller,
			EntityDescriptor                                          entityDescriptor,
			boolean suppressChangeSignal) {

		List<PropertyChange<Publication>> changes;

		CollectionDescriptor cd;

		if ( !(entityDescriptor instanceof PublicationDescriptor) ) {
			throw new IllegalArgumentException("You must provide an PublicationDescriptor to update a Publication");
		}

		PublicationDescriptor pd = (PublicationDescriptor)entityDescriptor;

		changes = new ArrayList<>();
		_writeLock.lock();
		try {
			// The base class's changes come first in the returned list.
			changes.addAll(super.updateWith(modificationKey, caller, entityDescriptor, true));
			if ( pd.title != null && !pd.title.equals(_title) ) {
				changes.add(new PropertyChange<Publication>(this, "title", _title, pd.title, caller));
				_title = pd.title;
			}

			if ( pd.socialSharingEnabled != null && !(pd.socialSharingEnabled.equals(_isSocialSharingEnabled)) ) {
				changes.add(new PropertyChange<Publication>(this, "isSocialSharingEnabled", _isSocialSharingEnabled, pd.socialSharingEnabled, caller));
				_isSocialSharingEnabled = pd.socialSharingEnabled;
			}

			// Check each of our important links for changes.
			if ( pd.links != null ) {
				final Map<String, LinkDescriptor> links = pd.links;

				// The search, push and product-id hrefs are only checked inside this branch. A
				// descriptor without a getEntity link therefore leaves all four hrefs unchanged,
				// unlike in the constructor.
				if ( links.containsKey("getEntity") ) {
					final String getEntityHref = (pd.links.get("getEntity")).href;
					if (!getEntityHref.equals(_getEntityHref)) {
						changes.add(new PropertyChange<Publication>(this, "getEntityHref", _getEntityHref, getEntityHref, caller));
						_getEntityHref = getEntityHref;
					}

					final String searchHref = getSeachHrefFromDesc(pd);
					if(searchHref != null && !searchHref.equals(_searchHref)) {
						changes.add(new PropertyChange<Publication>(this, "searchHref", _searchHref, searchHref, caller));
						_searchHref = searchHref;
					}

					final String pushHref = getPushEndpointHrefFromDesc(pd);
					if(pushHref != null && ! pushHref.equals(_pushEndpointHref)) {
						changes.add(new PropertyChange<Publication>(this, "pushEndpointHref", _pushEndpointHref, pushHref, caller));
						_pushEndpointHref = pushHref;
					}

					final String getArticleProductIdsHref = links.containsKey("getArticleProductIds") ? links.get("getArticleProductIds").href : null;
					if(getArticleProductIdsHref != null && !getArticleProductIdsHref.equals(_getArticleProductIdsHref)){
						changes.add(new PropertyChange<Publication>(this, "getArticleProductIdsHref", _getArticleProductIdsHref, getArticleProductIdsHref, caller));
						_getArticleProductIdsHref = getArticleProductIdsHref;
					}
				}
			}

			// Unlike the hrefs, the flag is recomputed on every update. Example, outside
			// preflight: searchEnabled true, searchProductionEnabled true, no search link gives
			// false, and a change is recorded if the flag was true.
			boolean isSearchEnabled = getIsSearchEnabledFromDesc(pd);
			if(isSearchEnabled != _isSearchEnabled) {
				changes.add(new PropertyChange<Publication>(this, "isSearchEnabled", _isSearchEnabled, isSearchEnabled, caller));
				_isSearchEnabled = isSearchEnabled;
			}

			// A missing top-level descriptor is logged, and the current element is kept.
			cd = getTopLevelContentDescriptor(pd);
			if(cd == null) {
				DpsLog.e(DpsLogCategory.PARSING, "Publication doesn't appear to have any topLevelContent");
			}

			// Replaces the element only when there is none or its content's entity id differs from
			// the descriptor's entityId. With the same id nothing is rebuilt and no change is
			// recorded. getTopLevelContent may first load the element from the database.
			if (cd != null && (getTopLevelContent() == null || !cd.entityId.equals(getTopLevelContent().getContentElement().getEntityId()))  ) {
				final CollectionElement oldTopLevel = getTopLevelContent();
				Collection collection = _entityFactory.getOrCreateFilteredCollection(cd);
					_topLevelContent = _entityFactory.createCollectionElement((Collection)null, collection, 0, 0, null, null);
					try {
						collection.persist();
						_topLevelContent.persist();
					}
					catch(SQLException e) {
						DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to persist topLevelContent element");
					}
					changes.add(new PropertyChange<Publication>(this, "topLevelContent", oldTopLevel, _topLevelContent, caller));
			}

			final String newLogoHref = getLogoHrefFromDesc((PublicationDescriptor) entityDescriptor);

			if (newLogoHref != null && !newLogoHref.equals(_logoHref)) {
				changes.add(new PropertyChange<Publication>(this, "logo", _logoHref, newLogoHref, caller));
				_logoHref = newLogoHref;
			}

			// An identical descriptor yields no changes and leaves the persisted flag as it was.
			if ( !changes.isEmpty() ) {
				_persisted.set(false);
			}
		}
		finally {
			_writeLock.unlock();
		}

		return changes;
	}

	/**
	 * Outside preflight the production flag decides; in preflight the preflight flag does. In both
	 * modes searchEnabled and a search href are also required. Example: in preflight with
	 * searchEnabled true, searchPreflightEnabled true and a search link, the result is true
	 * whatever the production flag is.
	 */
	private boolean getIsSearchEnabledFromDesc(PublicationDescriptor pd) {
		boolean isSearchEnabled;
		String searchHref = getSeachHrefFromDesc(pd);
		if(MainApplication.isPreflight()) {
			isSearchEnabled = PrimitiveUtils.safeAssign(pd.searchEnabled) && PrimitiveUtils.safeAssign(pd.searchPreflightEnabled) && searchHref != null;
		}
		else {
			isSearchEnabled = PrimitiveUtils.safeAssign(pd.searchEnabled) && PrimitiveUtils.safeAssign(pd.searchProductionEnabled) && searchHref != null;
		}
		return isSearchEnabled;
	}

	/**
	 * Null when the descriptor has no links or no search key.
	 */
	private String getSeachHrefFromDesc(PublicationDescriptor pd) {
		if(pd.links != null && pd.links.containsKey("search")) {
			return pd.links.get("search").href;
		}
		else {
			return null;
		}
	}
	private String getPushEndpointHrefFromDesc(PublicationDescriptor pd) {
		if(pd.links != null && pd.links.containsKey("registerDeviceForPushNotifications")) {
			return pd.links.get("registerDeviceForPushNotifications").href;
		}
		else {
			return null;
		}
	}

	/**
	 * Uses the injected parser, so members must be injected before this is called.
	 */
	@Override
	public EntityDescriptor jsonToDescriptor(InputStream input)
			throws EntityDeliveryServiceParserException {
		return _entityParser.parsePublication(input);
	}

	/**
	 * Each getter takes the read lock, so it waits while updateWith holds the write lock and never
	 * returns a value from partway through an update.
	 */
	public String getGetEntityHref() {
		_readLock.lock();
		try {
			return _getEntityHref;
		}
		finally {
			_readLock.unlock();
		}
	}

	public boolean isSearchEnabled() {
		_readLock.lock();
		try {
			return _isSearchEnabled;
		}
		finally {
			_readLock.unlock();
		}
	}

	public boolean isSocialSharingEnabled() {
		_readLock.lock();
		try {
			return _isSocialSharingEnabled;
		} finally {
			_readLock.unlock();
		}
	}

	/**
	 * getAndSet makes the reload happen at most once per instance, even across threads. The first
	 * caller flips the flag and re-queries the element by id, replacing the id-only object from
	 * the foreign column; later callers just read. If the query fails, the id-only object stays
	 * and is not retried. With no element stored, the flag is still set and nothing is queried.
	 */
	public CollectionElement getTopLevelContent() {
		if ( !_hasLoadedTopLevelContent.getAndSet(true) && _topLevelContent != null ) {
			try {
				_topLevelContent = CollectionElement.getDao().queryForId( _topLevelContent.getId() );
			}
			catch ( SQLException e ) {
				DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to load ContentElement from Database");
			}
		}

		_readLock.lock();
		try {
			return _topLevelContent;
		}
		finally {
			_readLock.unlock();
		}
	}

	public String getLogoHref() {
		_readLock.lock();
		try {
			return _logoHref;
		}
		finally {
			_readLock.unlock();
		}
	}

	public String getSearchHref() {
		_readLock.lock();
		try {
			return _searchHref;
		}
		finally {
			_readLock.unlock();
		}
	}

	public String getPushEndpointHref() {
		_readLock.lock();
		try {
			return _pushEndpointHref;
		}
		finally {
			_readLock.unlock();
		}
	}

	public String getGetArticleProductIdsHref() {
		_readLock.lock();
		try {
			return _getArticleProductIdsHref;
		}
		finally {
			_readLock.unlock();
		}
	}


	/**
	 * Gives the base class the shared static DAO.
	 */
	@Override
	protected Dao<Publication, String> getInternalDao() throws SQLException {
		return getDao();
	}

	/**
	 * Gives the base class the shared class-wide lock.
	 */
	@Override
	protected Object getDatabaseLock() {
		return DATABASE_LOCK;
	}

	/**
	 * Returns true at once when the base comparison says similar. Otherwise it recomputes from the
	 * logo href, the top-level selfHref, the search flag, the search href and the push href, and
	 * is true only if all five match the descriptor. The cast throws ClassCastException for
	 * descriptors of other types.
	 */
	@Override
	public boolean isSimilar(EntityDescriptor entityDesc) {
		boolean similar = true;
		if(!super.isSimilar(entityDesc)) {
			PublicationDescriptor pd = (PublicationDescriptor) entityDesc;
			similar = Objects.equal(getLogoHref(), getLogoHrefFromDesc(pd));
			final CollectionDescriptor tlcDesc = getTopLevelContentDescriptor(pd);
			similar = similar && Objects.equal( _topLevelContentDescriptor == null ? null : _topLevelContentDescriptor.selfHref, tlcDesc == null ? null : tlcDesc.selfHref);
			similar = similar && Objects.equal(isSearchEnabled(), getIsSearchEnabledFromDesc(pd));
			similar = similar && Objects.equal(getSearchHref(), getSeachHrefFromDesc(pd));
			similar = similar && Objects.equal(getPushEndpointHref(), getPushEndpointHrefFromDesc(pd));
		}
		return similar;
	}

	/**
	 * Takes the first match in a fixed order: embedded topLevelContent, tablet content on a
	 * tablet, phone content, then the same three as browse-page links made into shell descriptors.
	 * Example: on a phone, with only topLevelTabletContent and a topLevelPhoneContentBrowsePage
	 * link, the tablet entry is skipped and the browse-page link is used.
	 */
	public static CollectionDescriptor getTopLevelContentDescriptor(PublicationDescriptor pd) {
		final CollectionDescriptor cd;
			if(pd.topLevelContent.containsKey("topLevelContent")) {
				cd = pd.topLevelContent.get("topLevelContent");
			}
			else if(MainApplication.isTablet() && pd.topLevelContent.containsKey("topLevelTabletContent")) {
				cd = pd.topLevelContent.get("topLevelTabletContent");
			}
			else if(pd.topLevelContent.containsKey("topLevelPhoneContent")) {
				cd = pd.topLevelContent.get("topLevelPhoneContent");
			}
			else if(pd.links.containsKey("topLevelContentBrowsePage")) {
				cd = linkToCollectionDesc(pd.links.get("topLevelContentBrowsePage"));
			}
			else if(MainApplication.isTablet() && pd.links.containsKey("topLevelTabletContentBrowsePage")) {
				cd = linkToCollectionDesc(pd.links.get("topLevelTabletContentBrowsePage"));
			}
			else if(pd.links.containsKey("topLevelPhoneContentBrowsePage")) {
				cd = linkToCollectionDesc(pd.links.get("topLevelPhoneContentBrowsePage"));
			}
			else {
				cd = null;
			}
		return cd;
	}

	/**
	 * The link's href becomes the selfHref and both the self and latestVersion links, which share
	 * one LinkDescriptor. entityId and entityName come from the link's extra data.
	 */
	private static CollectionDescriptor linkToCollectionDesc(LinkDescriptor tlcLink) {
		CollectionDescriptor cDesc = new CollectionDescriptor();
		cDesc.selfHref = tlcLink.href;
		cDesc.entityId = (String)tlcLink.otherData.get("entityId");
		cDesc.name =(String)tlcLink.otherData.get("entityName");
		Map<String, LinkDescriptor> links = new HashMap<String, LinkDescriptor>();
		LinkDescriptor linkDesc = new LinkDescriptor();
		linkDesc.name = "self";
		linkDesc.href = tlcLink.href;
		links.put("self", linkDesc);
		links.put("latestVersion", linkDesc);
		cDesc.links = links;
		cDesc.isShell = true;
		return cDesc;
	}

	/**
	 * Null when there is no logo link. updateWith then keeps the stored logo, but isSimilar counts
	 * it as a difference if a logo is stored.
	 */
	private String getLogoHrefFromDesc(PublicationDescriptor pd) {
		final String newLogoHref;

		if ( pd.links != null && pd.links.containsKey("logo") ) {
			final LinkDescriptor logoLink = pd.links.get("logo");
			newLogoHref = logoLink.href;
		}
		else {
			newLogoHref = null;
		}
		return newLogoHref;
	}

	// No Longer a Persisted Property Variables
	private AtomicBoolean              _hasLoadedTopLevelContent = new AtomicBoolean(false);

	// Persisted Property Variables
	@DatabaseField(columnName="getEntityHref")
	private String                     _getEntityHref            = null;
	@DatabaseField(columnName="searchHref")
	private String                     _searchHref               = null;
	/**
	 * Foreign column: only the element's id is stored here, which is why getTopLevelContent
	 * re-queries the element after a load.
	 */
	@DatabaseField(columnName="topLevelContent", foreign=true)
	private CollectionElement          _topLevelContent;
	@DatabaseField(columnName="title")
	private String 					   _title;
	@DatabaseField(columnName="isSocialSharingEnabled")
	private boolean 				   _isSocialSharingEnabled;
	/**
	 * Not persisted. Only the descriptor constructor sets it, and postConstruct and isSimilar read
	 * it; it stays null on rows loaded from the database.
	 */
	private ContentDescriptor          _topLevelContentDescriptor    = null;
	@DatabaseField(columnName="logo")
	private String					   _logoHref;
	@DatabaseField(columnName="pushEndpointHref")
	private String					   _pushEndpointHref;
	@DatabaseField(columnName="getArticleProductIdsHref")
	private String _getArticleProductIdsHref;

	/**
	 * Holds the value computed by getIsSearchEnabledFromDesc, not the raw descriptor flag.
	 */
	@DatabaseField(columnName="isSearchEnabled")
	private boolean _isSearchEnabled;
}
