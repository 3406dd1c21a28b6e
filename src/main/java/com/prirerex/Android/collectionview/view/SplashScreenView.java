/*
 * A ViewGroup that shows the progress of one Operation: a progress wheel, a circular thumbnail and
 * a retry button sit centred on top of each other, and every other child is stacked above or below
 * them by its position among the children. setOperation, which must be called on the main thread,
 * attaches a child-state listener and a removed-signal handler to the operation, and both post
 * their work to the UI thread, where they update the progress text, retry button and wheel. The
 * failure flag, paused set and last announced message are shared between these handlers and are
 * reset on each setOperation. postConstruct must have found the child views before setTitle or any
 * handler runs; setOperation and onLayout call it themselves. Once the view is laid out, the
 * article thumbnail is loaded once through Glide, and animate hides the view with one of three
 * animations.
 */
package com.prirerex.Android.collectionview.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.prirerex.Android.MainApplication;
import com.prirerex.Android.R;
import com.prirerex.Android.ViewerExceptionCode;
import com.prirerex.Android.chrome.ChromeCustomization;
import com.prirerex.Android.chrome.ChromeStyleDescriptor;
import com.prirerex.Android.chrome.ChromeTextView;
import com.prirerex.Android.chrome.ChromeViewType;
import com.prirerex.Android.collectionview.gesture.HasOnDoubleTapListener;
import com.prirerex.Android.collectionview.gesture.HasOnGestureListener;
import com.prirerex.Android.collectionview.gesture.OnGestureListener;
import com.prirerex.Android.configuration.SettingsService;
import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.glide.DpsGlideUrl;
import com.prirerex.Android.model.Article;
import com.prirerex.Android.model.ContentElement;
import com.prirerex.Android.operation.Operation;
import com.prirerex.Android.operation.OperationBucket;
import com.prirerex.Android.operation.OperationChildItemListener;
import com.prirerex.Android.operation.OperationList;
import com.prirerex.Android.operation.OperationProgress;
import com.prirerex.Android.operation.OperationState;
import com.prirerex.Android.operation.exceptions.DistributionException;
import com.prirerex.Android.operation.exceptions.ModelObjectException;
import com.prirerex.Android.operation.refresh.SearchRefreshOperation;
import com.prirerex.Android.signal.Signal;
import com.prirerex.Android.utils.DeviceUtils;
import com.prirerex.Android.utils.concurrent.BackgroundExecutor;
import com.prirerex.Android.utils.concurrent.CalledFromWrongThreadException;
import com.prirerex.Android.utils.concurrent.ThreadUtils;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

/**
 * A Content View for an {@link Operation}. This view has a spinner that turns
 * until the operation completes.
 */
public class SplashScreenView extends ViewGroup implements HasOnDoubleTapListener, HasOnGestureListener {

	/**
	 * Set by the application graph's inject call in the constructor, so they are already non-null
	 * when any other method runs.
	 */
	@Inject ThreadUtils _threadUtils;
	@Inject SettingsService _settingsService;
	@Inject BackgroundExecutor _backgroundExecutor;
	@Inject DeviceUtils _deviceUtils;
	@Inject ChromeCustomization _chromeCustomization;
	
	/**
	 * These child views stay null until postConstruct looks them up, and setTitle and the
	 * operation handlers dereference them without checking.
	 */
	private ChromeTextView _operationProgressView = null;
	private ChromeTextView _titleView = null;
	private OperationProgressWheel _progressWheel = null;
	private CircularImageView _imageView = null;
	private TextView _downloadThrowableView = null;
	private InvalidateLifecycleButton _retryButton = null;
	/**
	 * Built on first need and then reused, so repeated preview failures show one dialog instead of
	 * stacking new ones.
	 */
	private AlertDialog _previewHintDialog = null;
	private ContentElement _contentElement = null;
	/**
	 * Starts the thumbnail load at most once. onLayout calls loadImage on every layout pass, and
	 * nothing resets the flag, so a later content element or a failed URL build never starts a
	 * second load.
	 */
	private AtomicBoolean _isImageLoaded = new AtomicBoolean(false);
	private boolean _hasPostConstructed = false;
	private Operation _operation = null;
	private Context _context;
	/**
	 * Maps an operation state to the text shown for it; when null, the PAUSED, ACTIVE, COMPLETED
	 * and CANCELLED texts are skipped and only failure messages appear.
	 */
	private Map<OperationState, String> _operationStateTextMap = null;
	/**
	 * Holds the last text spoken for accessibility, so the same error is not announced twice; the
	 * retry button's click listener clears it.
	 */
	private String _previousAccessibilityMessage = null;
	/**
	 * Set by the removed-signal handler on FAILED so that later PAUSED or ACTIVE child events
	 * cannot overwrite the error text; reset by setOperation.
	 */
	private boolean _hasOperationFailed = false;
	/**
	 * Holds the child operations that are currently paused. It is only read and changed inside
	 * runnables posted to the UI thread and in setOperation, which must run on the main thread.
	 */
	private final Set<Operation> _pausedOperations = new HashSet<>();

