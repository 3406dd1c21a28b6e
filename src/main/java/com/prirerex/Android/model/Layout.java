/*
 * Database-backed layout entity that holds grid settings and links to card templates. The settings
 * are cells per row, margins, gutter, cell aspect ratio, background colour and an image flag; the
 * links are join objects. A Layout is built either from a LayoutDescriptor, which also supplies
 * template descriptors, or with no arguments, as the injection adapter does. postConstruct then
 * registers it in the object cache and, if it is unpersisted, creates its template joins and
 * persists them. updateWith applies later descriptors under the write lock and signals the changed
 * properties, refresh reuses or starts a layout refresh operation, and getters read under the read
 * lock.
 */
package com.prirerex.Android.model;

import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.model.factory.EntityFactory;
import com.prirerex.Android.model.joins.LayoutCardTemplate;
import com.prirerex.Android.model.vo.CardTemplateDescriptor;
import com.prirerex.Android.model.vo.EntityDescriptor;
import com.prirerex.Android.model.vo.LayoutDescriptor;
import com.prirerex.Android.operation.Operation;
import com.prirerex.Android.operation.refresh.EntityRefreshOperation;
import com.prirerex.Android.operation.refresh.LayoutRefreshOperation;
import com.prirerex.Android.persistence.ModelObjectCache;
import com.prirerex.Android.persistence.PersistenceManager;
import com.prirerex.Android.persistence.Persistent;
import com.prirerex.Android.signal.PropertyChange;
import com.prirerex.Android.signal.Signal;
import com.prirerex.Android.signal.SignalFactory;
import com.prirerex.Android.utils.EntityDeliveryServiceParser;
import com.prirerex.Android.utils.EntityDeliveryServiceParserException;
import com.prirerex.Android.utils.ModificationKey;
import com.prirerex.Android.utils.PrimitiveUtils;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

@DatabaseTable
public class Layout extends Entity<Layout> implements Persistent {
	
	/**
	 * Shared by every Layout and set by static injection; getDao needs it before its first call.
	 */
	@Inject
	static PersistenceManager _persistenceManager;
	
	@Inject
	EntityFactory _entityFactory;
	
	@Inject
	EntityDeliveryServiceParser _entityParser;
	
	@Inject
	SignalFactory _signalFactory;
	
	/**
	 * A single lock object shared by all Layouts, returned by getDatabaseLock.
	 */
	public static final Object DATABASE_LOCK = new Object();

	static Dao<Layout, String> _dao = null;
	
	/**
	 * Creates the table DAO on first use and then returns the same static instance to every
	 * caller.
	 */
	public static Dao<Layout, String> getDao() throws SQLException {
		if (_dao == null) {
			_dao = _persistenceManager.createDao(Layout.class, "Layout");
		}
		return _dao;
	}
	
	/**
	 * Created in postConstruct, so getInvalidateSignal returns null before postConstruct runs.
	 */
	private SignalFactory.SignalImpl<Void> _invalidateSignal;
	
	private final List<LayoutCardTemplate> _templates = new ArrayList<LayoutCardTemplate>();
	/**
	 * Template descriptors taken from the constructor's descriptor and consumed in postConstruct.
	 * It stays null for a layout built with no arguments.
	 */
	private List<CardTemplateDescriptor> _cardTemplateDescriptors = null;
	
	private final AtomicBoolean _hasLoadedPublication = new AtomicBoolean(false);
	/**
	 * Left false for a layout built with no arguments, so getCardTemplates loads its joins from
	 * the database once.
	 */
	private final AtomicBoolean _hasLoadedTemplates = new AtomicBoolean(false);
	
	@DatabaseField(columnName="layoutType")
	private String _layoutType;
	@DatabaseField(columnName="cellsPerRow")
	private int _cellsPerRow;
	@DatabaseField(columnName="lateralMargin")
	private String _lateralMargin;
	@DatabaseField(columnName="topMargin")
	private String _topMargin;
	@DatabaseField(columnName="gutter")
	private String _gutter;
	@DatabaseField(columnName="cellAspectRatio")
	private float _cellAspectRatio;
	@DatabaseField(columnName="backgroundColor")
	private int _backgroundColor;
	@DatabaseField(columnName="useBackgroundImage")
	private boolean _useBackgroundImage;
	
