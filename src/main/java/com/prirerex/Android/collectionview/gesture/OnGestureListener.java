package com.prirerex.Android.collectionview.gesture;

import android.graphics.Point;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.GestureDetector;
import android.view.MotionEvent;

public interface OnGestureListener {
	/**
	 * Returned by canScroll; both vectors start at zero until the listener fills them in.
	 */
	public static class ScrollDescriptor {
		public Vector2D consumed = new Vector2D(0,0);
		public Vector2D delta = new Vector2D(0,0);
	}

	/**
	 * Extends Point to reuse its Parcelable support; CREATOR is redeclared so unparceling yields a
	 * Vector2D rather than a plain Point.
	 */
	public static class Vector2D extends Point {
		public Vector2D(int x, int y) {
			super(x,y);
		}

		/**
		 * Copies the coordinates, so later changes to v do not affect this vector.
		 */
		public Vector2D(Vector2D v) {
			super(v.x, v.y);
		}

		public static final Creator<Vector2D> CREATOR = new Parcelable.Creator<Vector2D>() {
			@Override
			public Vector2D createFromParcel(Parcel in) {
				// Starts at the origin; readFromParcel then overwrites x and y with the parcelled
				// values.
				Vector2D v = new Vector2D(0,0);
				v.readFromParcel(in);
				return v;
			}

			@Override
			public Vector2D[] newArray(int size) {
				return new Vector2D[size];
			}
		};
	}

	/**
	 * Call once when a pointer is initially placed on the screen.
	 */
	public boolean onDown(MotionEvent e);

	public boolean onUp(MotionEvent ev);

	/**
	 * Call once every time a pointer is placed on the screen following a call to {@link #onDown(MotionEvent)}.
	 */
	public void onShowPress(MotionEvent e);

	/**
	 * Call once when a pointer is lifted from the screen shorty after {@link #onDown(MotionEvent)} and {@link #canScroll(Vector2D)} has
	 * returned <code>false</code>.
	 */
	public boolean onSingleTapUp(MotionEvent ev);

	/**
	 * Call once when the gesture has been cancelled.
	 */
	public void onCancel();

	/**
	 * Call once an action has been pressed long enough to be considered a long press and {@link #canScroll(Vector2D)} has returned
	 * <code>false</code>.  Called before the action has been lifted.
	 */
	public void onLongPress(MotionEvent ev);

	/**
	 * Call once a pointer is moving but {@link #onLongPress(MotionEvent)} has not yet been called.
	 * 
	 * @param desiredScroll
	 *          The amount of currentScroll desired as a result of the gesture.
	 * 
	 * @returns {@code null} if scrolling is not supported in the current context, otherwise returns a descriptor specifying how the gesture should consume the
	 *          desired currentScroll.
	 */
	public OnGestureListener.ScrollDescriptor canScroll(OnGestureListener.Vector2D desiredScroll);

	/**
	 * Call once target currentScroll has been computed in order to clamp the currentScroll within allowable bounds.
	 * 
	 * @param desiredScroll
	 *         The amount of currentScroll that had been desired as a result of the gesture.
	 * 
	 * @return The amount of desired currentScroll to remove.
	 */
	public Vector2D allowScroll(Vector2D desiredScroll);

	/**
	 * Call once scrolling horizontally has finished being computed.
	 * 
	 * @param desiredScroll
	 *         The amount of currentScroll that had been desired as a result of the gesture.
	 */
	public Vector2D doScroll(Vector2D desiredScroll, Vector2D allowedScroll, OnGestureListener.ScrollDescriptor scrollDescriptor);

	/**
	 * Call once a pointer is moving and {@link #onLongPress(MotionEvent)} has been called.
	 * 
	 * @param e1
	 *          The point where the currentScroll started.
	 * @param e2
	 *          The point where the currentScroll ended.
	 */
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);

	/**
	 * A convenience class to extend when you only want to listen for a subset of all the gestures. This implements all methods in the
	 * {@link OnGestureListener} and {@link GestureDetector.OnDoubleTapListener} but does nothing and return {@code false} for all
	 * applicable methods.
	 */
	static class SimpleOnGestureListener implements GestureDetector.OnDoubleTapListener, OnGestureListener {
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onDoubleTapEvent(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onUp(MotionEvent ev) {
			return false;
		}

		/**
		 * Null tells the caller that scrolling is not supported.
		 */
		@Override
		public ScrollDescriptor canScroll(Vector2D desiredScroll) {
			return null;
		}

		/**
		 * Under the allowScroll contract, returning the whole desired scroll removes all of it.
		 * The argument object itself is returned, so changing the result also changes the
		 * argument.
		 */
		@Override
		public Vector2D allowScroll(Vector2D desiredScroll) {
			return desiredScroll;
		}

		@Override
		public Vector2D doScroll(Vector2D desiredScroll, Vector2D allowedScroll, ScrollDescriptor scrollDescriptor) {
			return null;
		}

		@Override
		public void onCancel() {
		}

		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			return false;
		}
	}
}