	// Gesture listener that consumes touch-down events on this view.
	private final OnGestureListener.SimpleOnGestureListener _gestureListener = new OnGestureListener.SimpleOnGestureListener()
	{
		@Override
		public boolean onDown(final MotionEvent e)
		{
			return true;
		}
	};

	/**
	 * Every type ends with the view set to GONE. REVEAL_AND_HIDE falls back to
	 * TWO_STAGE_FADE_AND_HIDE below Lollipop, and TWO_STAGE_FADE_AND_HIDE finishes by running
	 * FADE_AND_HIDE.
	 */
	public enum AnimationType {
		REVEAL_AND_HIDE, FADE_AND_HIDE, TWO_STAGE_FADE_AND_HIDE
	}

	public SplashScreenView(final Context context, final AttributeSet attrs)
	{
		super(context, attrs);

		// Injection runs before anything else so the injected fields are usable from postConstruct
		// and onLayout. The stored context is later cast to Activity for dialogs and Glide, so it
		// has to be an Activity.
		MainApplication.getApplication().getApplicationGraph().inject(this);
		_context = context;
	}

	/**
	 * This method initializes the ui components once.
	 */
	public void postConstruct()
	{
		// Guarded so the lookups and listener registration run only once, although both
		// setOperation and onLayout call this method.
		if ( !_hasPostConstructed )
		{
			// Apply the loading style from the chrome customization
			ChromeStyleDescriptor style = _chromeCustomization.getStyleDescriptorFor(ChromeViewType.LOADING_STYLE);
			// The style and each of its fields may be null; a value is applied only when present,
			// and otherwise the layout's own background stays.
			if (style != null)
			{
				if (style.backgroundColor != null)
				{
					setBackgroundColor(style.backgroundColor);
				}
				if (style.backgroundOpacity != null)
				{
					setAlpha(style.backgroundOpacity);
				}
			}

			// The casts require the inflated layout to hold these ids with these view types; an id
			// that is missing gives null, which fails at the first use, such as the setTextType
			// call below.
			_titleView = (ChromeTextView) dpsFindViewById(R.id.splash_screen_title);
			_progressWheel = (OperationProgressWheel) dpsFindViewById(R.id.splash_screen_progress_wheel);
			_imageView = (CircularImageView) dpsFindViewById(R.id.splash_screen_circular_image_view);

			_operationProgressView = (ChromeTextView) dpsFindViewById(R.id.splash_screen_operation_progress);
			_operationProgressView.setTextType(ChromeTextView.TYPE_HIGHLIGHT);

			// Registered so the chrome customization styles the title, wheel and progress text
			// with the loading style.
			_chromeCustomization.registerViews(ChromeViewType.LOADING_STYLE, _titleView, 
				_progressWheel, _operationProgressView);

			_retryButton = (InvalidateLifecycleButton) dpsFindViewById(R.id.splash_screen_retry_button);
			// A custom retry drawable replaces the layout's image only when the customization
			// supplies one.
			Drawable retryDrawable = _chromeCustomization.getCustomDrawable(ChromeViewType.LOADING_STYLE, 
				R.drawable.loading_retry, false);
			if (retryDrawable != null)
			{
				_retryButton.setImageDrawable(retryDrawable);
			}
			// This listener only clears the accessibility memo, so that an error which comes back
			// after a retry is spoken again.
			_retryButton.addOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(final View v)
				{
					// allow the next error to be spoken by TalkBack
					_previousAccessibilityMessage = null;
				}
			});

