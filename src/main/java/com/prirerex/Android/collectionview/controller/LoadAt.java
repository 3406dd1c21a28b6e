/*
 * Holds a serializable description of how a collection load should start: which load type to use
 * and which ids, targets, directories, search text or server go with it. Each constructor fills
 * only the fields for its load type and sets the rest to null. The three specialised constructors
 * set the collection element id to -1. The five-argument constructor reads the publication and
 * top-level ids from a CollectionContext when one is given. Only the collection element id can
 * change afterwards, through setCollectionElementId.
 */
package com.prirerex.Android.collectionview.controller;

import com.prirerex.Android.collectionview.CollectionContext;
import com.prirerex.Android.model.Collection;
import com.prirerex.Android.model.vo.ArticleDescriptor;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Specifies a load at operation semantic
 */
public class LoadAt implements Serializable {
    public enum Type {
        LOAD_VIA_TOP_LEVEL_CONTENT,
        LOAD_VIA_ELEMENT_ID_INDIRECT,
        LOAD_VIA_ELEMENT_ID_DIRECT,
        LOAD_VIA_FIND_ELEMENT,
        LOAD_VIA_GET_ENTITY,
        LOAD_VIA_LOCAL_CACHE,
        LOAD_VIA_SIDELOADING,
        LOAD_VIA_PHONEGAP_SERVER,
        LOAD_VIA_SEARCH,
        LOAD_VIA_SEARCH_RESULT
    }

    /**
     * Each constant carries a lowercase string name next to its enum name.
     */
    public enum TargetType {
        VIEW("view"),
        ARTICLE("article");

        public final String name;

        TargetType(String name) {
            this.name = name;
        }
    }

    /**
     * Pairs a target kind with a target name; both fields are public and mutable.
     */
    public static class Target implements Serializable {
        public TargetType type;
        public String name;

        public Target(TargetType targetType, String targetName) {
            type = targetType;
            name = targetName;
        }

        @Override
        public String toString() {
            return "[ " + getClass().getSimpleName() + ":" + hashCode() + " type=" + type
                    + ", name=" + name + " ]";
        }
    }

    /**
     * Always of kind VIEW, with the collection open-to setting stored beside it.
     */
    public static class CollectionTarget extends Target {
        public Collection.OpenTo openTo;

        CollectionTarget(String targetName, Collection.OpenTo collectionOpenTo) {
            super(TargetType.VIEW, targetName);
            openTo = collectionOpenTo;
        }
    }

    /**
     * Always of kind ARTICLE, with an optional fragment stored beside it.
     */
    public static class ArticleTarget extends Target {
        public String fragment;

        ArticleTarget(String targetName, String articleFragment) {
            super(TargetType.ARTICLE, targetName);
            fragment = articleFragment;
        }
    }

    private final Type _type;
    /**
     * This is the only field that is not final, so setCollectionElementId can replace it after
     * construction.
     */
    private Integer _collectionElementId;
    private final CollectionTarget _parentTarget;
    private final Target _childTarget;
    private final String _publicationId;
    private final Integer _topLevelCollectionElementId;
    private final String _topLevelCollectionId;
    private final ArrayList<String> _sideloadDirs;
    private final String _searchString;
    private final ArrayList<ArticleDescriptor> _articleDescriptors;
    private final String _phonegapServer;

    /**
     * Passes null for both targets and the context, which leaves the publication and top-level ids
     * null.
     */
    public LoadAt(Type type, Integer collectionElementId) {
        this(type, collectionElementId, null, null, null);
    }

    public LoadAt(Type type, Integer collectionElementId, CollectionContext collectionContext) {
        this(type, collectionElementId, null, null, collectionContext);
    }

    /**
     * Used for sideload directories. The collection element id is set to -1 and every other field
     * is null.
     */
    public LoadAt(Type type, ArrayList<String> sideloadDirs) {
        _type = type;
        _collectionElementId = -1;
        _parentTarget = null;
        _childTarget = null;
        _publicationId = null;
        _topLevelCollectionElementId = null;
        _topLevelCollectionId = null;
        _sideloadDirs = sideloadDirs;
        _searchString = null;
        _articleDescriptors = null;
        _phonegapServer = null;
    }

    /**
     * Carries a server string and a list of article descriptors, with the collection element id
     * set to -1.
     */
    public LoadAt(Type type, String phonegapServer, ArrayList<ArticleDescriptor> articleDescriptors) {
        _type = type;
        _collectionElementId = -1;
        _parentTarget = null;
        _childTarget = null;
        _publicationId = null;
        _topLevelCollectionElementId = null;
        _topLevelCollectionId = null;
        _sideloadDirs = null;
        _searchString = null;
        _phonegapServer = phonegapServer;
        _articleDescriptors = articleDescriptors;
    }

    /**
     * Carries search text and an optional child target, with the collection element id set to -1
     * and no parent target.
     */
    public LoadAt(Type type, String searchString, Target childTarget) {
        _type = type;
        _collectionElementId = -1;
        _parentTarget = null;
        _childTarget = childTarget;
        _publicationId = null;
        _topLevelCollectionElementId = null;
        _topLevelCollectionId = null;
        _sideloadDirs = null;
        _searchString = searchString;
        _articleDescriptors = null;
        _phonegapServer = null;
    }

    public LoadAt(Type type, Integer collectionElementId, CollectionTarget parentTarget,
                  Target childTarget, CollectionContext collectionContext) {
        _type = type;
        _collectionElementId = collectionElementId;
        _parentTarget = parentTarget;
        _childTarget = childTarget;

        // A null context leaves all three context-derived ids null. A non-null context has to
        // provide a publication, a drawer collection element and a drawer collection.
        _publicationId = collectionContext != null ?
                collectionContext.getPublication().getCurrent().getId() : null;
        _topLevelCollectionElementId = collectionContext != null ?
                collectionContext.getDrawerCollectionElement().getId() : null;
        _topLevelCollectionId = collectionContext != null ?
                collectionContext.getDrawerCollection().getId() : null;
        _sideloadDirs = null;
        _searchString = null;
        _articleDescriptors = null;
        _phonegapServer = null;
    }

    public Type getType() {
        return _type;
    }

    Integer getCollectionElementId() {
        return _collectionElementId;
    }

    CollectionTarget getParentTarget() {
        return _parentTarget;
    }

    Target getChildTarget() {
        return _childTarget;
    }

    public String getPublicationId() {
        return _publicationId;
    }

    Integer getTopLevelCollectionElementId() {
        return _topLevelCollectionElementId;
    }

    ArrayList<String> getSideloadDirs() {
        return _sideloadDirs;
    }

    String getPhonegapServer() {
        return _phonegapServer;
    }

    ArrayList<ArticleDescriptor> getArticleDescriptors() {
        return _articleDescriptors;
    }

    String getSearchString() {
        return _searchString;
    }

    /**
     * This is the only mutator, and it accepts null.
     */
    void setCollectionElementId(Integer id) {
        _collectionElementId = id;
    }

    @Override
    public String toString() {
        // The sideload directories, article descriptors and server string are left out of this
        // text.
        return "[ " + getClass().getSimpleName() + ":" + hashCode() + ", type=" + _type
                + ", collectionElementId=" + _collectionElementId
                + ", parentTarget=" + _parentTarget + ", childTarget=" + _childTarget
                + ", publicationId=" + _publicationId
                + ", topLevelCollectionId=" + _topLevelCollectionId
                + ", topLevelCollectionElementId=" + _topLevelCollectionElementId
                + ", searchString=" + _searchString
                + " ]";
    }
}
