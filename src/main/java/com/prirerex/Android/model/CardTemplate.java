/*
 * Models a card template stored in its own ORMLite table, built from a parsed
 * CardTemplateDescriptor and later updated from newer descriptors. Construction from a descriptor
 * takes a fresh index from getNextIndex, which seeds a shared counter from the table's highest
 * stored index. updateWith compares a descriptor with the current values under the write lock and
 * reports differences as PropertyChange records. The static DAO is created lazily through the
 * injected PersistenceManager, and postConstruct registers each instance in that DAO's object
 * cache. Distilled layouts are cached per instance, by matrix and dimension, once distill has run.
 */
package com.prirerex.Android.model;

import android.util.DisplayMetrics;

import com.prirerex.Android.articlemodel.Dimension;
import com.prirerex.Android.browseview.utils.CardTemplateDistiller;
import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.model.vo.CardTemplateDescriptor;
import com.prirerex.Android.model.vo.EntityDescriptor;
import com.prirerex.Android.persistence.ModelObjectCache;
import com.prirerex.Android.persistence.PersistenceManager;
import com.prirerex.Android.persistence.Persistent;
import com.prirerex.Android.signal.PropertyChange;
import com.prirerex.Android.utils.EntityDeliveryServiceParser;
import com.prirerex.Android.utils.EntityDeliveryServiceParserException;
import com.prirerex.Android.utils.ModificationKey;
import com.prirerex.Android.utils.PrimitiveUtils;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DataType;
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

/**
 * Persistent entity describing a BrowseView card template.
 *
 */
@DatabaseTable
public class CardTemplate extends Entity<CardTemplate> implements Persistent {

// ------------------------------ FIELDS ------------------------------

    @Inject
    static	              PersistenceManager _persistenceManager;
    /**
     * Created on the first getDao call and then shared by every CardTemplate.
     */
    static	              Dao<CardTemplate, String> _dao = null;

    /** Next index to hand out; -1 until it has been seeded from the table's highest index */
    private static int _count = -1;

    /** Lock guarding database access for this model type */
    public static final Object DATABASE_LOCK = new Object();

    /**
     * Set per instance by injection; jsonToDescriptor delegates to it, so that method needs an
     * injected instance.
     */
    @Inject EntityDeliveryServiceParser _entityParser;

    /** Set to true once the CardTemplate has been built from a descriptor */
    private AtomicBoolean _hasLoadedPublication   = new AtomicBoolean(false);

    /**
     * A CardTemplate has many implicit views. They are created as needed and stored in this HashMap,
     * keyed by the card matrix and dimension they were distilled for.
     */
    private Map<String, DistilledCardTemplate> _distilledCache = new HashMap<String, DistilledCardTemplate>();

    // The unique index of this CardTemplate.
    @DatabaseField(columnName = "index", unique=true)
    private int _index;

    /** The full width of the CardTemplate */
    @DatabaseField(columnName = "width")
    private int _width;

    /** The full height of the CardTemplate */
    @DatabaseField(columnName = "height")
    private int _height;

    /**
     * Stored as an enum column; set from the descriptor and replaced by updateWith only when the
     * new value differs.
     */
    @DatabaseField(columnName = "cardBlueprint")
    private CardBlueprint _blueprint;

    @DatabaseField(columnName = "backgroundColor")
    private int _backgroundColor;

    /**
     * Serialized as one blob: updateWith writes and replaces the whole side-to-border map at once,
     * never merging side by side.
     */
    @DatabaseField(columnName = "borders", dataType = DataType.SERIALIZABLE)
    private HashMap<Layout, CardTemplateDescriptor.Border> _borders;

    @DatabaseField(columnName = "margins", dataType = DataType.SERIALIZABLE)
    private HashMap<Layout, String> _margins;

    @DatabaseField(columnName = "padding", dataType = DataType.SERIALIZABLE)
    private HashMap<Layout, String> _padding;

    @DatabaseField(columnName = "image", dataType = DataType.SERIALIZABLE)
    private CardTemplateDescriptor.TemplateImage _image;

