/*
 * Builds the app's views and its collection fragment from one shared singleton instance. Most
 * methods get a LayoutInflater from the given context, inflate an XML layout and cast its root to
 * the expected view class; a few construct views directly in code. The services the injector
 * places in the @Inject fields are handed to paywall and pin views through postConstruct, or are
 * used to style views and register them with the chrome customization. createCollectionFragment
 * either restores a fragment from saved state or adds a new one through a fragment transaction.
 */
package com.prirerex.Android.utils.factories;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prirerex.Android.R;
import com.prirerex.Android.analytics.CollectionEvents;
import com.prirerex.Android.auth.AuthenticationModel;
import com.prirerex.Android.browseview.view.BrowseView;
import com.prirerex.Android.browseview.view.HtmlCardView;
import com.prirerex.Android.browseview.view.ImageCardView;
import com.prirerex.Android.browseview.view.UpdatePill;
import com.prirerex.Android.chrome.ChromeCustomization;
import com.prirerex.Android.chrome.ChromeStyleDescriptor;
import com.prirerex.Android.chrome.ChromeViewType;
import com.prirerex.Android.collectionview.CollectionFragment;
import com.prirerex.Android.collectionview.paywall.PaywallView;
import com.prirerex.Android.collectionview.pinning.PinManager;
import com.prirerex.Android.collectionview.pinning.PinView;
import com.prirerex.Android.collectionview.view.ArticleView;
import com.prirerex.Android.collectionview.view.CollectionDrawerLayout;
import com.prirerex.Android.collectionview.view.CollectionView;
import com.prirerex.Android.collectionview.view.EntityView;
import com.prirerex.Android.collectionview.view.SplashScreenView;
import com.prirerex.Android.configuration.SettingsService;
import com.prirerex.Android.content.ScrollView2D;
import com.prirerex.Android.entitlement.EntitlementService;
import com.prirerex.Android.model.Collection;
import com.prirerex.Android.model.ContentElement;
import com.prirerex.Android.purchasing.PurchasingService;
import com.prirerex.Android.utils.DeviceUtils;
import com.prirerex.Android.utils.concurrent.BackgroundExecutor;
import com.prirerex.Android.utils.concurrent.ThreadUtils;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ViewFactory {
	/**
	 * ViewFactory$$InjectAdapter.injectMembers sets these fields after construction, so they are
	 * null inside the constructor and in any instance made with new ViewFactory() outside the
	 * injector.
	 */
	@Inject
	EntitlementService _entitlementService;
	@Inject
	AuthenticationModel _authModel;
	@Inject
	ThreadUtils _threadUtils;
	@Inject
	BackgroundExecutor _executor;
	@Inject
	SettingsService _settingsService;
	@Inject
	PinManager _pinManager;
	@Inject
	CollectionEvents _collectionEvents;
	@Inject
	PurchasingService _purchasingService;
	@Inject
	DeviceUtils _deviceUtils;
	@Inject
	ChromeCustomization _chromeCustomization;

    @Inject
    public ViewFactory() {
    }


    public ScrollView2D createScrollView(final Activity activity){
    	LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
    	// A null root returns the view unattached and without parent layout params, so the caller
    	// has to add it to a hierarchy. The cast throws if the layout's root is not a
    	// ScrollView2D.
    	return (ScrollView2D) inflater.inflate(R.layout.view_scrollview2d, null);
    }

    public void inflateVideoOverlayView(Context c, final ViewGroup parent) {
    	LayoutInflater inflater = (LayoutInflater) c.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        // Because a parent is given and no attachToRoot flag is passed, the layout is added
        // directly into parent and nothing is returned.
        inflater.inflate(R.layout.video_overlay, parent);
    }

    public void inflateVideoControls(Context c, final ViewGroup parent) {
    	LayoutInflater inflater = (LayoutInflater) c.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.video_controls, parent);
    }

    public ViewGroup createFullscreenVideoView(final Activity activity) {
    	LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
    	return (ViewGroup) inflater.inflate(R.layout.activity_fullscreen_video, null);
    }

    public ArticleView createArticleView(final Activity activity) {
    	return new ArticleView(activity);
    }

    public EntityView createBrowseView(final Activity activity) {
    	LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
    	// Returns the root of view_browse_view_container cast to EntityView. The root is null, so
    	// the view comes back detached.
    	return (EntityView) inflater.inflate(R.layout.view_browse_view_container, null);
    }
    
    public SplashScreenView createSplashScreenView(final Activity activity, final ViewGroup parent) {
    	LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
    	// Passing parent with attachToRoot false lets the inflater build layout params that suit
    	// parent without adding the view to it. postConstruct then runs before the caller can
    	// attach the view.
    	SplashScreenView view = (SplashScreenView) inflater.inflate(R.layout.view_splash_screen, parent, false);
    	view.postConstruct();
    	return view;
    }

    public PaywallView createPaywallView(final Activity activity, final ViewGroup parent, final Collection collection, final ContentElement contentElement) {
    	LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
    	PaywallView view = (PaywallView) inflater.inflate(R.layout.view_paywall, parent, false);
    	// The paywall receives the collection and the content element plus eight of the injected
    	// services. _pinManager and _collectionEvents are the two services not passed.
    	view.postConstruct(collection,
    			contentElement,
    			_entitlementService,
    			_authModel,
    			_threadUtils,
    			_executor,
    			_settingsService,
    			_purchasingService,
    			_deviceUtils,
    			_chromeCustomization);
    	return view;
    }

    public UpdatePill createUpdatePill(final Activity activity, final ViewGroup parent) {
    	LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
    	UpdatePill view = (UpdatePill) inflater.inflate(R.layout.view_update_pill, parent, false);
    	// Every pill made here is registered with the chrome customization under UPDATE_PILL_STYLE
    	// before the caller receives it.
    	_chromeCustomization.registerViews(ChromeViewType.UPDATE_PILL_STYLE, view);
    	return view;
    }

    public PinView createPinView(final Activity activity, final ViewGroup parent) {
    	LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
    	PinView view = (PinView) inflater.inflate(R.layout.view_pin_button, parent, false);
		// The pin button is styled with the navigation bar's descriptor, which is looked up again
		// on each call, and it receives the pin manager, thread utils and collection events.
		ChromeStyleDescriptor ccsd = _chromeCustomization.getStyleDescriptorFor(ChromeViewType.NAVIGATION_BAR_STYLE);
    	view.postConstruct(_pinManager, _threadUtils, _collectionEvents, ccsd);
    	return view;
    }


	public ImageCardView createImageCardView(final ViewGroup parent) {
	   // The inflater comes from the parent's context, so no activity is required. The view is
	   // given layout params for parent but is not added to it.
	   LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
	   return (ImageCardView) inflater.inflate(R.layout.image_card_view, parent, false);
	}

	public HtmlCardView createHtmlCardView(final BrowseView parentBrowseView) {
		// This view is built in code from its parent browse view rather than inflated from a
		// layout.
		return new HtmlCardView(parentBrowseView);
	}

	public View createSpinningWheelCardView(final ViewGroup parent) {
		// The result is not cast, so spinning_wheel may have any view type at its root.
		return LayoutInflater.from(parent.getContext()).inflate(R.layout.spinning_wheel, parent, false);
	}

	public CollectionView createCollectionFragmentLayout(final Activity activity) {
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		// The layout is inflated without a parent, so the caller must attach the returned layout.
		CollectionView layout = (CollectionView) inflater.inflate(R.layout.fragment_collection, null);
	    return layout;
	}

	public CollectionDrawerLayout createCollectionDrawerLayout(final Activity activity) {
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		CollectionDrawerLayout layout = (CollectionDrawerLayout) inflater.inflate(R.layout.activity_collection, null);
		// The drawer layout is given the activity right after inflation, before the caller sees
		// it.
		layout.setActivity(activity);
	    return layout;
	}


	public CollectionFragment createCollectionFragment(final FragmentActivity activity,
													   final Bundle savedInstanceState,
													   final String fragmentTag) {
		CollectionFragment collectionFragment;
		// With no saved state, a new fragment is always added. With saved state, getFragment looks
		// up the fragment stored in the bundle under fragmentTag; if that yields null, a fresh
		// fragment is added instead. addFragment always creates a new fragment, so this method
		// never returns null.
		if (savedInstanceState == null) {
			collectionFragment = addFragment(activity, fragmentTag);
		} else {
			FragmentManager manager = activity.getSupportFragmentManager();
			collectionFragment = (CollectionFragment) manager.getFragment(savedInstanceState,
																		  fragmentTag);
			if (collectionFragment == null) {
				collectionFragment = addFragment(activity, fragmentTag);
			}
		}
		return collectionFragment;
	}


	// PRIVATE HELPERS //////////////////////////////////////////////////////////////////////////////

	private CollectionFragment addFragment(final FragmentActivity activity,
										   final String fragmentTag) {
		// The fragment is added to R.id.collection_container with fragmentTag as its tag. commit
		// only schedules the transaction, so when this method returns the fragment is not yet
		// attached and its views have not been created.
		FragmentManager manager = activity.getSupportFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		CollectionFragment collectionFragment = new CollectionFragment();
		transaction.add(R.id.collection_container, collectionFragment, fragmentTag);
		transaction.commit();
		return collectionFragment;
	}


}
