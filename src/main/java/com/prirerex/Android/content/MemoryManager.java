package com.prirerex.Android.content;

import android.graphics.Bitmap;
import android.view.accessibility.AccessibilityManager;

import com.prirerex.Android.MainApplication;
import com.prirerex.Android.collectionview.controller.WindowLocation;
import com.prirerex.Android.content.delegates.IContentLifecycle;
import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.signal.Signal;
import com.prirerex.Android.signal.SignalFactory;
import com.prirerex.Android.utils.BitmapUtils;
import com.prirerex.Android.utils.DeviceUtils;
import com.prirerex.Android.utils.PreferencesService;
import com.prirerex.Android.utils.concurrent.ThreadUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Collects stats around application memory usage
 */
@Singleton
public class MemoryManager
{
	/**
	 * Signal for when the memory pass has ended and all the content needs to invalidated based on the current
	 * memory state.
	 */
	private final SignalFactory.SignalImpl<Void> _invalidateReservedMemorySignal;

	/**
	 * Signal that indicates that we ran out of memory and need to start removing content
	 */
	private final SignalFactory.SignalImpl<Void> _outOfMemorySignal;

	/**
	 * Signal that indicates that our memory usage is greater than 80% so we should stop prefetching.
	 */
	private final SignalFactory.SignalImpl<Void> _lowMemorySignal;

	/**
	 * The maximum memory available to the device in bytes 
	 */
	private final int _maxDeviceMemory;

	/**
	 * The amount of memory that we will try to reserve for the contents
	 */
	private final int _maxReservedMemory;

	/**
	 * The maximum amount of in-use memory allowed before we stop preloading content 
	 */
	private final int _maxInUseMemory;
	
	/**
	 * The amount of memory that has been reserved,
	 */
	private int _reservedMemory;

	/**
	 * True while a memory pass is in progress, false otherwise
	 */
	private boolean _memoryUpdateActive = false;

	/**
	 * False once the IN_VIEW content could not fit into the reserved memory during the current pass.
	 */
	private boolean _inViewContentCanFit = true;

	/**
	 * True if we decreased the lifecycle window because we encountered an out-of-memory exception.
	 */
	private boolean _loadWindowsDecreased = false;
	
	/**
	 * Collection to hold bitmaps when we "simulate" the a low memory condition.
	 */
	private final List<Bitmap> _simulateLowMemoryList = new ArrayList<Bitmap>();

	/**
	 * Contains the contents that caused an out of memory exception since the lifecycle windows were last invalidated.
	 */
	private final Set<Object> _outOfMemoryContent = new HashSet<Object>();

	@Inject BitmapUtils _bitmapUtils;
	
	@Inject DeviceUtils _deviceUtils;

	@Inject PreferencesService _preferencesService;

	@Inject ThreadUtils _threadUtils;
	
	/**
	 * This listener is static, so every MemoryManager shares it. It never touches IN_VIEW, so
	 * visible content keeps loading while accessibility is on.
	 */
	private static final AccessibilityManager.AccessibilityStateChangeListener _accessibilityStateChangeListener = 
		new AccessibilityManager.AccessibilityStateChangeListener()
	{
		@Override
		public void onAccessibilityStateChanged(boolean enabled)
		{
			// Disable all but the IN_VIEW when the accessibility manager is active
			for (WindowLocation location : WindowLocation.values())
			{
				if (location != WindowLocation.IN_VIEW)
				{
					location.setEnabled(!enabled);
				}
			}
		}
	};