    @DatabaseField(columnName = "metadataGroup", dataType = DataType.SERIALIZABLE)
    private CardTemplateDescriptor.MetadataGroup _metadataGroup;

// --------------------------- CONSTRUCTORS ---------------------------

    public CardTemplate() {
        // ORMLite builds loaded rows through the no-argument constructor, so those instances start
        // marked as persisted.
        _persisted.set(true);
    }

    public CardTemplate(CardTemplateDescriptor desc) {
        super(desc);

        try {
            // If the index query fails, the error is only logged and _index keeps its default of
            // 0.
            _index = getNextIndex();
        }
        catch (SQLException e) {
            DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to generate new unique CardTemplate index");
        }

        _width 		     = PrimitiveUtils.safeAssign(desc.width);
        _height 		 = PrimitiveUtils.safeAssign(desc.height);
        _blueprint 		 = desc.blueprint;
        _backgroundColor = PrimitiveUtils.safeAssign(desc.backgroundColor);
        _borders 		 = desc.borders;
        _margins 		 = desc.margins;
        _padding 		 = desc.padding;
        _image 		     = desc.image;
        _metadataGroup 	 = desc.metadataGroup;
        _hasLoadedPublication.set(true);
    }

// ------------------------ CANONICAL METHODS ------------------------

    @Override
    public void postConstruct() {
        // Runs the Entity setup first, then adds this instance under its id to the DAO's object
        // cache through silentPut; the cast requires that cache to be a ModelObjectCache.
        super.postConstruct();
        try {
            ((ModelObjectCache)getDao().getObjectCache()).silentPut(CardTemplate.class, getId(), this);
        }
        catch (SQLException e) {
            DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to add a CardTemplate to the ModelObjectCache");
        }
    }

// --------------------- GETTER / SETTER METHODS ---------------------

    @Override
    public String getType() {
        return "CardTemplate";
    }

    @Override
    public EntityDescriptor jsonToDescriptor(InputStream json) throws EntityDeliveryServiceParserException {
        return _entityParser.parseCardTemplate(json);
    }

    @Override
    public List<PropertyChange<CardTemplate>> updateWith(ModificationKey key, Object caller, EntityDescriptor desc, boolean suppressChangeSignal) {
        // Any other descriptor type is rejected before the lock is taken, so nothing is partly
        // updated.
        if ( !(desc instanceof CardTemplateDescriptor) ) {
            throw new IllegalArgumentException("You must provide a CardTemplateDescriptor to update a CardTemplate");
        }

        CardTemplateDescriptor ctd = (CardTemplateDescriptor) desc;
        List<PropertyChange<CardTemplate>> changeList = new ArrayList<>();
        _writeLock.lock();
        try {
            // The superclass update runs with its signal suppressed, so its changes join this list
            // and all of them are dispatched once, below.
            changeList.addAll(super.updateWith(key, caller, desc, true));
            // Scalar fields change only when the descriptor has a differing value; for example, a
            // stored width of 100 and a descriptor width of 120 add a change from 100 to 120,
            // while 120 against 120, or a null width, adds nothing.
            if ( ctd.width != null && !ctd.width.equals(_width) ) {
                changeList.add(new PropertyChange<CardTemplate>(this, "width", _width, ctd.width, caller));
                _width = ctd.width;
            }

            if ( ctd.height != null && !ctd.height.equals(_height) ) {
                changeList.add(new PropertyChange<CardTemplate>(this, "height", _height, ctd.height, caller));
                _height = ctd.height;
            }

            if ( ctd.blueprint != null && !ctd.blueprint.equals(_blueprint) ) {
                changeList.add(new PropertyChange<CardTemplate>(this, "cardBlueprint", _blueprint, ctd.blueprint, caller));
                _blueprint = ctd.blueprint;
            }

            if ( ctd.backgroundColor != null && !ctd.backgroundColor.equals(_backgroundColor) ) {
                changeList.add(new PropertyChange<CardTemplate>(this, "backgroundColor", _backgroundColor, ctd.backgroundColor, caller));
                _backgroundColor = ctd.backgroundColor;
            }

            // Maps and descriptor objects are only checked against null: any non-null value is
            // recorded as a change and replaces the stored one, even when it is equal.
            if ( ctd.borders != null ) {
                changeList.add(new PropertyChange<CardTemplate>(this, "borders", _borders, ctd.borders, caller));
                _borders = ctd.borders;
            }

            if ( ctd.margins != null ) {
                changeList.add(new PropertyChange<CardTemplate>(this, "margins", _margins, ctd.margins, caller));
                _margins = ctd.margins;
            }

            if ( ctd.padding != null ) {
                changeList.add(new PropertyChange<CardTemplate>(this, "padding", _padding, ctd.padding, caller));
                _padding = ctd.padding;
            }

            if ( ctd.image != null ) {
                changeList.add(new PropertyChange<CardTemplate>(this, "image", _image, ctd.image, caller));
                _image = ctd.image;
            }

            if ( ctd.metadataGroup != null ) {
                changeList.add(new PropertyChange<CardTemplate>(this, "metadataGroup", _metadataGroup, ctd.metadataGroup, caller));
                _metadataGroup = ctd.metadataGroup;
            }


            // Any recorded change, including one from the superclass, marks the object as needing
            // a save.
            if ( !changeList.isEmpty() ) {
                _persisted.set(false);
            }

        }
        finally {
            _writeLock.unlock();
            // Listeners are signaled after the lock is released; because this runs in finally,
            // changes gathered before an exception are still dispatched.
            if ( !changeList.isEmpty() && !suppressChangeSignal ) {
                _changedSignal.dispatch(changeList);
            }
        }

        return changeList;
    }

// -------------------------- OTHER METHODS --------------------------

