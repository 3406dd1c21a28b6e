/*
 * Parses an overlays XML stream with a namespace-aware SAX parser into articlemodel overlay
 * objects, appends the top-level ones to the article descriptor and links each with every tile
 * whose bounds it intersects. The handler keeps a stack of OverlayEntry records, one per open
 * overlay element. Start tags fill the top entry with settings, assets, bindings, states and
 * events, and the matching end tag turns it into a model object that goes either to the top-level
 * list or into its parent's children. A second stack holds the open onEvent bindings and action
 * groups, so action tags land in the innermost one. Containers become scrollable frames or
 * multi-state overlays depending on whether they declare states, and slideshows are rebuilt as
 * multi-state overlays of images.
 */
package com.prirerex.Android.articlemodel.parser;

import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.net.Uri;

import com.prirerex.Android.articlemodel.AdOverlay;
import com.prirerex.Android.articlemodel.Asset;
import com.prirerex.Android.articlemodel.AudioOverlay;
import com.prirerex.Android.articlemodel.BaseOverlayAction;
import com.prirerex.Android.articlemodel.BindableOverlay;
import com.prirerex.Android.articlemodel.ButtonOverlay;
import com.prirerex.Android.articlemodel.ChangeStateOverlayAction;
import com.prirerex.Android.articlemodel.Dimension;
import com.prirerex.Android.articlemodel.HorizontalJustification;
import com.prirerex.Android.articlemodel.HtmlAsset;
import com.prirerex.Android.articlemodel.HyperlinkOverlay;
import com.prirerex.Android.articlemodel.IOverlayBinding;
import com.prirerex.Android.articlemodel.ImageOverlay;
import com.prirerex.Android.articlemodel.ImagePanOverlay;
import com.prirerex.Android.articlemodel.ImageSequenceOverlay;
import com.prirerex.Android.articlemodel.MatchOverlayBinding;
import com.prirerex.Android.articlemodel.MultiStateOverlay;
import com.prirerex.Android.articlemodel.NextStateOverlayAction;
import com.prirerex.Android.articlemodel.OnEventOverlayBinding;
import com.prirerex.Android.articlemodel.OpenLinkAction;
import com.prirerex.Android.articlemodel.Overlay;
import com.prirerex.Android.articlemodel.OverlayAction;
import com.prirerex.Android.articlemodel.OverlayActionGroup;
import com.prirerex.Android.articlemodel.OverlayEvent;
import com.prirerex.Android.articlemodel.PanoramaOverlay;
import com.prirerex.Android.articlemodel.PauseOverlayAction;
import com.prirerex.Android.articlemodel.PdfAsset;
import com.prirerex.Android.articlemodel.PlaySlideshowOverlayAction;
import com.prirerex.Android.articlemodel.RasterAsset;
import com.prirerex.Android.articlemodel.ResetOverlayAction;
import com.prirerex.Android.articlemodel.ScalingBehavior;
import com.prirerex.Android.articlemodel.ScrollableFrameOverlay;
import com.prirerex.Android.articlemodel.SetPropertyOverlayAction;
import com.prirerex.Android.articlemodel.SleepOverlayAction;
import com.prirerex.Android.articlemodel.StartOverlayAction;
import com.prirerex.Android.articlemodel.StopOverlayAction;
import com.prirerex.Android.articlemodel.VerticalJustification;
import com.prirerex.Android.articlemodel.VideoOverlay;
import com.prirerex.Android.articlemodel.WebviewOverlay;
import com.prirerex.Android.model.Tile;
import com.prirerex.Android.model.vo.ArticleDescriptor;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Reads an article's overlays XML document into the articlemodel overlay classes.
 *
 * <pre>
 * &lt;overlays version&gt;
 *   &lt;overlay id type x y width height&gt;      type: an OverlayType value; bounds in article
 *                                          coordinates (a nested overlay's are its parent's)
 *     &lt;data …&gt;                            the overlay's settings, named as its class's fields
 *                                          (scaling, verticalJustification, backgroundColor,
 *                                          autoStart, autoStartDelay in ms, …)
 *       &lt;asset href [type] width height [state|role]/&gt;  type raster|pdf|web (a PDF page as
 *                                          "file.pdf#2"); state normal|down|selected|disabled
 *                                          (button, hyperlink), play|pause (audio); role
 *                                          thumbnail (image)
 *       &lt;onEvent type [target]&gt; one action or &lt;group type [loopCount]&gt;…&lt;/group&gt; &lt;/onEvent&gt;
 *       &lt;match attributeToMatch valueToMatch [target] attributeToSet valueToSetIfMatch
 *              valueToSetIfNoMatch/&gt;
 *       &lt;children&gt;&lt;overlay …/&gt;…&lt;/children&gt;     (container, scrollable frame)
 *       &lt;states&gt;&lt;state id&gt;&lt;child ref/&gt;…&lt;/state&gt;…&lt;/states&gt;   (a container with states is a
 *                                          multi-state overlay, one without a frame)
 *       &lt;event type handler [reverseDirection]/&gt;   (container: OverlayEvent)
 *       &lt;scrollable x y width height/&gt;    (scrollable frame: its content's bounds)
 *       &lt;viewport x y width height/&gt;      (imagepan: initial viewport)
 *     &lt;/data&gt;
 *   &lt;/overlay&gt;
 * &lt;/overlays&gt;
 * </pre>
 * Actions (each with optional target and loopCount): openLink url openInApp requestConfirmation,
 * nextState forward stopAtEnd, changeState state, playSlideshow stopAtEnd delayInMs
 * reverseDirection toggle stateTransitionDurationInMs, start stopAtEnd, stop, pause, reset,
 * setProperty propertyName propertyValue, sleep timeInMs.
 */
final class OverlaysXmlSaxParser
        extends AbstractXmlSaxParser
{
    /**
     * Captures the digits after a trailing '#' in an asset href, the one-based PDF page number;
     * for "file.pdf#2" group 1 is "2". It is used only in createAsset for PDF assets.
     */
    private static final Pattern PDF_PAGE = Pattern.compile("#([0-9]+)$");

    /**
     * Reads the document into ad.overlays and adds each top-level overlay to the tiles it
     * overlaps (and those tiles to it). The stream is closed either way.
     */
    static void parseOverlaysXmlToInternalModel(InputStream inOverlaysXml, Uri rootUri, ArticleDescriptor ad)
            throws ArticleReaderException
    {
        // Parser setup, parsing and model building, including the tile linking, share one try, so
        // a failure in any of them surfaces as ArticleReaderException and nothing is appended past
        // the point of failure.
        try
        {
            // As for the article XML: local element names, and no external entities loaded.
            SAXParserFactory parserFactory = SAXParserFactory.newInstance();
            parserFactory.setNamespaceAware( true );
            try
            {
                parserFactory.setFeature( "http://xml.org/sax/features/external-general-entities", false );
                parserFactory.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
            }
            catch( SAXException e )
            {
                // Feature not supported; keep the parser defaults
            }
            SAXParser parser = parserFactory.newSAXParser();
            // A fresh handler per call holds both stacks and the result list, so separate calls
            // share no parse state.
            OverlaysXmlHandler handler = new OverlaysXmlHandler( rootUri );
            parser.parse( inOverlaysXml, handler );

            // Appends rather than replaces, so overlays already on the descriptor stay. Only
            // top-level overlays are added here; nested ones are reachable through their parents'
            // children.
            if (ad.overlays == null)
                ad.overlays = new ArrayList<>();
            ad.overlays.addAll( handler._overlays );
            // Only top-level overlays are matched against tiles, and an overlay without bounds is
            // linked to none. Rect.intersects needs a real overlap: overlay (100,100,300,200) and
            // tile (0,0,256,256) link, but a tile whose right edge is exactly 100 does not.
            if (ad.tiles != null)
                for (Overlay overlay : handler._overlays)
                    for (Tile tile : ad.tiles)
                        if (overlay.bounds != null && Rect.intersects( tile.bounds, overlay.bounds ))
                        {
                            // The link runs both ways, so the tile lists the overlay and the
                            // overlay lists the tile; an overlay spanning two tiles ends up in
                            // both.
                            tile.overlays.add( overlay );
                            overlay.tiles.add( tile );
                        }
        }
        catch( ParserConfigurationException | SAXException | IOException | IllegalArgumentException e )
        {
            throw new ArticleReaderException( e );
        }
        finally
        {
            // Runs after success and after any failure, so callers must not reuse the stream once
            // this method returns.
            close( inOverlaysXml );
        }
    }

    /**
     * What is known of one overlay while its element is open.
     */
    private static final class OverlayEntry
    {
        String id;
        OverlayType type;
        Rect bounds;
        /**
         * Attributes of the data tag keyed by local name; a second data tag in the same overlay
         * overwrites settings with the same name and keeps the rest.
         */
        final Map<String, String> data = new HashMap<>();
        /**
         * Assets in document order. Lookups by state or role take the first match, so with two
         * assets tagged the same, the earlier one wins.
         */
        final List<OverlayAsset> assets = new ArrayList<>();
        /**
         * Filled from onEvent and match tags; createOverlay copies them only when the built
         * overlay is a BindableOverlay.
         */
        final List<IOverlayBinding> bindings = new ArrayList<>();
        /**
         * Nested overlays are added at their own end tags, so each child is a finished model
         * object before its parent is built.
         */
        final List<Overlay> children = new ArrayList<>();
        /**
         * State id to child refs, in document order, so states are created in the order they
         * appear. A repeated state id replaces the earlier set but keeps its first position.
         */
        final LinkedHashMap<String, Set<String>> states = new LinkedHashMap<>();
        final List<OverlayEvent> events = new ArrayList<>();
        /**
         * Set from the scrollable tag and read only for the scrollable frame type; stays null when
         * the tag is absent.
         */
        Rect scrollable;
        /**
         * Set from the viewport tag and read only for the image pan type.
         */
        Rect viewport;
    }

    private static final class OverlaysXmlHandler
            extends AbstractXmlSaxParser.BaseHandler
    {
        private final Uri _rootUri;
        /**
         * Top-level overlays in document order, read by the caller after parse returns.
         */
        private final List<Overlay> _overlays = new ArrayList<>();
        /**
         * Innermost open overlay on top; empty before the first overlay and between top-level
         * ones.
         */
        private final Deque<OverlayEntry> _entries = new ArrayDeque<>();
        /** Open onEvent bindings and groups, innermost first; actions go into the top one. */
        private final Deque<Object> _actionContainers = new ArrayDeque<>();
        /**
         * Child refs of the state currently open; null outside a state tag, which is what makes a
         * stray child tag fail.
         */
        private Set<String> _stateChildren;
        private boolean _sawRoot = false;

        OverlaysXmlHandler(Uri rootUri)
        {
            _rootUri = rootUri;
        }

        @Override
        protected void onBeginElement(String name, Attributes a)
                throws SAXException
        {
            // The first element must be overlays; its attributes, such as version, are not read.
            if (!_sawRoot)
            {
                if (!name.equals( "overlays" ))
                    throw new SAXException( "Expected overlays tag" );
                _sawRoot = true;
                return;
            }

            // Null when no overlay is open, which the tags below handle differently.
            OverlayEntry entry = _entries.peek();
            // These four tags are accepted at any depth: overlay opens a new entry, data outside
            // any overlay is dropped, and children and states are only wrappers with nothing to
            // record.
            switch (name)
            {
                case "overlay":
                    // A nested overlay is pushed above its parent, so every tag until its end tag
                    // applies to it.
                    OverlayEntry overlay = new OverlayEntry();
                    overlay.id = a.getValue( "id" );
                    overlay.type = OverlayType.fromString( a.getValue( "type" ) );
                    overlay.bounds = parseRectangleAttributes( a );
                    _entries.push( overlay );
                    return;
                case "data":
                    // The data tag's attributes are the overlay's settings.
                    if (entry != null)
                        for (int i = 0; i < a.getLength(); i++)
                            entry.data.put( a.getLocalName( i ), a.getValue( i ) );
                    return;
                case "children":
                case "states":
                    return;
            }
            // Every remaining tag needs an enclosing overlay; outside one it is handed to skipTag.
            if (entry == null)
            {
                skipTag( name );
                return;
            }
            switch (name)
            {
                case "asset":
                    OverlayAsset asset = new OverlayAsset();
                    asset.id = a.getValue( "id" );
                    asset.source = a.getValue( "href" );
                    // A missing href ends the whole parse, since the SAXException reaches the
                    // caller as ArticleReaderException.
                    if (asset.source == null)
                        throw new SAXException( "Missing href attribute for overlay asset" );
                    // Without a type attribute the asset keeps the type OverlayAsset starts with.
                    if (a.getValue( "type" ) != null)
                        asset.type = AssetType.fromString( a.getValue( "type" ) );
                    asset.size = new Dimension( convertToInt( a.getValue( "width" ) ), convertToInt( a.getValue( "height" ) ) );
                    // A state attribute takes precedence over role when both are given; this tag
                    // is what findAsset and createAssets match on.
                    asset.tag = a.getValue( "state" ) != null ? a.getValue( "state" ) : a.getValue( "role" );
                    entry.assets.add( asset );
                    break;
                case "onEvent":
                    // The binding is both stored and pushed, so the action tags inside it fill its
                    // action; it is popped at its end tag.
                    OnEventOverlayBinding binding = new OnEventOverlayBinding( OnEventOverlayBinding.Type.fromString( a.getValue( "type" ) ) );
                    binding.target = a.getValue( "target" );
                    entry.bindings.add( binding );
                    _actionContainers.push( binding );
                    break;
                case "group":
                    // The group is first added to the enclosing container, then pushed, so groups
                    // nest as a tree; onEvent holding a group with sleep and stop gives a binding
                    // whose action is a group of two actions.
                    OverlayActionGroup group = new OverlayActionGroup( OverlayActionGroup.Type.fromString( a.getValue( "type" ) ) );
                    group.loopCount = convertToInt( a.getValue( "loopCount" ), 1 );
                    group.actions = new ArrayList<>();
                    addAction( group );
                    _actionContainers.push( group );
                    break;
                case "match":
                    MatchOverlayBinding match = new MatchOverlayBinding();
                    match.attributeToMatch = a.getValue( "attributeToMatch" );
                    match.valueToMatch = a.getValue( "valueToMatch" );
                    match.target = a.getValue( "target" );
                    match.attributeToSet = a.getValue( "attributeToSet" );
                    match.valueToSetIfMatch = a.getValue( "valueToSetIfMatch" );
                    match.valueToSetIfNoMatch = a.getValue( "valueToSetIfNoMatch" );
                    entry.bindings.add( match );
                    break;
                case "state":
                    // Registering the set before any child tag arrives lets the child tags add to
                    // the map's entry directly.
                    _stateChildren = new LinkedHashSet<>();
                    entry.states.put( a.getValue( "id" ), _stateChildren );
                    break;
                case "child":
                    if (_stateChildren == null)
                        throw new SAXException( "child tag outside of a state" );
                    // A LinkedHashSet keeps ref order and drops a ref repeated within one state.
                    _stateChildren.add( a.getValue( "ref" ) );
                    break;
                case "event":
                    OverlayEvent event = new OverlayEvent();
                    event.type = OverlayEvent.Type.fromString( a.getValue( "type" ) );
                    event.handler = OverlayEvent.Handler.fromString( a.getValue( "handler" ) );
                    // Read later by createContainer: handler SCROLL sets frame scrolling,
                    // CHANGE_STATE sets swipe behaviour.
                    event.reverseDirection = convertToBoolean( a.getValue( "reverseDirection" ) );
                    entry.events.add( event );
                    break;
                case "scrollable":
                    entry.scrollable = parseRectangleAttributes( a );
                    break;
                case "viewport":
                    entry.viewport = parseRectangleAttributes( a );
                    break;
                // Every other name is tried as an action; names createAction does not know go to
                // skipTag.
                default:
                    OverlayAction action = createAction( name, a );
                    if (action == null)
                        skipTag( name ); // Still unsupported or irrelevant tags
                    else
                    {
                        action.target = a.getValue( "target" );
                        // Target and loopCount are set here for each parsed action; actions built
                        // in createSlideshow do not pass through this and keep their own values.
                        action.loopCount = convertToInt( a.getValue( "loopCount" ), 1 );
                        addAction( action );
                    }
                    break;
            }
        }

        @Override
        protected void onEndElement(String name, CharSequence charData)
                throws SAXException
        {
            switch (name)
            {
                case "overlay":
                    // Each overlay start tag pushed exactly one entry, so this pop returns the one
                    // being closed and exposes its parent.
                    OverlayEntry entry = _entries.pop();
                    Overlay overlay = createOverlay( entry );
                    // A null result, for types with no model here, drops the overlay together with
                    // the children already attached to its entry.
                    if (overlay != null)
                    {
                        // After the pop, an empty stack means the closed overlay was top-level.
                        if (_entries.isEmpty())
                            _overlays.add( overlay );
                        else
                            _entries.peek().children.add( overlay );
                    }
                    break;
                case "onEvent":
                case "group":
                    // Popping at the end tag keeps the stack paired with the open onEvent and
                    // group tags, so actions after a closed group go to the enclosing container.
                    _actionContainers.pop();
                    break;
                case "state":
                    // Cleared so a child tag after the state closes is rejected instead of joining
                    // the previous state.
                    _stateChildren = null;
                    break;
            }
        }

        /**
         * Adds to the innermost open container: a group takes any number of actions, a binding
         * exactly one. A second action directly in one onEvent, or an action with no open onEvent
         * or group, throws; for example onEvent with sleep then stop fails on stop.
         */
        private void addAction(BaseOverlayAction action)
                throws SAXException
        {
            Object container = _actionContainers.peek();
            if (container instanceof OverlayActionGroup)
                ((OverlayActionGroup) container).actions.add( action );
            else if (container instanceof OnEventOverlayBinding && ((OnEventOverlayBinding) container).action == null)
                ((OnEventOverlayBinding) container).action = action;
            else
                throw new SAXException( "An action must stand alone in an onEvent or in a group" );
        }

        /**
         * Builds an action from its tag and attributes only; returns null for names it does not
         * know, and leaves target and loopCount to the caller.
         */
        private static OverlayAction createAction(String name, Attributes a)
        {
            switch (name)
            {
                case "openLink":
                    String url = a.getValue( "url" );
                    // A missing url leaves the link's URI null. The constructor receives
                    // requestConfirmation before openInApp, the reverse of the attribute list.
                    return new OpenLinkAction( url == null ? null : Uri.parse( url ), convertToBoolean( a.getValue( "requestConfirmation" ) ),
                            convertToBoolean( a.getValue( "openInApp" ) ) );
                case "nextState":
                    // forward is converted with true as the second argument, unlike stopAtEnd
                    // below.
                    NextStateOverlayAction next = new NextStateOverlayAction( convertToBoolean( a.getValue( "forward" ), true ) );
                    next.stopAtEnd = convertToBoolean( a.getValue( "stopAtEnd" ) );
                    return next;
                case "changeState":
                    ChangeStateOverlayAction change = new ChangeStateOverlayAction();
                    change.state = a.getValue( "state" );
                    return change;
                case "playSlideshow":
                    PlaySlideshowOverlayAction play = new PlaySlideshowOverlayAction();
                    play.stopAtEnd = convertToBoolean( a.getValue( "stopAtEnd" ) );
                    // The field's own initial value is passed as the second argument to the
                    // conversion.
                    play.delayInMs = convertToInt( a.getValue( "delayInMs" ), play.delayInMs );
                    play.reverseDirection = convertToBoolean( a.getValue( "reverseDirection" ) );
                    play.toggle = convertToBoolean( a.getValue( "toggle" ) );
                    play.stateTransitionDurationInMs = convertToInt( a.getValue( "stateTransitionDurationInMs" ) );
                    return play;
                case "start":
                    StartOverlayAction start = new StartOverlayAction();
                    start.stopAtEnd = convertToBoolean( a.getValue( "stopAtEnd" ) );
                    return start;
                case "stop":
                    return new StopOverlayAction();
                case "pause":
                    return new PauseOverlayAction();
                case "reset":
                    return new ResetOverlayAction();
                case "setProperty":
                    SetPropertyOverlayAction set = new SetPropertyOverlayAction();
                    set.propertyName = a.getValue( "propertyName" );
                    set.propertyValue = a.getValue( "propertyValue" );
                    return set;
                case "sleep":
                    SleepOverlayAction sleep = new SleepOverlayAction();
                    sleep.timeInMs = convertToInt( a.getValue( "timeInMs" ) );
                    return sleep;
                default:
                    return null;
            }
        }

        private Asset createAsset(OverlayAsset asset)
        {
            // Null in gives null out, so an asset findAsset did not find leaves the target field
            // null.
            if (asset == null)
                return null;
            Uri uri = resolveAssetUri( _rootUri, asset.source );
            // PDF and HTML get their own classes; every other type becomes a RasterAsset.
            switch (asset.type)
            {
                case PDF:
                    Matcher page = PDF_PAGE.matcher( asset.source );
                    // One-based page to zero-based index: "file.pdf#2" gives 1, "file.pdf#0" is
                    // clamped to 0, no suffix gives 0. Digits beyond int range make parseInt throw
                    // NumberFormatException, an IllegalArgumentException the caller wraps. The
                    // source passed on keeps its suffix.
                    int pageIndex = page.find() ? Math.max( 0, Integer.parseInt( page.group( 1 ) ) - 1 ) : 0;
                    return new PdfAsset( uri, asset.source, pageIndex, asset.size );
                case HTML:
                    return new HtmlAsset( uri, asset.source, asset.size );
                default:
                    return new RasterAsset( uri, asset.source, asset.size );
            }
        }

        /**
         * The asset with the given state or role; null names the first one that has neither.
         */
        private static OverlayAsset findAsset(OverlayEntry entry, String tag)
        {
            // A linear scan in document order, so the earliest matching asset is returned.
            for (OverlayAsset asset : entry.assets)
                if (tag == null ? asset.tag == null : tag.equals( asset.tag ))
                    return asset;
            return null;
        }

        /**
         * Like findAsset but keeps every match in document order; a null tag collects all untagged
         * assets. The list is empty, not null, when nothing matches.
         */
        private List<Asset> createAssets(OverlayEntry entry, String tag)
        {
            List<Asset> assets = new ArrayList<>();
            for (OverlayAsset asset : entry.assets)
                if (tag == null ? asset.tag == null : tag.equals( asset.tag ))
                    assets.add( createAsset( asset ) );
            return assets;
        }

        /**
         * Turns a closed entry into its model class by type. Each case reads its own settings from
         * the data map, and the steps after the switch set the fields common to all.
         */
        private Overlay createOverlay(OverlayEntry e)
        {
            Map<String, String> d = e.data;
            Overlay overlay;
            switch (e.type)
            {
                case IMAGE:
                {
                    ImageOverlay image = new ImageOverlay( e.id );
                    image.asset = createAsset( findAsset( e, null ) );
                    image.thumbnail = createAsset( findAsset( e, "thumbnail" ) );
                    // When backgroundColor is present, white is passed as convertColor's second
                    // argument, otherwise transparent; the result is then passed with
                    // backgroundOpacity to applyAlphaToColor.
                    image.backgroundColor = applyAlphaToColor( d.get( "backgroundOpacity" ),
                            convertColor( d.get( "backgroundColor" ), d.containsKey( "backgroundColor" ) ? Color.WHITE : Color.TRANSPARENT ) );
                    image.pdfBackgroundColor = convertColor( d.get( "pdfBackgroundColor" ), Color.WHITE );
                    // Each enum setting is applied only when present, so an absent one leaves the
                    // value ImageOverlay starts with.
                    if (d.get( "scaling" ) != null)
                        image.scalingBehavior = ScalingBehavior.fromString( d.get( "scaling" ) );
                    if (d.get( "verticalJustification" ) != null)
                        image.verticalJustification = VerticalJustification.fromString( d.get( "verticalJustification" ) );
                    if (d.get( "horizontalJustification" ) != null)
                        image.horizontalJustification = HorizontalJustification.fromString( d.get( "horizontalJustification" ) );
                    overlay = image;
                    break;
                }
                case BUTTON:
                {
                    ButtonOverlay button = new ButtonOverlay( e.id );
                    button.normalAsset = createAsset( findAsset( e, "normal" ) );
                    button.downAsset = createAsset( findAsset( e, "down" ) );
                    button.selectedAsset = createAsset( findAsset( e, "selected" ) );
                    button.disabledAsset = createAsset( findAsset( e, "disabled" ) );
                    // The button's own initial duration is passed as the conversion's second
                    // argument.
                    button.stateTransitionDuration = convertToInt( d.get( "stateTransitionDuration" ), button.stateTransitionDuration );
                    overlay = button;
                    break;
                }
                case HYPERLINK:
                {
                    HyperlinkOverlay link = new HyperlinkOverlay( e.id );
                    link.uri = d.get( "url" ) == null ? null : Uri.parse( d.get( "url" ) );
                    link.uriDescription = d.get( "description" );
                    link.openInApplication = convertToBoolean( d.get( "openInApp" ) );
                    link.requestNavigationConfirmation = convertToBoolean( d.get( "requestConfirmation" ) );
                    // The hyperlink keeps only source strings and resolved URIs for its normal and
                    // down assets, not Asset objects.
                    OverlayAsset up = findAsset( e, "normal" ), down = findAsset( e, "down" );
                    if (up != null)
                    {
                        link.upStateAssetSource = up.source;
                        link.upStateAssetUri = resolveAssetUri( _rootUri, up.source );
                    }
                    if (down != null)
                    {
                        link.downStateAssetSource = down.source;
                        link.downStateAssetUri = resolveAssetUri( _rootUri, down.source );
                    }
                    overlay = link;
                    break;
                }
                case CONTAINER:
                    overlay = createContainer( e );
                    break;
                case SCROLLABLE_FRAME:
                {
                    ScrollableFrameOverlay frame = new ScrollableFrameOverlay( e.id );
                    // A scrollable frame declared directly reads its scroll flags from data,
                    // unlike a stateless container, which derives them from its swipe events.
                    frame.showScrollIndicators = convertToBoolean( d.get( "showScrollIndicators" ), true );
                    frame.allowVerticalScroll = convertToBoolean( d.get( "allowVerticalScroll" ) );
                    frame.allowHorizontalScroll = convertToBoolean( d.get( "allowHorizontalScroll" ) );
                    frame.scrollableBounds = e.scrollable;
                    frame.children.addAll( e.children );
                    overlay = frame;
                    break;
                }
                case SLIDESHOW:
                    overlay = createSlideshow( e );
                    break;
                case VIDEO:
                {
                    VideoOverlay video = new VideoOverlay( e.id );
                    // The first untagged asset is the media file; without one, source and uri stay
                    // unset.
                    OverlayAsset asset = findAsset( e, null );
                    if (asset != null)
                    {
                        video.source = asset.source;
                        video.uri = resolveAssetUri( _rootUri, asset.source );
                    }
                    video.playInContext = convertToBoolean( d.get( "playInContext" ), true );
                    video.showControlsByDefault = convertToBoolean( d.get( "showControlsByDefault" ) );
                    video.autoStart = convertToBoolean( d.get( "autoStart" ) );
                    video.autoStartDelay = convertToInt( d.get( "autoStartDelay" ) );
                    video.hideWhenFinishedPlaying = convertToBoolean( d.get( "hideWhenFinishedPlaying" ), true );
                    video.allowPause = convertToBoolean( d.get( "allowPause" ), true );
                    overlay = video;
                    break;
                }
                case AUDIO:
                {
                    AudioOverlay audio = new AudioOverlay( e.id );
                    OverlayAsset asset = findAsset( e, null );
                    if (asset != null)
                    {
                        audio.source = asset.source;
                        audio.uri = resolveAssetUri( _rootUri, asset.source );
                    }
                    audio.autoStart = convertToBoolean( d.get( "autoStart" ) );
                    audio.autoStartDelay = convertToInt( d.get( "autoStartDelay" ) );
                    audio.continuePlayingInBackground = convertToBoolean( d.get( "continuePlayingInBackground" ) );
                    // Assets tagged play and pause become two separate lists, each in document
                    // order.
                    audio.playAssets = createAssets( e, "play" );
                    audio.pauseAssets = createAssets( e, "pause" );
                    overlay = audio;
                    break;
                }
                case WEBVIEW:
                {
                    WebviewOverlay web = new WebviewOverlay( e.id );
                    // The url is resolved against the root URI like asset hrefs.
                    web.uri = d.get( "url" ) == null ? null : resolveAssetUri( _rootUri, d.get( "url" ) );
                    web.hasSoftBottom = convertToBoolean( d.get( "hasSoftBottom" ) );
                    web.autoStart = convertToBoolean( d.get( "autoStart" ) );
                    web.autoStartDelay = convertToInt( d.get( "autoStartDelay" ) );
                    web.useTransparentBackground = convertToBoolean( d.get( "useTransparentBackground" ) );
                    web.userInteractionEnabled = convertToBoolean( d.get( "userInteractionEnabled" ), true );
                    web.scaleContentToFit = convertToBoolean( d.get( "scaleContentToFit" ) );
                    web.isTrustedContent = convertToBoolean( d.get( "isTrustedContent" ) );
                    overlay = web;
                    break;
                }
                case IMAGE_PAN:
                {
                    ImagePanOverlay pan = new ImagePanOverlay( e.id );
                    pan.asset = createAsset( findAsset( e, null ) );
                    // Each anchor coordinate is converted with 0.5 as the second argument.
                    pan.anchorPoint = new PointF( convertToFloat( d.get( "anchorX" ), 0.5f ), convertToFloat( d.get( "anchorY" ), 0.5f ) );
                    pan.initialViewport = e.viewport;
                    overlay = pan;
                    break;
                }
                case IMAGE_SEQUENCE:
                {
                    ImageSequenceOverlay sequence = new ImageSequenceOverlay( e.id );
                    sequence.assets = createAssets( e, null );
                    sequence.circularViewEnabled = convertToBoolean( d.get( "circularViewEnabled" ), true );
                    sequence.swipeEnabled = convertToBoolean( d.get( "swipeEnabled" ), true );
                    sequence.tapEnabled = convertToBoolean( d.get( "tapEnabled" ), true );
                    sequence.framesPerSecond = convertToFloat( d.get( "framesPerSecond" ), sequence.framesPerSecond );
                    sequence.autoStart = convertToBoolean( d.get( "autoStart" ) );
                    sequence.autoStartDelay = convertToInt( d.get( "autoStartDelay" ) );
                    sequence.loopCount = convertToInt( d.get( "loopCount" ) );
                    sequence.autoPlayStopAtLast = convertToBoolean( d.get( "autoPlayStopAtLast" ) );
                    sequence.reverseImageOrder = convertToBoolean( d.get( "reverseImageOrder" ) );
                    overlay = sequence;
                    break;
                }
                case PANORAMA:
                {
                    PanoramaOverlay panorama = new PanoramaOverlay( e.id );
                    panorama.upLimit = convertToFloat( d.get( "upLimit" ) );
                    panorama.downLimit = convertToFloat( d.get( "downLimit" ) );
                    panorama.leftLimit = convertToFloat( d.get( "leftLimit" ) );
                    panorama.rightLimit = convertToFloat( d.get( "rightLimit" ) );
                    panorama.rotX = convertToFloat( d.get( "rotX" ) );
                    panorama.rotY = convertToFloat( d.get( "rotY" ) );
                    panorama.initialFieldOfView = convertToFloat( d.get( "initialFieldOfView" ), panorama.initialFieldOfView );
                    panorama.minFieldOfView = convertToFloat( d.get( "minFieldOfView" ), panorama.minFieldOfView );
                    panorama.maxFieldOfView = convertToFloat( d.get( "maxFieldOfView" ), panorama.maxFieldOfView );
                    panorama.useRectilinearFieldOfView = convertToBoolean( d.get( "useRectilinearFieldOfView" ) );
                    // Untagged assets fill the faces array in document order; extras beyond the
                    // array's length are dropped, and with fewer assets the remaining slots keep
                    // what PanoramaOverlay put there.
                    List<Asset> faces = createAssets( e, null );
                    for (int i = 0; i < faces.size() && i < panorama.assets.length; i++)
                        panorama.assets[i] = faces.get( i );
                    overlay = panorama;
                    break;
                }
                case AD:
                {
                    AdOverlay ad = new AdOverlay( e.id );
                    // Provider and slot are overwritten only when given, so AdOverlay's own values
                    // stay otherwise.
                    if (d.get( "provider" ) != null)
                        ad.provider = d.get( "provider" );
                    if (d.get( "slotName" ) != null)
                        ad.slotName = d.get( "slotName" );
                    overlay = ad;
                    break;
                }
                default:
                    // Application overlays have no model here.
                    return null;
            }
            // Applied to whatever the cases returned, including the multi-state overlay from
            // createContainer or createSlideshow.
            overlay.bounds = e.bounds;
            overlay.contentDescriptionForAutomation = d.get( "contentDescription" );
            // Bindings are kept only on BindableOverlay subclasses; for other types they are
            // dropped.
            if (overlay instanceof BindableOverlay)
                ((BindableOverlay) overlay).bindings.addAll( e.bindings );
            return overlay;
        }

        /**
         * A container with states becomes a multi-state overlay (its swipe events step the
         * states); one without is a frame over its children, scrolling as its events allow.
         */
        private Overlay createContainer(OverlayEntry e)
        {
            // Used as a staging object to collect the container's settings; it is never returned
            // itself.
            Map<String, String> d = e.data;
            ContainerOverlay container = new ContainerOverlay( e.id );
            if (d.get( "layout" ) != null)
                container.layoutPolicy = ContainerOverlay.LayoutPolicy.fromString( d.get( "layout" ) );
            container.showScrollIndicators = convertToBoolean( d.get( "showScrollIndicators" ), true );
            container.hiddenUntilTriggered = convertToBoolean( d.get( "hiddenUntilTriggered" ) );
            container.circularViewEnabled = convertToBoolean( d.get( "circularViewEnabled" ) );
            container.defaultState = d.get( "defaultState" );
            container.stateTransitionDuration = convertToInt( d.get( "stateTransitionDuration" ), container.stateTransitionDuration );
            container.children.addAll( e.children );
            container.overlayStates.putAll( e.states );
            container.overlayEvents.addAll( e.events );

            // No states means a plain frame over the children.
            if (container.overlayStates.isEmpty())
            {
                ScrollableFrameOverlay frame = new ScrollableFrameOverlay( e.id );
                frame.showScrollIndicators = container.showScrollIndicators;
                frame.children.addAll( container.children );
                // Content starts at the container's own size at the origin and grows to cover each
                // child, whose bounds are in container coordinates; a 400x300 container with a
                // child at (0,250,400,700) gives content (0,0,400,700).
                Rect content = new Rect( 0, 0, e.bounds.width(), e.bounds.height() );
                for (Overlay child : container.children)
                    if (child.bounds != null)
                        content.union( child.bounds );
                frame.scrollableBounds = content;
                // Only SCROLL events count; a vertical swipe enables vertical scrolling and any
                // other event type enables horizontal scrolling.
                for (OverlayEvent event : container.overlayEvents)
                    if (event.handler == OverlayEvent.Handler.SCROLL)
                    {
                        if (event.type == OverlayEvent.Type.VERTICAL_SWIPE)
                            frame.allowVerticalScroll = true;
                        else
                            frame.allowHorizontalScroll = true;
                    }
                return frame;
            }

            MultiStateOverlay mso = new MultiStateOverlay( e.id );
            mso.hiddenUntilTriggered = container.hiddenUntilTriggered;
            mso.circularViewEnabled = container.circularViewEnabled;
            mso.stateTransitionDuration = container.stateTransitionDuration;
            // Children are indexed by id for the state refs; two children with the same id leave
            // only the later one reachable.
            Map<String, Overlay> childrenById = new HashMap<>();
            for (Overlay child : container.children)
                childrenById.put( child.id, child );
            for (Map.Entry<String, Set<String>> entry : container.overlayStates.entrySet())
            {
                MultiStateOverlay.State state = new MultiStateOverlay.State( entry.getKey(), mso );
                // Refs naming no child are skipped, and one child may appear in several states.
                for (String ref : entry.getValue())
                    if (childrenById.containsKey( ref ))
                        state.children.add( childrenById.get( ref ) );
                mso.states.put( state.id, state );
            }
            // A defaultState naming no state gives null, the same as none at all.
            mso.defaultState = container.defaultState == null ? null : mso.states.get( container.defaultState );
            // Each CHANGE_STATE event overwrites the swipe behaviour, so the last one in the
            // document decides.
            for (OverlayEvent event : container.overlayEvents)
                if (event.handler == OverlayEvent.Handler.CHANGE_STATE)
                {
                    if (event.type == OverlayEvent.Type.VERTICAL_SWIPE)
                        mso.swipeBehavior = event.reverseDirection ? MultiStateOverlay.SwipeBehavior.VERTICAL_REVERSE : MultiStateOverlay.SwipeBehavior.VERTICAL;
                    else
                        mso.swipeBehavior = event.reverseDirection ? MultiStateOverlay.SwipeBehavior.HORIZONTAL_REVERSE : MultiStateOverlay.SwipeBehavior.HORIZONTAL;
                }
            return mso;
        }

        /**
         * A slideshow is a multi-state overlay with one image per state; a tap steps it and it
         * may play by itself when it comes into view.
         */
        private Overlay createSlideshow(OverlayEntry e)
        {
            Map<String, String> d = e.data;
            SlideshowOverlay slideshow = new SlideshowOverlay( e.id );
            // Assets are keyed by their id, or by slideshow id, dash and index when they have
            // none; slideshow "s1"'s third asset without an id becomes "s1-2". Equal keys collapse
            // to the later asset.
            slideshow.assets = new LinkedHashMap<>();
            for (int i = 0; i < e.assets.size(); i++)
            {
                OverlayAsset asset = e.assets.get( i );
                // The index counts every asset, tagged or not.
                slideshow.assets.put( asset.id != null ? asset.id : e.id + "-" + i, createAsset( asset ) );
            }
            slideshow.autoStart = convertToBoolean( d.get( "autoStart" ) );
            slideshow.autoTransitionDuration = convertToFloat( d.get( "autoTransitionDuration" ), slideshow.autoTransitionDuration );
            slideshow.autoPlayStopAtLast = convertToBoolean( d.get( "autoPlayStopAtLast" ) );
            slideshow.tapEnabled = convertToBoolean( d.get( "tapEnabled" ), true );
            slideshow.crossFadeImages = convertToBoolean( d.get( "crossFadeImages" ), true );
            slideshow.crossFadeImageDelay = convertToFloat( d.get( "crossFadeImageDelay" ), slideshow.crossFadeImageDelay );

            // The slideshow object only gathers settings; the multi-state overlay built from them
            // is what is returned.
            MultiStateOverlay mso = new MultiStateOverlay( slideshow.id );
            mso.circularViewEnabled = true;
            // Cross-fade delay in seconds becomes the transition in milliseconds, truncated: 0.5
            // gives 500; without cross-fading the transition is 0.
            mso.stateTransitionDuration = slideshow.crossFadeImages ? (int) (slideshow.crossFadeImageDelay * 1000) : 0;
            for (Map.Entry<String, Asset> entry : slideshow.assets.entrySet())
            {
                MultiStateOverlay.State state = new MultiStateOverlay.State( entry.getKey(), mso );
                ImageOverlay image = new ImageOverlay( entry.getKey() );
                // Each image fills the slideshow at its local origin; slideshow bounds
                // (50,80,350,280) give (0,0,300,200).
                image.bounds = new Rect( 0, 0, e.bounds.width(), e.bounds.height() );
                image.asset = entry.getValue();
                image.scalingBehavior = ScalingBehavior.ISOMORPHIC;
                state.children.add( image );
                mso.states.put( state.id, state );
            }
            // The first state in insertion order, the first asset, is shown by default.
            if (!mso.states.isEmpty())
                mso.defaultState = mso.states.values().iterator().next();
            // A tap advances to the next state; with circular view on, the step after the last
            // goes back to the first.
            if (slideshow.tapEnabled)
            {
                OnEventOverlayBinding tap = new OnEventOverlayBinding( OnEventOverlayBinding.Type.CLICK );
                tap.action = new NextStateOverlayAction( true );
                mso.bindings.add( tap );
            }
            if (slideshow.autoStart)
            {
                OnEventOverlayBinding enter = new OnEventOverlayBinding( OnEventOverlayBinding.Type.ENTERVIEW );
                PlaySlideshowOverlayAction play = new PlaySlideshowOverlayAction();
                // Auto transition duration in seconds becomes the per-slide delay in milliseconds:
                // 2.5 gives 2500, and fractions of a millisecond are truncated.
                play.delayInMs = (int) (slideshow.autoTransitionDuration * 1000);
                play.stopAtEnd = slideshow.autoPlayStopAtLast;
                play.stateTransitionDurationInMs = mso.stateTransitionDuration;
                enter.action = play;
                mso.bindings.add( enter );
            }
            return mso;
        }
    }
}
