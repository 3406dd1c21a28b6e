/*
 * Groups child actions to run as a sequence or in parallel; being both an action and an action
 * container, groups can nest inside groups.
 */
package com.prirerex.Android.articlemodel;

import java.util.List;

public class OverlayActionGroup extends BaseOverlayAction implements IOverlayActionContainer {
	public enum Type {
		SEQUENCE("sequence"),
		PARALLEL("parallel");

		private String _name;

		Type(String name) {
			_name = name;
		}

		@Override
		public String toString() {
			return _name;
		}

		/**
		 * Exact, case-sensitive match on the names; null or any other text throws
		 * IllegalArgumentException.
		 */
		public static Type fromString(String value) {
			if (value != null) {
				for (Type t : Type.values()) {
					if (value.equals(t.toString())) {
						return t;
					}
				}
			}
			throw new IllegalArgumentException("Unknown group type");
		}
	}

	public Type type;
	public List<BaseOverlayAction> actions;

	public OverlayActionGroup(Type type) {
		this.type = type;
	}
}
