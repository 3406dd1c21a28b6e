/*
 * Holds the parsed settings of a container overlay on top of BindableOverlay: a layout policy,
 * flags for scroll indicators, trigger-hiding and circular view, a default state name and a
 * transition duration. It also holds the child overlays, named states and events.
 */
package com.prirerex.Android.articlemodel.parser;

import com.prirerex.Android.articlemodel.BindableOverlay;
import com.prirerex.Android.articlemodel.Overlay;
import com.prirerex.Android.articlemodel.OverlayEvent;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

class ContainerOverlay
        extends BindableOverlay
{
    public ContainerOverlay( String id )
    {
        super( id );
    }

    public LayoutPolicy layoutPolicy = LayoutPolicy.NONE;
    public boolean      showScrollIndicators = true;
    public boolean      hiddenUntilTriggered = false;
    public boolean      circularViewEnabled = false;
    public String defaultState;
    /**
     * Stays 500 unless the parsed data assigns another value.
     */
    public int          stateTransitionDuration = 500;

    public final List<Overlay>                 children = new ArrayList<>();
    /**
     * Insertion-ordered map, so state names iterate in the order they were added; each name maps
     * to a set of strings.
     */
    public final LinkedHashMap<String,Set<String>> overlayStates = new LinkedHashMap<>();
    public final List<OverlayEvent>            overlayEvents = new ArrayList<>();

    enum LayoutPolicy
    {
        NONE("none"),
        SNAP("snap");

        LayoutPolicy( String name )
        {
            _name = name;
        }

        @Override
        public String toString()
        {
            return _name;
        }

        /**
         * Parses a string representation of a layout into its enum.
         * @param layout the layout type
         * @return The layout enum
         * @throws IllegalArgumentException If the value is not of a recognized layout.
         */
        public static LayoutPolicy fromString( CharSequence layout )
        {
            // Matching is exact and case-sensitive, unlike AssetType.fromString; null or any value
            // other than "none" or "snap" throws IllegalArgumentException.
            if( layout != null )
                for( LayoutPolicy lp : values() )
                    if( lp.toString().contentEquals( layout ) )
                        return lp;

            throw new IllegalArgumentException( "Unknown container overlay layout type" );
        }

        private String _name;
    }
}
