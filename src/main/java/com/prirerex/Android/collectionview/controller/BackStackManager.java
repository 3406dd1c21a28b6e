package com.prirerex.Android.collectionview.controller;

import com.prirerex.Android.model.ScrollPosition;
import com.prirerex.Android.model.joins.CollectionElement;

import java.util.Stack;

public class BackStackManager {

    //Maintain the stack of previously seen articles or containers in order to supply the entry to system back button stack
    private Stack<BackStackEntry> _backStacks;
    public BackStackManager(){
        //Setup the back stack entries
        _backStacks = new Stack<BackStackEntry>();
    }

    /**
     * All three methods lock this manager, so pushes, pops and clears from different threads do
     * not interleave.
     */
    public synchronized void pushToBackStack(CollectionElement element, ScrollPosition articlePosition){
        // limit the size of the backstack
        if ( _backStacks.size() > 26 ) {
            _backStacks.remove( 0 );
        }

        BackStackEntry entry = new BackStackEntry( element, articlePosition);
        _backStacks.push( entry );
    }

    public synchronized BackStackEntry popFromBackStack(){
        // An empty stack gives null rather than throwing EmptyStackException.
        return ! _backStacks.empty() ? _backStacks.pop() : null;
    }

    public synchronized void clear(){
        _backStacks.clear();
    }

    /*
    A Class to add onto the backstack which contains the scroll position within an Article (if applicable)
     */
    public static class BackStackEntry {
        private final CollectionElement _element;
        private final ScrollPosition _articlePosition;

        /**
         * articlePosition is stored as given and may be null for non-article entries.
         */
        public BackStackEntry(CollectionElement element, ScrollPosition articlePosition) {
            _element = element;
            _articlePosition = articlePosition;
        }

        public CollectionElement getElement() {
            return _element;
        }

        public ScrollPosition getArticlePosition() {
            return _articlePosition;
        }
    }
}
