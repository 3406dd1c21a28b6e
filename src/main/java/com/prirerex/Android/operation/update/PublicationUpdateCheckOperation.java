/*
 * Extends the entity update check for publications. Before a new publication version is created,
 * its top-level collection is made available and brought up to date.
 */
package com.prirerex.Android.operation.update;

import com.prirerex.Android.model.Collection;
import com.prirerex.Android.model.Publication;
import com.prirerex.Android.model.joins.UnversionedReference;
import com.prirerex.Android.model.vo.CollectionDescriptor;
import com.prirerex.Android.model.vo.EntityDescriptor;
import com.prirerex.Android.model.vo.PublicationDescriptor;

public class PublicationUpdateCheckOperation extends EntityUpdateCheckOperation{
    private UnversionedReference<Publication> _publication;

    public PublicationUpdateCheckOperation(UnversionedReference<Publication> entity){
        super(entity);
        _publication = entity;
    }

    @Override
    protected void processDependencies(EntityDescriptor newDesc) throws Throwable {

        // The cast assumes the base check parsed a publication descriptor, which holds because the
        // reference is for a Publication.
        PublicationDescriptor desc = (PublicationDescriptor)newDesc;

        CollectionDescriptor topLevelContentDescriptor= Publication.getTopLevelContentDescriptor(desc);

        // A descriptor without a top-level collection throws, so doWork stops before the new
        // publication version is created.
        if(topLevelContentDescriptor == null){
            throw new Exception("No top level collection in the publication descriptor");
        }

        Collection topLevelCollection = _entityFactory.getOrCreateFilteredCollection(topLevelContentDescriptor);


        UnversionedReference<Collection> reference = _entityFactory.getOrCreateUnversionedReference(topLevelContentDescriptor.entityId, topLevelCollection);

        // Runs only when the new top-level collection differs by entity id from the current
        // publication's. A shell collection is refreshed, an existing one is checked for updates,
        // and waitForCompletion blocks this operation until that finishes.
        if( !_publication.getCurrent().getTopLevelContent().getContentElement().getEntityId().equals(topLevelCollection.getEntityId())){
            if( reference.getCurrent().isShell()) {
                reference.getCurrent().refresh().waitForCompletion();
            }
            else{
                reference.checkForUpdate(true, false).waitForCompletion();
            }
        }
    }
}