	protected Object getDatabaseLock() { return DATABASE_LOCK; };

	@SuppressWarnings("unused")
	public Layout() {
	}

	public Layout(LayoutDescriptor desc) {
		super(desc);
		
		_layoutType = desc.layoutType;
		_cellsPerRow = PrimitiveUtils.safeAssign(desc.cellsPerLine);
		_lateralMargin = desc.lateralMargin;
		_topMargin = desc.topMargin;
		_gutter = desc.gutter;
		_cellAspectRatio = PrimitiveUtils.safeAssign(desc.cellAspectRatio);
		// A missing colour becomes 0.
		_backgroundColor = desc.backgroundColor != null ? desc.backgroundColor : 0;
		_useBackgroundImage = PrimitiveUtils.safeAssign(desc.useBackgroundImage);
				
		// Inline templates take precedence. Otherwise the list stored in the extra data of the
		// cardTemplates link is used.
		if (desc.cardTemplates != null) {
			_cardTemplateDescriptors = desc.cardTemplates;
		} else if (desc.links.get("cardTemplates") != null) {
			_cardTemplateDescriptors = (List<CardTemplateDescriptor>) desc.links.get("cardTemplates").otherData.get("cardTemplates");
		}
		
		// Both flags are set here, so a descriptor-built layout never triggers the lazy database
		// load of templates.
		_hasLoadedTemplates.set(true);
		_hasLoadedPublication.set(true);
	}
	
	@Override
	public void postConstruct() {
		super.postConstruct();
		this._invalidateSignal = _signalFactory.createSignal();

		// Registers this instance in the DAO's object cache under its id; a failure is only
		// logged.
		try {
			((ModelObjectCache)getDao().getObjectCache()).silentPut(Layout.class, this.getId(), this);
		} catch (SQLException e) {
			DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to add a Layout to the ModelObjectCache");
		}
		
		// Only unpersisted layouts build joins here. Descriptors are turned into templates and
		// joins on this thread, then written to the database by the executor.
		if(!_persisted.get()) {
			if (_cardTemplateDescriptors != null) {
				for (CardTemplateDescriptor ctd : _cardTemplateDescriptors) {
					CardTemplate template = _entityFactory.getOrCreateCardTemplate(ctd);
					
					LayoutCardTemplate join = _entityFactory.getOrCreateLayoutCardTemplate(this, template);
					_templates.add(join);
				}
				// A snapshot, so the background task iterates a fixed list even if _templates is
				// later cleared or refilled.
				final List<LayoutCardTemplate> joins = new ArrayList<LayoutCardTemplate>(_templates);
				_executor.execute(new Runnable() {
					@Override
					public void run() {
						for (LayoutCardTemplate join : joins) {
							try {
								// Each join is written before its template. A failure is logged
								// and the loop moves on to the next join.
								join.persist();
								join.getCardTemplate().persist();
							} catch (SQLException e) {
								DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to add CardTemplate and Layout join!");
							}
						}
					}
				});
			}
		}
	}

	@Override
	public String getType() {
		return "Layout";
	}
	
	@Override
	public EntityDescriptor jsonToDescriptor(InputStream json) throws EntityDeliveryServiceParserException {
		return _entityParser.parseLayout(json);
	}