	@Inject
	public MemoryManager(SignalFactory signalFactory)
	{
		// The members are injected here so that _deviceUtils can be read below. The inject adapter
		// sets the same fields again after the constructor returns.
		MainApplication.getApplication().getApplicationGraph().inject(this);

		_invalidateReservedMemorySignal = signalFactory.createSignal();
		_outOfMemorySignal = signalFactory.createSignal();
		_lowMemorySignal = signalFactory.createSignal();

		// getMaxMemory() is scaled by 1024 * 1024, so it is taken as megabytes. For example, 256
		// gives 268,435,456 bytes. A value of 2048 or more does not fit in an int.
		_maxDeviceMemory = _deviceUtils.getMaxMemory() * 1024 * 1024;

		// 40% of the device maximum. For 256 it is about 102 MB. addContent() checks estimates
		// against this.
		_maxReservedMemory = (int) (_maxDeviceMemory * 0.40f);
		// This equals 80% of _maxDeviceMemory (about 205 MB for 256). isLowMemory() compares
		// actual usage, not estimates, against it.
		_maxInUseMemory = (int) ((_deviceUtils.getMaxMemory() * 1024 * 1024) * 0.80f);

		final AccessibilityManager accessibilityManager = _deviceUtils.getAccessibilityManager();
		if (accessibilityManager != null)
		{
			accessibilityManager.addAccessibilityStateChangeListener(_accessibilityStateChangeListener);
			// Apply the current accessibility state once, because the listener only fires on later
			// changes.
			_accessibilityStateChangeListener.onAccessibilityStateChanged(accessibilityManager.isEnabled());
		}
	}
	