    public static Dao<CardTemplate, String> getDao() throws SQLException {
        // Requires the static _persistenceManager to have been injected before the first call.
        if (_dao == null) {
            _dao = _persistenceManager.createDao(CardTemplate.class, "CardTemplate");
        }
        return _dao;
    }

    /**
     * Returns the next unique index, seeded from the table's highest index on first use.
     * @throws java.sql.SQLException
     */
    public static synchronized int getNextIndex() throws SQLException {

        // Seeded once from the highest stored index. For example, if that is 4 the indexes handed
        // out are 5, 6, 7 and so on. The method is synchronized, so concurrent callers get distinct values.
        if (_count == -1) {
            // Inside the class lock, the seed query also holds DATABASE_LOCK, the same lock
            // getDatabaseLock hands to the superclass.
            synchronized (DATABASE_LOCK) {
                // Sorting the index column in descending order makes the first row the one with
                // the highest index.
                CardTemplate last = getDao().queryBuilder().orderBy("index", false).queryForFirst();
                // An empty table seeds the counter at 0, so the first template gets index 0.
                _count = last == null ? 0 : last.getIndex() + 1;
            }
        }
         // Post-increment returns the current value and leaves the next one for the following
         // call.
         return _count++;
    }


    public int getIndex() {
        return _index;
    }

    public int getWidth() {
        return _width;
    }

    public int getHeight() {
        return _height;
    }

    /**
     * Returns null when no margin is stored for that side; if the descriptor had no margins the
     * map itself is null, and this call then throws.
     */
    public String getMargin(Layout margin) {
        return _margins.get(margin);
    }

    public String getPadding(Layout padding) {
        return _padding.get(padding);
    }

    public CardBlueprint getBlueprint() {
        return _blueprint;
    }

    public int getBackgroundColor() {
        return _backgroundColor;
    }

    /**
     * Same lookup rules as getMargin, over the border map.
     */
    public CardTemplateDescriptor.Border getBorder(Layout boarder) {
        return _borders.get(boarder);
    }

    public CardTemplateDescriptor.TemplateImage getImage() {
        return _image;
    }

    public CardTemplateDescriptor.MetadataGroup getMetadataGroup() {
        return _metadataGroup;
    }

    @Override
    protected Dao<CardTemplate, String> getInternalDao() throws SQLException {
        return CardTemplate.getDao();
    }

