package com.prirerex.Android.collectionview;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.prirerex.Android.MainApplication;
import com.prirerex.Android.chrome.ChromeCustomization;
import com.prirerex.Android.collectionview.controller.CollectionViewController;
import com.prirerex.Android.collectionview.controller.CollectionViewUtils;
import com.prirerex.Android.collectionview.controller.LoadAt;
import com.prirerex.Android.collectionview.controller.ViewControllerFactory;
import com.prirerex.Android.collectionview.pinning.PinManager;
import com.prirerex.Android.collectionview.view.CollectionView;
import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.signal.Signal;
import com.prirerex.Android.signal.SignalFactory;
import com.prirerex.Android.utils.DeviceUtils;
import com.prirerex.Android.utils.concurrent.BackgroundExecutor;
import com.prirerex.Android.utils.concurrent.ThreadUtils;
import com.prirerex.Android.utils.factories.ViewFactory;

import javax.inject.Inject;

/**
 * One level of the collection activity's back stack: it shows one collection (the collection of
 * the element its LoadAt resolves to) as a row of pages, through a CollectionView and the
 * CollectionViewController that fills it. The LoadAt comes from the "load_at" argument, else from
 * the saved state, else from the activity's intent. Its lifecycle is announced through signals to
 * the controllers and content that live inside it.
 */
public class CollectionFragment extends Fragment {

    /**
     * Package-private because CollectionFragment$$InjectAdapter assigns them directly.
     */
    @Inject ViewControllerFactory _controllerFactory;
    @Inject CollectionViewUtils _collectionViewUtils;
    @Inject SignalFactory _signalFactory;
    @Inject ChromeCustomization _chromeCustomization;
    @Inject DeviceUtils _deviceUtils;
    @Inject BackgroundExecutor _executor;
    @Inject ThreadUtils _threadUtils;
    @Inject ViewFactory _viewFactory;
    @Inject PinManager _pinManager;

    private final SignalFactory.SignalImpl<Void> _startedSignal;
    private final SignalFactory.SignalImpl<Void> _stoppedSignal;
    private final SignalFactory.SignalImpl<Void> _resumedSignal;
    private final SignalFactory.SignalImpl<Void> _destroyedSignal;
    private CollectionViewController _controller = null;
    private CollectionContext _collectionContext = null;
    private View _transitionView = null;
    private String _transitionName = null;

    public CollectionFragment() {
        // The fragment manager re-creates fragments through this constructor, so injection
        // happens here.
        MainApplication.getApplication().getApplicationGraph().inject(this);
        _startedSignal = _signalFactory.createSignal();
        _stoppedSignal = _signalFactory.createSignal();
        _resumedSignal = _signalFactory.createSignal();
        _destroyedSignal = _signalFactory.createSignal();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final CollectionActivity activity = (CollectionActivity) getActivity();
        final CollectionView collectionView = _viewFactory.createCollectionFragmentLayout(activity);

        LoadAt loadAt = null;
        if (getArguments() != null) {
            loadAt = (LoadAt) getArguments().getSerializable("load_at");
        }
        if (loadAt == null && savedInstanceState != null) {
            loadAt = (LoadAt) savedInstanceState.getSerializable("load_at");
        }

        final FrameLayout root = new FrameLayout(activity);
        root.addView(collectionView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Stands in for the tapped card during the hero transition into this fragment, and is
        // hidden once the transition has ended.
        _transitionView = new View(activity);
        _transitionView.setBackgroundColor(Color.WHITE);
        _transitionView.setVisibility(_transitionName != null ? View.VISIBLE : View.GONE);
        if (_transitionName != null) {
            _transitionView.setTransitionName(_transitionName);
        }
        root.addView(_transitionView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        _controller = _controllerFactory.createCollectionViewController(activity, activity.getHudViewController(), this, collectionView, loadAt);
        _controller.load(savedInstanceState);
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (_controller != null) {
            _controller.setFragmentAdded(true);
        }
        _startedSignal.dispatch(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        _resumedSignal.dispatch(null);
        // The activity hides the transition view when the hero transition ends; should no
        // transition run, it goes after the transition's time anyway.
        if (_transitionView != null && _transitionView.getVisibility() == View.VISIBLE) {
            _threadUtils.postOnUiThread(_hideTransitionViewRunnable, 1000, true);
        }
    }

    private final Runnable _hideTransitionViewRunnable = new Runnable() {
        @Override
        public void run() {
            hideTransitionView();
        }
    };

    @Override
    public void onStop() {
        super.onStop();
        if (_controller != null) {
            _controller.setFragmentAdded(false);
        }
        _stoppedSignal.dispatch(null);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (_controller != null) {
            _controller.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        DpsLog.v(DpsLogCategory.ACTIVITY, "CollectionFragment@%x onDestroyView", hashCode());
        if (_controller != null) {
            _controller.onDestroy();
            _controller = null;
        }
        _collectionContext = null;
        _transitionView = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        _destroyedSignal.dispatch(null);
    }

    /**
     * Set by the controller once the LoadAt has been resolved; null until then.
     */
    public CollectionContext getCollectionContext() {
        return _collectionContext;
    }

    public void setCollectionContext(CollectionContext collectionContext) {
        _collectionContext = collectionContext;
    }

    /**
     * Names the view that the shared element transition into this fragment moves to. Set before
     * the fragment is added.
     */
    public void setTransitionName(String transitionName) {
        _transitionName = transitionName;
        if (_transitionView != null) {
            _transitionView.setTransitionName(transitionName);
        }
    }

    public View getTransitionView() {
        return _transitionView;
    }

    public void hideTransitionView() {
        if (_transitionView != null) {
            _transitionView.setVisibility(View.GONE);
        }
    }

    public Signal<Void> getStartedSignal() {
        return _startedSignal;
    }

    public Signal<Void> getStoppedSignal() {
        return _stoppedSignal;
    }

    public Signal<Void> getResumedSignal() {
        return _resumedSignal;
    }

    public Signal<Void> getDestroyedSignal() {
        return _destroyedSignal;
    }
}