	/**
	 * Runnable that dispatches the _invalidateReservedMemorySignal.
	 */
	private final Runnable _invalidateReservedMemoryRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			_invalidateReservedMemorySignal.dispatch(null);
		}
	};

	/**
	 * Runnable that indicates that we are low on memory
	 */
	private final Runnable _lowMemoryRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			_lowMemorySignal.dispatch(null);
		}
	};

	/**
	 * Runnable that indicates that we have run out of memory
	 */
	private final Runnable _outOfMemoryRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			_outOfMemorySignal.dispatch(null);
		}
	};
	
	/**
	 * Returns the {@code Signal} that is dispatched when the memory for a given pass is updated. 
	 */
	public Signal<Void> getInvalidateReservedMemorySignal()
	{
		return _invalidateReservedMemorySignal;
	}
	
	/**
	 * Returns the {@code Signal} that is dispatched when we run out of memory during and {@code ILifecycleContent} content load.
	 */
	public Signal<Void> getOutOfMemorySignal()
	{
		return _outOfMemorySignal;
	}
	
	/**
	 * Returns the {@code Signal} that is dispatched when we have a low memory state and need to stop preloading content.
	 */
	public Signal<Void> getLowMemorySignal()
	{
		return _lowMemorySignal;
	}

	/**
	 * Starts a memory event that evaluates memory pressure for the contents in the {@code IContentManager}
	 * @throws IllegalStateException If a memory pass has already been started
	 */
	public synchronized void startMemoryPass()
	{	
		// Passes cannot nest. Every startMemoryPass() must be matched by endMemoryPass().
		if (_memoryUpdateActive)
		{
			throw new IllegalStateException("Cannot start a memory pass until the previous pass completes");
		}

		DpsLog.d(DpsLogCategory.MEMORY, "### Beginning memory update pass ###");
		
		// The estimate is rebuilt from zero on every pass. Callers must re-add all content they
		// want counted.
		_reservedMemory = 0;
		_inViewContentCanFit = true;
		_memoryUpdateActive = true;
	}
	
	/**
	 * This method will return {@code false} if we have encountered a low memory condition and cannot add any more content to our estimate.
	 * @param content The content to add to our memory estimate
	 * @param location The location where the content resides. Used for logging.
	 * @param requestedState The state that we are requesting the content be in.
	 * @return {@code true} if we were able to add the requested content into our estimate, {@code false} if the memory pool is exhausted.
	 */
	public boolean addContent(IContent content, WindowLocation location, IContentLifecycle.LifecycleState requestedState)
	{
		// Once IN_VIEW content overflows the pool, only more IN_VIEW content may be added during
		// this pass. Any other state throws.
		if (!_inViewContentCanFit && requestedState != IContentLifecycle.LifecycleState.IN_VIEW)
		{
			final String message = "We should not be adding additional content when the IN_VIEW content could not fit";
			throw new IllegalStateException(message);
		}
		
		final int memoryEstimate = content.getMemoryEstimate(requestedState);
		// The estimate is added even when it does not fit. A caller that gives up on the content
		// must call removeContent() with the same state to take it back out.
		_reservedMemory += memoryEstimate;

		int memoryRemaining = _maxReservedMemory - _reservedMemory;
		
		// Landing exactly on _maxReservedMemory (0 remaining) still counts as a fit.
		boolean requestedContentFit = memoryRemaining >= 0;
		
		DpsLog.v(DpsLogCategory.MEMORY, "Estimate %d/%d - %s:%s %s - Added %d", 
			_reservedMemory, 
			_maxReservedMemory, 
			location,
			requestedState,
			content.getClass().getSimpleName(),
			memoryEstimate);
		
		// The IN_VIEW content couldn't fit, the device is running low on memory.
		if (!requestedContentFit && requestedState == IContentLifecycle.LifecycleState.IN_VIEW)
		{
			// Only an IN_VIEW overflow sets this flag. A prefetch overflow just returns false.
			_inViewContentCanFit = false;
		}

		return requestedContentFit;
	}
	
	/**
	 * Removes an item from the memory pass estimate
	 * @param content The content to remove from our memory estimate
	 * @param location The location where the content resides. Used for logging.
	 * @param requestedState The state that we are requesting the content be in.
	 */
	public void removeContent(IContent content, WindowLocation location, IContentLifecycle.LifecycleState requestedState)
	{
		// requestedState must match the one passed to addContent(), or a different amount is
		// subtracted.
		final int memoryRemovedFromEstimate = content.getMemoryEstimate(requestedState);
		_reservedMemory -= memoryRemovedFromEstimate;

		DpsLog.v(DpsLogCategory.MEMORY, "Estimate %d/%d - %s:%s %s - Removed %d", 
			_reservedMemory, 
			_maxReservedMemory, 
			location,
			requestedState,
			content.getClass().getSimpleName(),
			memoryRemovedFromEstimate);
	}
	
	/**
	 * Ends a memory event, finalizing the results
	 * @throws IllegalStateException If no memory pass has been started
	 */
	public synchronized void endMemoryPass()
	{
		if (!_memoryUpdateActive)
		{
			throw new IllegalStateException("Cannot end memory pass. Memory pass was not started.");
		}
		
		DpsLog.d(DpsLogCategory.MEMORY, "### Completed memory update pass ### Estimate %d/%d", _reservedMemory, _maxReservedMemory);
		_memoryUpdateActive = false;
		
		// Low memory is judged from live usage, not from _reservedMemory. A pass whose estimates
		// fit can still trigger the signal.
		if (isLowMemory())
		{
			DpsLog.w(DpsLogCategory.MEMORY, "Low memory signal is dispatched.");
			
			// Make sure that we dispatch on the UI thread
			_threadUtils.postOnUiThread(_lowMemoryRunnable, 0L, true);
		}
	}
	
	/**
	 * Returns {@code true} if the memory pass is active, {@code false} otherwise.
	 */
	public synchronized boolean isMemoryPassActive()
	{
		return _memoryUpdateActive;
	}
	
	/**
	 * @return {@code true} if the current in-use memory (as reported by {@code DeviceUtils}) is greater than or equal to the threshold for low memory, {@code false} otherwise.
	 */
	public boolean isLowMemory()
	{
		final int inUseMemory = _deviceUtils.getCurrentMemoryUsage();

		return inUseMemory >= _maxInUseMemory;
	}

	/**
	 * Called when we encounter an {@code OutOfMemoryError} when loading {@code ILifecycleContent}. In an attempt to force a 
	 * recovery during the loading state, this method will reduce the window size, set the _loadWindowsDecreased flag to TRUE,
	 * and subsequently dispatch an outOfMemSignal, notifying whoever is interested that we are should cleanup content.
	 * Due to some devices are not reporting the correct available memory and throw an OutOfMemoryError, we will
	 * call the method once when we run out of memory, and subsequent out of memory events will be ignored. If we
	 * default to 80% MAX HEAP, and an out of memory error occurs, likely cause is, one of the content is using up too much
	 * memory, and by resetting everything, that same content will continue to use up enough memory to cause and OutOfMemory exception.
	 * @param content The {@code ILifecycleContent} that threw the OutOfMemoryError
	 * @param state The lifecycle state the content was being loaded into
	 */
	public synchronized void onOutOfMemory(Object content, IContentLifecycle.LifecycleState state)
	{
		// Each content object is handled once until onLifecycleWindowsInvalidated() clears the
		// set. Repeated errors from the same content are dropped.
		if (_outOfMemoryContent.contains(content))
		{
			DpsLog.d(DpsLogCategory.MEMORY, "OutOfMemory encountered on %s %s. Ignoring because we already receive an out of memory for this content.", state, content);
		}
		else
		{
			_outOfMemoryContent.add(content);
			
			// Only the first OOM since the last invalidation shrinks the windows and signals right
			// away.
			if (!_loadWindowsDecreased)
			{
				_loadWindowsDecreased = true;

				DpsLog.w(DpsLogCategory.MEMORY, "OutOfMemory error encountered on %s %s. Decreasing the loading windows.", state, content);

				// Shrink every window except IN_VIEW down to OUTSIDE
				for (WindowLocation location : WindowLocation.values())
				{
					if (location != WindowLocation.IN_VIEW)
					{
						location.setLifecycleState(IContentLifecycle.LifecycleState.OUTSIDE);
					}
				}

				_threadUtils.postOnUiThread(_outOfMemoryRunnable, 0L, true);
			}
			else if (state == IContentLifecycle.LifecycleState.IN_VIEW)
			{
				DpsLog.w(DpsLogCategory.MEMORY, "OutOfMemory error encountered on %s %s. Retrying load in %d milliseconds.", state, content.getClass().getSimpleName(), 3000);

				// After the first out of memory exception on the prefetch load content, any 
				// subsequent out of memory exceptions will be caused by an IN_VIEW object.

				// Give it generous delay, due we just received an OOM.
				_threadUtils.postOnUiThread(_outOfMemoryRunnable, 3000L, true);
			}
			else
			{
				DpsLog.d(DpsLogCategory.MEMORY, "OutOfMemory encountered on %s %s. Ignoring because not IN_VIEW", state, content);
			}
		}
	}
	
	/**
	 * Marks all existing content as invalid by resetting every {@code WindowLocation}
	 */
	public synchronized void onLifecycleWindowsInvalidated()
	{
		// Resetting every location also restores the windows that onOutOfMemory() shrank to
		// OUTSIDE.
		for (WindowLocation location : WindowLocation.values())
		{
			location.reset();
		}
		
		// Reset the flag
		// This will ensure that the next time we get an OOM, the lifecycle windows will be decreased.
		_loadWindowsDecreased = false;
		// Clearing the set lets content that failed before report again, and it drops the
		// references the set was holding.
		_outOfMemoryContent.clear();
		
		DpsLog.d(DpsLogCategory.MEMORY, "onLifecycleWindowsInvalidated");
		_threadUtils.postOnUiThread(_invalidateReservedMemoryRunnable, 0L, true);
	}

	public void simulateLowMemoryCondition(boolean on)
	{
		if (on)
		{
			// Create several bitmaps that will eat up memory and bring us over the defined low memory threshold
			final int bitmapWidth = 500;
			final int bitmapHeight = 500;
			final Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;
			// This is the gap to the low memory threshold. If usage is already at or above it, the
			// value is 0 or negative and nothing is allocated.
			final int threshold = _maxInUseMemory - _deviceUtils.getCurrentMemoryUsage();
			final int memoryUsagePerBitmap = _bitmapUtils.getEstimatedBitmapSizeInBytes(bitmapWidth, bitmapHeight, bitmapConfig);
			
			// The loop allocates ceil(threshold / memoryUsagePerBitmap) bitmaps. At 4 bytes per
			// ARGB_8888 pixel, a 500x500 bitmap is about 1,000,000 bytes, so a 2,500,000 byte gap
			// gives 3 bitmaps.
			int memoryAllocated = threshold;
			while (memoryAllocated > 0)
			{
				// The list keeps the bitmaps reachable so the memory stays in use.
				_simulateLowMemoryList.add(Bitmap.createBitmap(bitmapWidth, bitmapHeight, bitmapConfig));
				memoryAllocated -= memoryUsagePerBitmap;
			}
		}
		else
		{
			// Dropping the references lets the garbage collector reclaim the simulated load.
			_simulateLowMemoryList.clear();
		}
	}
}