	@Override
	public List<PropertyChange<Layout>> updateWith(ModificationKey callerKey, Object source, EntityDescriptor desc, boolean suppressDispatch) {
		// Rejects any other descriptor type before a lock is taken.
		if (!(desc instanceof LayoutDescriptor)) {
			throw new IllegalArgumentException("You must provide a LayoutDescriptor to update a Layout");
		}

		LayoutDescriptor layoutDescriptor = (LayoutDescriptor) desc;

		List<PropertyChange<Layout>> changeList = new ArrayList<>();
		_writeLock.lock();
		try {
			// The parent applies its own fields with dispatch suppressed, so a single combined
			// list is signalled below.
			changeList.addAll(super.updateWith(callerKey, source, desc, true));

			// Each property changes only when the descriptor value is non-null and differs from
			// the current value; a null means the value was not supplied. Example: a gutter of "4"
			// updated with "8" adds a change from "4" to "8" and stores "8".
			if (layoutDescriptor.layoutType != null && !layoutDescriptor.layoutType.equals(_layoutType)) {
				changeList.add(new PropertyChange<Layout>(this, "layoutType", _layoutType, layoutDescriptor.layoutType, source));
				_layoutType = layoutDescriptor.layoutType;
			}
			// The int field is boxed for equals, so an Integer 3 compared against a stored 3
			// counts as unchanged.
			if (layoutDescriptor.cellsPerLine != null && !layoutDescriptor.cellsPerLine.equals(_cellsPerRow)) {
				changeList.add(new PropertyChange<Layout>(this, "cellsPerRow", _cellsPerRow, layoutDescriptor.cellsPerLine, source));
				_cellsPerRow = layoutDescriptor.cellsPerLine;
			}
			if (layoutDescriptor.lateralMargin != null && !layoutDescriptor.lateralMargin.equals(_lateralMargin)) {
				changeList.add(new PropertyChange<Layout>(this, "lateralMargin", _lateralMargin, layoutDescriptor.lateralMargin, source));
				_lateralMargin = layoutDescriptor.lateralMargin;
			}
			if (layoutDescriptor.topMargin != null && !layoutDescriptor.topMargin.equals(_topMargin)) {
				changeList.add(new PropertyChange<Layout>(this, "topMargin", _topMargin, layoutDescriptor.topMargin, source));
				_topMargin = layoutDescriptor.topMargin;
			}
			if (layoutDescriptor.gutter != null && !layoutDescriptor.gutter.equals(_gutter)) {
				changeList.add(new PropertyChange<Layout>(this, "gutter", _gutter, layoutDescriptor.gutter, source));
				_gutter = layoutDescriptor.gutter;
			}
			if (layoutDescriptor.cellAspectRatio != null && !layoutDescriptor.cellAspectRatio.equals(_cellAspectRatio)) {
				changeList.add(new PropertyChange<Layout>(this, "cellAspectRatio", _cellAspectRatio, layoutDescriptor.cellAspectRatio, source));
				_cellAspectRatio = layoutDescriptor.cellAspectRatio;
			}
			if (layoutDescriptor.backgroundColor != null && !layoutDescriptor.backgroundColor.equals(_backgroundColor)) {
				changeList.add(new PropertyChange<Layout>(this, "backgroundColor", _backgroundColor, layoutDescriptor.backgroundColor, source));
				_backgroundColor = layoutDescriptor.backgroundColor;
			}
			if (layoutDescriptor.useBackgroundImage != null && !layoutDescriptor.useBackgroundImage.equals(_useBackgroundImage)) {
				changeList.add(new PropertyChange<Layout>(this, "useBackgroundImage", _useBackgroundImage, layoutDescriptor.useBackgroundImage, source));
				_useBackgroundImage = layoutDescriptor.useBackgroundImage;
			}

			// Supplied templates replace the current list, and each template and join is persisted
			// immediately. One that fails is logged and left out. Replacing templates alone adds
			// nothing to the change list.
			if (layoutDescriptor.cardTemplates != null || desc.links.get("cardTemplates") != null) {
				List<CardTemplateDescriptor> cardTemplateDescriptors = layoutDescriptor.cardTemplates != null ? layoutDescriptor.cardTemplates : (List<CardTemplateDescriptor>) desc.links.get("cardTemplates").otherData.get("cardTemplates");

				_templates.clear();

				for (CardTemplateDescriptor ctd : cardTemplateDescriptors) {
					try {
							CardTemplate template = _entityFactory.getOrCreateCardTemplate(ctd);
							LayoutCardTemplate join = _entityFactory.getOrCreateLayoutCardTemplate(this, template);
							
							template.persist();
							join.persist();
							_templates.add(join);
					} catch (SQLException e) {
						DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to add CardTemplate and Layout join!");
					}
				}
			}

			// Any change marks the layout as needing to be saved again.
			if (!changeList.isEmpty()) {
				_persisted.set(false);
			}
		} finally {
			_writeLock.unlock();
			// Runs after the lock is released, so listeners can call the getters without waiting
			// on the write lock.
			if (!changeList.isEmpty() && !suppressDispatch) {
				_changedSignal.dispatch(changeList);
			}
		}

		return changeList;
	}

