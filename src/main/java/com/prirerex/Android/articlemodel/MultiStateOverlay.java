/*
 * Overlay that switches among named states, each State holding its own child overlays and a
 * back-reference to the owning overlay; states keep insertion order and one may be marked as the
 * default.
 */
package com.prirerex.Android.articlemodel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MultiStateOverlay extends BindableOverlay {
	public enum SwipeBehavior {
		NONE,
		VERTICAL,
		VERTICAL_REVERSE,
		HORIZONTAL,
		HORIZONTAL_REVERSE
	}

	public static class State {
		public final String id;
		public final MultiStateOverlay parent;

		public final List<Overlay> children;

		public State(String name, MultiStateOverlay parent) {
			this.id = name;
			this.parent = parent;

			this.children = new ArrayList<Overlay>();
		}

		@Override
		public String toString() {
			return this.id;
		}
	}

	public SwipeBehavior swipeBehavior = SwipeBehavior.NONE;

	public boolean hiddenUntilTriggered = false;

	public boolean circularViewEnabled = false;
	
	public int stateTransitionDuration = 500;

	/**
	 * Keyed by state name; putting an existing key replaces that state but keeps its original
	 * position in iteration order.
	 */
	public final Map<String, State> states = new LinkedHashMap<String, State>();
	public State defaultState;

	public MultiStateOverlay(String id) {
		super(id);
	}
}