			// Set only after every lookup has succeeded, so an exception part way through leaves
			// the flag false.
			_hasPostConstructed = true;
		}
	}
	
	View dpsFindViewById(final int viewId)
	{
		return findViewById(viewId);
	}
	
	/**
	 * Requires postConstruct to have run, because _titleView is null before that.
	 */
	public void setTitle(final String title)
	{
		_titleView.setText(title);
	}
	
	public void setContentElement(final ContentElement contentElement)
	{
		_contentElement = contentElement;
	}
	
	public void setThrowable(Throwable throwable)
	{
	}
	
	/**
	 * This method sets the operation whose progress is shown.
	 *
	 * @param operation The operation to show, or null.
	 * @param operationStateTextMap The messages to show for the operation states.
	 */
	public void setOperation(Operation operation, final Map<OperationState, String> operationStateTextMap)
	{
		// Throws on any other thread because the method changes views and the paused set, which
		// the handlers only touch on the UI thread.
		if (!_threadUtils.isMainThread())
		{
			throw new CalledFromWrongThreadException("Must set Operation from main thread.");
		}

		// Makes sure the child views exist before the resets below use them.
		postConstruct();

		_operationStateTextMap = operationStateTextMap;
		// State left from the previous operation is cleared, so its failure or paused children
		// cannot hide the new operation's messages.
		_hasOperationFailed = false;
		_pausedOperations.clear();

		// Listeners are removed from the old operation by this view as key, so its later events no
		// longer update this view.
		if (_operation != null)
		{
			// remove listeners from current operation
			if (_operation instanceof OperationList)
			{
				((OperationList) _operation).removeOperationChildItemListener(this);
			}
			else if (_operation instanceof OperationBucket)
			{
				((OperationBucket) _operation).removeOperationChildItemListener(this);
			}

			_operation.getRemovedSignal().remove(_operationRemovedHandler);
		}

		_operation = operation;

		if (_operation != null)
		{
			// Passing null always passes the change check in setProgressMessage, so any old text
			// is cleared.
			setProgressMessage(null, false);
			// Brings back the loading look: wheel shown, retry hidden, thumbnail highlight off.
			_progressWheel.setVisibility(VISIBLE);
			_retryButton.setVisibility(INVISIBLE);
			_imageView.setHightlightEnabled(false);

			// add listener to show progress message
			if (_operation instanceof OperationList)
			{
				((OperationList) _operation).addOperationChildItemListener(this,
						_operationChildItemStateListener);
			}
			else if (_operation instanceof OperationBucket)
			{
				((OperationBucket) _operation).addOperationChildItemListener(this,
						_operationChildItemStateListener);
			}

			_operation.getRemovedSignal().add(_operationRemovedHandler);

			// The handler is called at once so that an operation which has already failed,
			// completed or been cancelled shows its final text right away; the handler itself
			// posts the work to the UI thread.
			_operationRemovedHandler.onDispatch(_operation);
		}

		// The wheel gets the callback and the operation even when operation is null.
		_progressWheel.setCallback(_progressCallback);
		_progressWheel.setOperation(operation);
	}

	/**
	 * A null message is always written, which clears the text. A non-null message is written only
	 * when it differs from the current text. It is announced only when announcement is requested
	 * and it differs from the last message announced: the same "no internet" failure twice is
	 * spoken once, unless a retry click cleared the memo in between.
	 */
	private void setProgressMessage(final String message, final boolean shouldAccessibilityAnnounce)
	{
		// only update message when it has changed
		if (message==null || !message.equals(_operationProgressView.getText()))
		{
			_operationProgressView.setText(message);

			if (message != null && shouldAccessibilityAnnounce && !message.equals(_previousAccessibilityMessage))
			{
				_previousAccessibilityMessage = message;
				_operationProgressView.announceForAccessibility(message);
			}
		}
	}

	@Override
	public GestureDetector.OnDoubleTapListener getOnDoubleTapListener()
	{
		// The same listener serves both gesture interfaces.
		return _gestureListener;
	}

	@Override
	public OnGestureListener getOnGestureListener()
	{
		// The same listener serves both gesture interfaces.
		return _gestureListener;
	}

	/**
	 * This method animate the current view.
	 *
	 * @param mode The {@link com.prirerex.Android.collectionview.view.SplashScreenView.AnimationType} represent a splash screen view animation.
	 */
	@SuppressLint("NewApi")
	public void animate(AnimationType mode)
	{
		// Each case starts its own animator and returns at once; the view becomes GONE only when
		// the animation ends.
		switch (mode)
		{
			case FADE_AND_HIDE:
			{
				// Fades the whole view, background included, from fully opaque to invisible over
				// 150 ms, then removes it from layout.
				ObjectAnimator fadeOut = ObjectAnimator.ofFloat(this, View.ALPHA, 1f, 0f);
				fadeOut.setDuration(150);
				fadeOut.addListener(new AnimatorListenerAdapter()
				{
					@Override
					public void onAnimationEnd(final Animator animation)
					{
						setVisibility(GONE);
					}
				});
				fadeOut.start();
				break;
			}
			case REVEAL_AND_HIDE:
			{
				if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP )
				{
					// The circle is centred and shrinks from half the larger side to zero; for a
					// 1080 by 1920 view it starts at radius 960 around the point (540, 960).
					int desiredRadius = Math.max(getMeasuredWidth(), getMeasuredHeight()) / 2;
					Animator animator = ViewAnimationUtils.createCircularReveal(this,
						getMeasuredWidth() / 2, getMeasuredHeight() / 2, desiredRadius, 0);
					animator.addListener(new AnimatorListenerAdapter()
					{
						@Override
						public void onAnimationEnd(final Animator animation)
						{
							super.onAnimationEnd(animation);
							setVisibility(GONE);
						}
					});
					animator.start();
				}
				else
				{
					// circular reveal is not available below Lollipop,
					// fall back to the two-stage fade animation in this case
					animate(AnimationType.TWO_STAGE_FADE_AND_HIDE);
				}
				break;
			}
			case TWO_STAGE_FADE_AND_HIDE:
			{
				// first fade out the content inside of the splash-screen view-group (e.g. the progress-wheel)
				// this way we are able to just fade out the actual background
				// fade out content
				ValueAnimator fadeOutAnimation = ValueAnimator.ofFloat(1f, 0f);
				fadeOutAnimation.setDuration(150);
				fadeOutAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
				{
					@Override
					public void onAnimationUpdate(final ValueAnimator animation)
					{
						// The animated value runs from 1 to 0 and is written to every child's
						// alpha on each frame.
						float progress = (Float) animation.getAnimatedValue();
						// set alpha to child views
						for (int i = 0; i < getChildCount(); i++)
						{
							View child = getChildAt(i);
							child.setAlpha(progress);
						}
					}
				});
				fadeOutAnimation.addListener(new Animator.AnimatorListener()
				{
					@Override
					public void onAnimationStart(final Animator animator)
					{

					}

					@Override
					public void onAnimationEnd(final Animator animator)
					{
						animate(AnimationType.FADE_AND_HIDE);
					}

					@Override
					public void onAnimationCancel(final Animator animator)
					{

					}

					@Override
					public void onAnimationRepeat(final Animator animator)
					{

					}
				});
				fadeOutAnimation.start();
				break;
			}
		}
	}

	/**
	 * This method generates the layout parameters from the given attribute set.
	 *
	 * @param _attrs The {@link android.util.AttributeSet} to generate layout parameter from.
	 * @return The {@link android.view.ViewGroup.LayoutParams} instance representing the corresponding layout parameter.
	 */
	@Override
	public LayoutParams generateLayoutParams(AttributeSet _attrs) {
		// Inflated children get MarginLayoutParams, which onLayout's casts and margin reads depend
		// on.
		return new MarginLayoutParams(getContext(), _attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// The view always takes the full spec sizes as its own size, whatever the spec mode.
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);

		setMeasuredDimension(width, height);

		for (int i = 0; i < getChildCount(); i++)
		{
			View child = getChildAt(i);
			// GONE children are not measured; onLayout skips them in the stacking loops too.
			if (child.getVisibility() != GONE)
			{
				LayoutParams params = child.getLayoutParams();

				// Find out how big everyone wants to be
				int childWidth = (params.width == LayoutParams.MATCH_PARENT) ? width : params.width;
				int childHeight = (params.height == LayoutParams.MATCH_PARENT) ? height : params.height;
				int widthMode = (params.width == LayoutParams.MATCH_PARENT) ? MeasureSpec.AT_MOST :
						(params.width == LayoutParams.WRAP_CONTENT) ? MeasureSpec.UNSPECIFIED : MeasureSpec.EXACTLY;
				int heightMode = (params.height == LayoutParams.MATCH_PARENT) ? MeasureSpec.AT_MOST :
						(params.height == LayoutParams.WRAP_CONTENT) ? MeasureSpec.UNSPECIFIED : MeasureSpec.EXACTLY;

				// Measure the view at this size
				int widthSpec = MeasureSpec.makeMeasureSpec(childWidth, widthMode);
				int heightSpec = MeasureSpec.makeMeasureSpec(childHeight, heightMode);
				child.measure(widthSpec, heightSpec);
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		// Layout can come before setOperation, and the code below needs the views that
		// postConstruct looks up.
		if (!_hasPostConstructed)
		{
			postConstruct();
		}
		int width = getMeasuredWidth();
		int height = getMeasuredHeight();

		// The wheel is centred with integer halving, for example a 1080 wide view and a 200 wide
		// wheel give left 440 and right 640. Its top and bottom are kept and used as anchors by
		// the stacking loops below.
		int childWidth = _progressWheel.getMeasuredWidth();
		int childHeight = _progressWheel.getMeasuredHeight();
		int childLeft = Math.round((width - childWidth) / 2);
		int childTop = Math.round((height - childHeight) / 2);
		int childBottom = childTop + childHeight;
		int childRight = childLeft + childWidth;

		_progressWheel.layout(childLeft, childTop, childRight, childBottom);

		childWidth = _imageView.getMeasuredWidth();
		childHeight = _imageView.getMeasuredHeight();
		childLeft = Math.round((width - childWidth) / 2);
		int imageViewTop = Math.round((height - childHeight) / 2);
		int imageViewBottom = imageViewTop + childHeight;
		childRight = childLeft + childWidth;

		_imageView.layout(childLeft, imageViewTop, childRight, imageViewBottom);

		// The button's box is its measured size plus its padding on each side, centred the same
		// way, so it is laid out larger than it was measured.
		childWidth = _retryButton.getMeasuredWidth() + _retryButton.getPaddingLeft() + _retryButton.getPaddingRight();
		childHeight = _retryButton.getMeasuredHeight() + _retryButton.getPaddingTop() + _retryButton.getPaddingBottom();
		childLeft = Math.round((width - childWidth) / 2);
		int retryButtonTop = Math.round((height - childHeight) / 2);
		int retryButtonBottom = retryButtonTop + childHeight;
		childRight = childLeft + childWidth;

		_retryButton.layout(childLeft, retryButtonTop, childRight, retryButtonBottom);

		// children before the progress wheel are stacked upwards from its top
		int index = indexOfChild(_progressWheel);
		for (int childId = index - 1; childId >= 0; childId--)
		{
			View child = getChildAt(childId);
			if (child.getVisibility() != GONE)
			{
				MarginLayoutParams childLayoutParams = (MarginLayoutParams) child.getLayoutParams();
				childWidth = child.getMeasuredWidth();
				childHeight = child.getMeasuredHeight() + childLayoutParams.bottomMargin;
				childLeft = Math.round((width - childWidth) / 2);
				childTop = childTop - childHeight;
				childRight = childLeft + childWidth;

				child.layout(childLeft, childTop, childRight, childTop + childHeight);
			}
		}

		// children after the retry button are stacked downwards from the progress wheel's bottom
		index = indexOfChild(_retryButton);
		for (int childId = index + 1; childId < getChildCount(); childId++)
		{
			View child = getChildAt(childId);
			if (child.getVisibility() != GONE)
			{
				MarginLayoutParams childLayoutParams = (MarginLayoutParams) child.getLayoutParams();
				childWidth = child.getMeasuredWidth();
				childHeight = child.getMeasuredHeight();
				childLeft = Math.round((width - childWidth) / 2);
				childTop = childBottom + childLayoutParams.topMargin;
				childRight = childLeft + childWidth;
				childBottom = childTop + childHeight;

				child.layout(childLeft, childTop, childRight, childBottom);
			}
		}

		// Runs on every layout pass; the atomic flag in loadImage keeps the load to a single one.
		loadImage();
	}

	private boolean isErrorFromNonExistingPreviewPublication(DistributionException ex)
	{
		// True only when all four hold, checked left to right: the app is in preview mode, the
		// response was 404, the failed URL ends with the publication href, and the current
		// publication is a shell.
		return _settingsService.isPreview() &&
				ex.getResponseCode() == 404 &&
				ex.getUrl().endsWith(_settingsService.getPublicationHref()) &&
				MainApplication.getPublication().getCurrent().isShell();
	}

	private void showPreviewHintDialog()
	{
		// The context is cast to Activity, and the dialog is skipped once that Activity is
		// destroyed.
		Activity activity = (Activity)_context;
		if (!activity.isDestroyed())
		{

			if (_previewHintDialog == null)
			{
				_previewHintDialog = new AlertDialog.Builder(_context)
						.setTitle(R.string.alert_no_preview_content_found_title)
						.setMessage(R.string.alert_no_preview_content_found)
						.setPositiveButton(android.R.string.yes, null)
						.create();
			}
			// A dialog already on screen is not shown again when another failure arrives.
			if (!_previewHintDialog.isShowing())
			{
				_previewHintDialog.show();
			}
		}
	}

	private void loadImage()
	{
		// Only an Article with a dynamic thumbnail href gets an image; compareAndSet makes sure
		// one layout pass wins even if passes overlap.
		if (_contentElement instanceof Article)
		{
			if (_contentElement.getDynamicThumbnailHref() != null)
			{
				if (_isImageLoaded.compareAndSet(false, true))
				{
					// The URLs are built on the background executor; the image view's width and
					// height are read there, after at least one layout has given them values.
					_backgroundExecutor.execute(new Runnable()
					{
						@Override
						public void run()
						{
							try
							{
								// get splashscreen icon URL
								final String imageUrlString = _settingsService.createDeliveryUrl(
										_contentElement.getSelfHref(),
										_contentElement.getDynamicThumbnailHref().getHrefForSize(_imageView.getWidth(),
												_imageView.getHeight(), _deviceUtils.getImageSizePercent()));

								DpsLog.d(DpsLogCategory.IMAGE_SIZE_OPTIMIZATION,
										"splashscreen size %s x %s url: %s",
										_imageView.getWidth(), _imageView.getHeight(), imageUrlString);

								// also pass the default URL, unless it is the same as the down-sampled one
								String tempOriginalUrl = _settingsService.createDeliveryUrl(
										_contentElement.getSelfHref(),
										_contentElement.getDynamicThumbnailHref().getDefaultHref());
								// The default URL is passed as a second address only when it
								// differs from the sized one, otherwise null.
								final String originalImageHrefString = tempOriginalUrl.equals(imageUrlString)
										? null : tempOriginalUrl;

								// run ui operation on main thread, when done getting image url
								_threadUtils.runOnUiThread(new Runnable()
								{
									@Override
									public void run()
									{
										DpsLog.d(DpsLogCategory.ARTICLE_VIEW, "Fetching splash screen icon %s",
												imageUrlString);
										if (imageUrlString != null)
										{
											Activity activity = (Activity)_context;
											if (!activity.isDestroyed())
											{
												// Glide is tied to the Activity, centre-crops the
												// image into the circular view and keeps the source
												// image in the disk cache.
												Glide.with(activity)
														.load(new DpsGlideUrl(_contentElement, null,
																imageUrlString, originalImageHrefString))
														.centerCrop()
														.crossFade()
														.diskCacheStrategy(DiskCacheStrategy.SOURCE)
														.into(_imageView);
											}

										}
									}
								});
							}
							catch (IOException e)
							{
								// The failure is only logged; the flag stays set, so this view
								// never tries to load the image again.
								DpsLog.e(DpsLogCategory.ARTICLE_VIEW, e,
										"Failed to get splashscreen thumbnail url");
							}
						}
					});
				}
			}
		}
	}

	/**
	 * Receives state changes of the children of an OperationList or OperationBucket. Only PAUSED
	 * and ACTIVE are handled, and both post their work to the UI thread.
	 */
	private final OperationChildItemListener _operationChildItemStateListener = new OperationChildItemListener() {
		@Override
		public void onOperationChildItemStateChange(final Operation<OperationProgress> operation, final OperationState state)
		{
			switch (state)
			{
				case PAUSED:
				case ACTIVE:
				{
					_threadUtils.runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							// With children A and B paused the set is {A, B}; A turning ACTIVE
							// leaves {B}, so the method returns and the paused text stays; when B
							// turns ACTIVE the set is empty and the ACTIVE text is shown. Each
							// PAUSED event shows the paused text.
							if (state == OperationState.PAUSED)
							{
								_pausedOperations.add(operation);
							}
							else {
								_pausedOperations.remove(operation);
								if (!_pausedOperations.isEmpty()) return;
							}

							// Prevent unpause to override failed state message
							if ( (_operationStateTextMap != null) && !_hasOperationFailed)
							{
								setProgressMessage(_operationStateTextMap.get(state), false);
							}
						}
					});
					break;
				}
			}
		}
	};

	/**
	 * Progress values are ignored; the progress text appears once the wheel starts drawing
	 * determinate progress.
	 */
	private final ProgressWheel.ProgressCallback _progressCallback = new ProgressWheel.ProgressCallback() {
		@Override
		public void onProgressUpdate(final float progress) {
		}

		@Override
		public void onStartedDrawingDeterminateProgress()
		{
			_operationProgressView.setVisibility(VISIBLE);
		}
	};

	/**
	 * Runs when the operation's removed signal fires and also straight from setOperation; it reads
	 * the operation's final state on the UI thread.
	 */
	private final Signal.Handler<Operation<OperationProgress>> _operationRemovedHandler = new Signal.Handler<Operation<OperationProgress>>()
	{
		@Override
		public void onDispatch(final Operation<OperationProgress> operation)
		{
			_threadUtils.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					final OperationState operationState = operation.getState();
					switch (operationState)
					{
						case FAILED:
						{
							_hasOperationFailed = true;
							_operationProgressView.setVisibility(VISIBLE);

							// show retry button
							if (!_progressWheel.isDeterminate())
							{
								_progressWheel.setVisibility(INVISIBLE);
							}
							_retryButton.setVisibility(VISIBLE);
							_imageView.setHightlightEnabled(true);

							// The message is picked by the throwable's type in this order: unknown
							// host, distribution error, model error from a search refresh, then a
							// generic download failure.
							final Throwable throwable = operation.getThrowable();

							// Use the error's message if it has one
							if (throwable instanceof UnknownHostException)
							{
									setProgressMessage(MainApplication.getResourceString(R.string.loading_no_internet), true);
							}
							else if (throwable instanceof DistributionException)
							{
								DistributionException ex = (DistributionException)throwable;
								if (isErrorFromNonExistingPreviewPublication(ex))
								{
									// The preview hint dialog is shown in addition to the message
									// chosen below.
									showPreviewHintDialog();
								}
								if (ex.getErrorCode() == ViewerExceptionCode.NETWORK_UNAVAILABLE)
								{
									setProgressMessage(MainApplication.getResourceString(R.string.loading_no_internet), true);
								}
								else
								{
									setProgressMessage(ex.getUserFacingErrorMessage(), true);
								}
							}
							else if ((throwable instanceof ModelObjectException) && (operation instanceof SearchRefreshOperation))
							{
								setProgressMessage(((ModelObjectException) throwable).getUserFacingErrorMessage(), true);
								// A failed search refresh gets its message but no retry button and
								// no highlight.
								_retryButton.setVisibility(INVISIBLE);
								_imageView.setHightlightEnabled(false);
							}
							else
							{
								// Fallback to generic error message if we don't know what it is
								setProgressMessage(MainApplication.getResourceString(R.string.download_failed), true);
							}

							break;
						}

						case COMPLETED:
						case CANCELLED:
						{
							// COMPLETED and CANCELLED show their mapped text without an
							// announcement; any other state leaves the view as it is.
							if (_operationStateTextMap != null)
							{
								setProgressMessage(_operationStateTextMap.get(operationState), false);
							}
						}
					}
				}
			});
		}
	};
}