	@Override
	public EntityRefreshOperation refresh() {
		// Serialises refresh calls, so two callers cannot both start an operation.
		synchronized(_refreshLock) {
			Operation<?> op = this.getCurrentStateChangingOperation();
			EntityRefreshOperation operation;
			// A layout refresh that is already current is returned instead of starting another.
			// Any other kind of current operation does not prevent a new one from being created.
			if (op instanceof LayoutRefreshOperation) {
				operation = (LayoutRefreshOperation) op;
			} else {
				op = _operationFactory.createLayoutRefreshOperation(this);
				try {
					op.start(_executor);
				} catch (Operation.DoubleStartException e) {
					DpsLog.e(DpsLogCategory.OPERATIONS, e, "Unexpected DoubleStartException");
				}
				operation = (EntityRefreshOperation) op;
			}
			return operation;
		}
	}
	
	public int getBackgroundColor() {
		_readLock.lock();
		try {
			return _backgroundColor;
		} finally {
			_readLock.unlock();
		}
	}
	
	public boolean useBackgroundImage() {
		_readLock.lock();
		try {
			return _useBackgroundImage;
		} finally {
			_readLock.unlock();
		}
	}

	public int getCellsPerRow() {
		_readLock.lock();
		try {
			return _cellsPerRow;
		} finally {
			_readLock.unlock();
		}
	}

	public String getLateralMargin() {
		_readLock.lock();
		try {
			return _lateralMargin;
		} finally {
			_readLock.unlock();
		}
	}

	public String getTopMargin() {
		_readLock.lock();
		try {
			return _topMargin;
		} finally {
			_readLock.unlock();
		}
	}

	public String getGutter() {
		_readLock.lock();
		try {
			return _gutter;
		} finally {
			_readLock.unlock();
		}
	}

	public float getCellAspectRatio() {
		_readLock.lock();
		try {
			return _cellAspectRatio;
		} finally {
			_readLock.unlock();
		}
	}

	
	public List<LayoutCardTemplate> getCardTemplates() {
		
		// Locking on the flag makes concurrent first callers wait until the load finishes, and
		// getAndSet lets only the first caller run the query. After a failed query the flag stays
		// set, so the list stays as it was loaded, possibly empty, and no retry happens.
		synchronized (_hasLoadedTemplates) {
			if (!_hasLoadedTemplates.getAndSet(true)) {
				synchronized (CardTemplate.DATABASE_LOCK){ 
					try {
						_templates.clear();
						// Queries the joins whose layoutId column matches this layout.
						_templates.addAll(LayoutCardTemplate.getDao().queryForEq("layoutId", this));
					} catch (SQLException e) {
						DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to load LayoutCardTemplates from Database for: " + this);
					}
				}
			}
		}
		_readLock.lock();
		try {
			// Returns a copy, so callers never see a later clear or refill.
			return new ArrayList<LayoutCardTemplate>(_templates);
		} finally {
			_readLock.unlock();
		}
	}
	
	public boolean hasTemplate(CardTemplate template) {
		for (LayoutCardTemplate lct : this.getCardTemplates()) {
			// Compares with CardTemplate.equals over a fresh copy of the joins; the call may
			// trigger the first database load.
			if (lct.getCardTemplate().equals(template)) {
				return true;
			}
		}
		return false;
	}
	
	public Signal<Void> getInvalidateSignal() {
		return _invalidateSignal;
	}
	
	public void invalidate() {
		// Listeners receive null, since the signal carries no data.
		_invalidateSignal.dispatch(null);
	}
	
	@Override
	protected Dao<Layout, String> getInternalDao() throws SQLException {
		// Returns the shared static DAO.
		return getDao();
	}
}
