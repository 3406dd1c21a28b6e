/*
 * Binding that ties an event type to one action, optionally aimed at a target; it serves as both a
 * binding and an action container.
 */
package com.prirerex.Android.articlemodel;

public class OnEventOverlayBinding implements IOverlayActionContainer, IOverlayBinding {
	public enum Type {
		CLICK("click"),
		DOUBLECLICK("doubleclick"),
		ENTERVIEW("enterview");

		private String _name;

		Type(String name) {
			_name = name;
		}

		@Override
		public String toString() {
			return _name;
		}

		/**
		 * Case-insensitive match on the lowercase names, so "Click" gives CLICK; null or unknown
		 * text throws IllegalArgumentException.
		 */
		public static Type fromString(String value) {
			if (value != null) {
				for (Type t : Type.values()) {
					if (value.equalsIgnoreCase(t.toString())) {
						return t;
					}
				}
			}
			throw new IllegalArgumentException("Unknown event type value");
		}
	}

	public Type type;
	public String target;
	public BaseOverlayAction action;

	public OnEventOverlayBinding(Type type) {
		this.type = type;
	}
}