    @Override
    protected Object getDatabaseLock() {
        // Hands the superclass the same lock that getNextIndex takes while seeding.
        return DATABASE_LOCK;
    }

    public boolean hasDistilled(CardMatrix matrix, Dimension dimension) {
        // The key is the matrix's hashCode, an underscore, then the dimension's string form, so
        // matrices with equal hash codes and the same dimension share an entry.
        return _distilledCache.containsKey(matrix.hashCode()+"_"+dimension);
    }

    public DistilledCardTemplate getDistilled(CardMatrix matrix, Dimension dimension) {
        return _distilledCache.get(matrix.hashCode()+"_"+dimension);
    }

    public void distill(DistilledCardTemplate distilled, int cellWidth, int cellHeight, int margin, int gutter, int numColumns,
                        DisplayMetrics displayMetrics, CardMatrix matrix, Dimension dimension) {
        // Shell templates are only logged and never cached, so hasDistilled stays false for them.
        if ( isShell() ) {
            DpsLog.e(DpsLogCategory.BROWSE_VIEW, getName()+" ["+getId()+"] Attempting to distill shell template!");
        }
        else {
            // CardTemplateDistiller fills the passed-in object from this template and the grid
            // measures; that same object is then cached under the key getDistilled reads.
            CardTemplateDistiller.distill(distilled, this, cellWidth, cellHeight, margin, gutter, numColumns, displayMetrics);
            _distilledCache.put(matrix.hashCode()+"_"+dimension, distilled);
        }
    }

// -------------------------- ENUMERATIONS --------------------------

    public static enum CardBlueprint {
        IMAGE_ON_TOP,
        IMAGE_ON_LEFT,
        IMAGE_ON_RIGHT,
        FULL_IMAGE,
        METADATA_ONLY;

        /**
         * Maps the layout strings to blueprints; any other string is logged and yields null, and a
         * null argument throws from equals.
         */
        public static CardBlueprint parse(String layout) {
            CardBlueprint blueprint = null;

            if ( layout.equals("no-image") ) {
                blueprint = METADATA_ONLY;
            }
            else if ( layout.equals("full-image") ) {
                blueprint = FULL_IMAGE;
            }
            else if ( layout.equals("image-top") ) {
                blueprint = IMAGE_ON_TOP;
            }
            else if ( layout.equals("image-left") ) {
                blueprint = IMAGE_ON_LEFT;
            }
            else if ( layout.equals("image-right") ) {
                blueprint = IMAGE_ON_RIGHT;
            }
            else {
                DpsLog.e(DpsLogCategory.PARSING, "Invalid Card Template Layout Specified: "+layout);
            }

            return blueprint;
        }
    }

    public static enum TextAlignment {
        LEFT,
        CENTER,
        RIGHT;

        /**
         * Unrecognized values are logged and give null.
         */
        public static TextAlignment parse(String align) {
            TextAlignment alignment = null;

            if ( align.equals("left") ) {
                alignment = LEFT;
            }
            else if ( align.equals("center") ) {
                alignment = CENTER;
            }
            else if ( align.equals("right") ) {
                alignment = RIGHT;
            }
            else {
                DpsLog.e(DpsLogCategory.PARSING, "Invalid Card Template Text Alignment: "+align);
            }

            return alignment;
        }
    }

    public static enum GroupAlignment {
        TOP,
        CENTER,
        BOTTOM;

        public static GroupAlignment parse(String align) {
            GroupAlignment alignment = null;

            if ( align.equals("top") ) {
                alignment = TOP;
            }
            else if ( align.equals("middle") ) {
                // The metadata value "middle" maps to CENTER; unknown values are logged and give
                // null.
                alignment = CENTER;
            }
            else if ( align.equals("bottom") ) {
                alignment = BOTTOM;
            }
            else {
                DpsLog.e(DpsLogCategory.PARSING, "Invalid Card Template Metadata Alignment: "+align);
            }

            return  alignment;
        }
    }

    /**
     * Names the four sides that key the border, margin and padding maps.
     */
    public static enum Layout {
        LEFT,
        RIGHT,
        TOP,
        BOTTOM;
    }




}
