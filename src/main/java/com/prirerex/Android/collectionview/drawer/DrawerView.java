/*
 * Fills a navigation drawer list. The constructor pulls services from the application's injection
 * graph into the @Inject fields. init() must then run after the child with id drawer_list exists,
 * and gives that RecyclerView a vertical LinearLayoutManager and a DrawerAdapter built from those
 * services. Methods that reach the adapter go through getDrawerAdapter, which is null until init.
 * getDrawerState, setDrawerState and the visibility check in scrollToSelectedItem use
 * _layoutManager directly, so they also need init first. A suppress flag lets callers freeze child
 * layout.
 */
package com.prirerex.Android.collectionview.drawer;

import android.content.Context;
import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.prirerex.Android.MainApplication;
import com.prirerex.Android.R;
import com.prirerex.Android.auth.AuthenticationModel;
import com.prirerex.Android.chrome.ChromeCustomization;
import com.prirerex.Android.collectionview.CollectionContext;
import com.prirerex.Android.configuration.SettingsService;
import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.entitlement.EntitlementHelper;
import com.prirerex.Android.signal.SignalFactory;
import com.prirerex.Android.utils.concurrent.BackgroundExecutor;
import com.prirerex.Android.utils.concurrent.ThreadUtils;

import javax.inject.Inject;

/**
 * 
 * DrawerView is a View that handles the contents of the app's navigation drawer.
 * It does not define any of the other aspects of the drawer. In fact it is not a subclass
 * of the DrawerLayout.
 * 
 *
 */
public class DrawerView extends LinearLayout {

	public DrawerView(Context context, AttributeSet attrs) {
		super(context, attrs);

		_context = context;
		// Injection runs here so the services are already set when init passes them to the
		// adapter.
		MainApplication.getApplication().getApplicationGraph().inject(this);
	}

	/**
	 * This method needs to be called in order to wire up the list and its adapter.
	 */
	public void init() {
		DpsLog.v(DpsLogCategory.DRAWER, "DrawerView@%x init", hashCode());

		// When the view is inflated from XML, its children are added after the constructor
		// returns, so this lookup belongs in init rather than in the constructor.
		_list = (RecyclerView) findViewById(R.id.drawer_list);

		_layoutManager = new LinearLayoutManager(getContext());
		_layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

		_list.setLayoutManager(_layoutManager);
		DrawerAdapter adapter = new DrawerAdapter(_context, _threadUtils, _signalFactory, _authModel, _settingsService, _executor, _chromeCustomization, _entitlementHelper);
		_list.setAdapter(adapter);
	}
	/**
	 * Set the collection context in the adapter.
	 */
	public void setCollectionContext(CollectionContext context) {
		if(getDrawerAdapter() != null) {
			getDrawerAdapter().setCollectionContext(context);
		} else {
			// Nothing is stored when this is called before init, so the context is dropped.
			DpsLog.wtf(DpsLogCategory.DRAWER, "DrawerView.setCollectionContext called before drawerView was initialized.");
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// While suppressed, children keep their previous positions even if the size changes.
		if (!_suppressLayout) {
			super.onLayout(changed, l, t, r, b);
		}
	}

	public void scrollToSelectedItem() {
		if(getDrawerAdapter() != null) {
			int position = getDrawerAdapter().getSelectedIndex();

			if(position != RecyclerView.NO_POSITION) {
				DpsLog.v(DpsLogCategory.DRAWER, "DrawerView@%x >>> scrollToSelectedIndex %d", hashCode(), position);

				// Check if it is already visible
				int first = _layoutManager.findFirstCompletelyVisibleItemPosition();
				int last = _layoutManager.findLastCompletelyVisibleItemPosition();
				// Scrolls only when the selection lies outside the completely visible range, and
				// overshoots by half that range so the item lands inside it rather than at its
				// edge. For example, with first 10 and last 16, a selection of 3 gives 3 - 3 = 0,
				// and a selection of 25 with 27 items gives 28, clamped to 26.
				if(position < first) {
					position = Math.max(position - (last - first) / 2, 0);
					_layoutManager.scrollToPosition(position);
				} else if(position > last) {
					position = position + (last - first) / 2;
					position = Math.min(position, getDrawerAdapter().getItemCount() - 1);
					_layoutManager.scrollToPosition(position);
				}
			}
		}
	}
	
	public DrawerAdapter getDrawerAdapter() {
		// The list only exists after init()
		if (_list == null) {
			return null;
		}
		return (DrawerAdapter) _list.getAdapter();
	}

	public void setSuppressLayout(boolean suppress) {
		DpsLog.v(DpsLogCategory.DRAWER, "DrawerView@%x suppressLayout=%s", hashCode(), suppress);

		_suppressLayout = suppress;
	}

	public Parcelable getDrawerState() {
		// Returns the layout manager's scroll state, which setDrawerState feeds back to restore
		// the scroll position.
		return _layoutManager.onSaveInstanceState(); 
	}

	public void setDrawerState(Parcelable drawerState) {
		DpsLog.v(DpsLogCategory.DRAWER, "DrawerView@%x setDrawerState", hashCode());

		_layoutManager.onRestoreInstanceState(drawerState);
	}

	//region Fields
	@Inject
	SettingsService _settingsService;

	@Inject
	ThreadUtils _threadUtils;

	@Inject 
	BackgroundExecutor _executor;

	@Inject
	SignalFactory _signalFactory;

	@Inject
	AuthenticationModel _authModel;

	@Inject
	ChromeCustomization _chromeCustomization;

	@Inject
	EntitlementHelper _entitlementHelper;

	private Context _context;
	RecyclerView _list;

	LinearLayoutManager _layoutManager;

	private boolean _suppressLayout = false;
	//endregion
}
