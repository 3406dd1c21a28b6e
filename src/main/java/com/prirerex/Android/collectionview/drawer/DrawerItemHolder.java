/*
 * Holds one drawer row and binds a DrawerMenuItem to it. It sets the label by item type, wires a
 * click that hands the item to the CollectionActivity, and highlights the row when the shared
 * Selector selects its element. Only rows built from a DrawerMenuItemView change colour; for other
 * views select and deselect just flip a flag.
 */
package com.prirerex.Android.collectionview.drawer;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.prirerex.Android.MainApplication;
import com.prirerex.Android.R;
import com.prirerex.Android.auth.AuthenticationModel;
import com.prirerex.Android.chrome.DrawerMenuItemView;
import com.prirerex.Android.collectionview.CollectionActivity;
import com.prirerex.Android.model.Article;
import com.prirerex.Android.model.Collection;
import com.prirerex.Android.model.ContentElement;
import com.prirerex.Android.model.joins.CollectionElement;

public class DrawerItemHolder extends RecyclerView.ViewHolder {
    private Selector<CollectionElement> _selector;
    private CollectionActivity _activity;
    private DrawerMenuItem _menuItem;
    private Runnable _navTo;
    private DrawerMenuItemView _itemView;
    /**
     * Tracks the last state applied so select and deselect repaint only on a change. Bind resets
     * it for recycled rows of every type except logo and divider rows.
     */
    private boolean _isSelected = false;

    /**
     * Used for divider and logo rows. _itemView stays null, so highlighting never repaints these
     * views.
     */
    public DrawerItemHolder(View view, Selector<CollectionElement> selector, CollectionActivity activity) {
        super(view);
        _selector = selector;
        _activity = activity;
        _itemView = null;
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    public DrawerItemHolder(DrawerMenuItemView view, Selector<CollectionElement> selector, CollectionActivity activity) {
        super(view);
        _selector = selector;
        _activity = activity;
        _itemView = view;
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    public void bindMenuItem(DrawerMenuItem menuItem) {
        _menuItem = menuItem;
        // The runnable reads the _menuItem field when it runs, not when it is created, so a rebind
        // before it runs sends the newer item.
        _navTo =
                new Runnable() {
                    @Override
                    public void run() {
                        _activity.onDrawerItemSelected(_menuItem);
                    }
                };
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Navigate from a posted runnable rather than directly inside the click
                itemView.post(_navTo);
            }
        });
        switch (menuItem.type) {
            case COLLECTION_ELEMENT:
                CollectionElement element = (CollectionElement) menuItem.extra;
                if (element != null) {
                    ((TextView) itemView).setText(getContentElementText(element.getContentElement()));
                    if (_selector.isSelected(element)) {
                        select();
                    } else {
                        deselect();
                    }
                }
                break;
            case SIGN_IN:
                AuthenticationModel authModel = (AuthenticationModel) menuItem.extra;
                // The label follows the sign-in state at bind time; the adapter rebuilds the list
                // when isSignedIn changes.
                if (authModel.isSignedIn()) {
                    ((TextView) itemView).setText(itemView.getResources().getText(R.string.menu_sign_out));
                } else {
                    ((TextView) itemView).setText(itemView.getResources().getText(R.string.menu_sign_in));
                }
                deselect();
                break;
            case SETTINGS:
                ((TextView) itemView).setText(itemView.getResources().getText(R.string.menu_settings));
                deselect();
                break;
            case TEST_ACTIVITY:
                ((TextView) itemView).setText("Test Activity");
                deselect();
                break;
            // MY_PROJECTS sets no text, only resets the highlight.
            case MY_PROJECTS:
                deselect();
                break;
            default:
                // Logo and divider rows end up not clickable. This must come after
                // setOnClickListener, which makes a view clickable again.
                itemView.setClickable(false);
                break;
        }
    }

    /**
     * Falls back from short title to title to a type-specific string. For example, an article with
     * short title "" and title "Spring" shows "Spring"; with both empty it shows the article
     * fallback text.
     */
    private String getContentElementText(ContentElement content) {
        if (content.getShortTitle() != null && !content.getShortTitle().isEmpty()) {
            return content.getShortTitle();
        } else if (content.getTitle() != null && !content.getTitle().isEmpty()) {
            return content.getTitle();
        } else if (content instanceof Article) {
            return itemView.getResources().getText(R.string.menu_article_fallback).toString();
        } else if (content instanceof Collection) {
            return itemView.getResources().getText(R.string.menu_collection_fallback).toString();
        } else {
            return "";
        }
    }

    public void select() {
        if (!_isSelected) {
            _isSelected = true;
            if (_itemView != null) {
                _itemView.setSelectedWithDefault(ContextCompat.getColor(itemView.getContext(), R.color.menu_selected_item_background));
            }
        }
    }

    public void deselect() {
        if (_isSelected) {
            _isSelected = false;
            if (_itemView != null) {
                _itemView.setDeselectedWithDefault(ContextCompat.getColor(itemView.getContext(), R.color.menu_background));
            }
        }
    }
}
