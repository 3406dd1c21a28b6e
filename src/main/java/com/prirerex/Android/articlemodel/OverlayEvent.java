/*
 * Pairs a swipe event type with a handler that scrolls or changes state, plus a flag to reverse
 * direction.
 */
package com.prirerex.Android.articlemodel;

public class OverlayEvent {
	public enum Type {
		// swipe up or swipe down behavior
		VERTICAL_SWIPE("verticalSwipe"),
		// swipe left or swipe right behavior
		HORIZONTAL_SWIPE("horizontalSwipe");

		private String _name;

		Type(String name) {
			_name = name;
		}

		@Override
		public String toString() {
			return _name;
		}

		/**
		 * Case-sensitive, so "verticalswipe" does not match "verticalSwipe" and throws
		 * IllegalArgumentException, as does null.
		 */
		public static Type fromString(String value) {
			if (value != null) {
				for (Type t : Type.values()) {
					if (value.equals(t.toString())) {
						return t;
					}
				}
			}
			throw new IllegalArgumentException("Unknown container event type");
		}
	}

	public enum Handler {
		SCROLL("scroll"),
		CHANGE_STATE("changeState");

		private String _name;

		Handler(String name) {
			_name = name;
		}

		@Override
		public String toString() {
			return _name;
		}

		/**
		 * Same exact-match rule: "changeState" parses, while "changestate" or null throws
		 * IllegalArgumentException.
		 */
		public static Handler fromString(String value) {
			if (value != null) {
				for (Handler h : Handler.values()) {
					if (value.equals(h.toString())) {
						return h;
					}
				}
			}
			throw new IllegalArgumentException("Unknown container event handler");
		}
	}

	public Type type;
	public Handler handler;
	/**
	 * False by default; type and handler start null.
	 */
	public boolean reverseDirection = false;
}
