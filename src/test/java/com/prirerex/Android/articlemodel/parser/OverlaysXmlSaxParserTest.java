/*
 * Parses overlay XML into the model held by an ArticleDescriptor. It checks overlay types, bounds,
 * assets, event bindings, nested action groups, the pages each overlay lands on, and the inputs
 * refused with ArticleReaderException. Each test builds page tiles with descriptorWithPages, then
 * calls parseOverlaysXmlToInternalModel with the XML and a root Uri for relative hrefs. The parser
 * fills descriptor.overlays and each tile's overlays list. The first test reads the sample
 * gallery's overlays file; the others use inline fragments wrapped by xml().
 */
package com.prirerex.Android.articlemodel.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Rect;
import android.net.Uri;

import com.prirerex.Android.articlemodel.ButtonOverlay;
import com.prirerex.Android.articlemodel.ChangeStateOverlayAction;
import com.prirerex.Android.articlemodel.ImageOverlay;
import com.prirerex.Android.articlemodel.MultiStateOverlay;
import com.prirerex.Android.articlemodel.NextStateOverlayAction;
import com.prirerex.Android.articlemodel.OnEventOverlayBinding;
import com.prirerex.Android.articlemodel.OpenLinkAction;
import com.prirerex.Android.articlemodel.OverlayActionGroup;
import com.prirerex.Android.articlemodel.RasterAsset;
import com.prirerex.Android.articlemodel.ScalingBehavior;
import com.prirerex.Android.articlemodel.ScrollableFrameOverlay;
import com.prirerex.Android.articlemodel.SleepOverlayAction;
import com.prirerex.Android.model.Tile;
import com.prirerex.Android.model.vo.ArticleDescriptor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class OverlaysXmlSaxParserTest {
    /**
     * The sample publication's fixed-layout article, as the server stand-in serves it.
     */
    private static final File GALLERY = new File("stubs/com/prirerex/stubserver/data/article/gallery/contents");

    /**
     * Lays pages side by side. Each width w adds a tile spanning [left, left + w) that is 1024
     * high, and left then moves on by w. For widths 768, 768 the tiles span 0–768 and 768–1536. A
     * tile's index is its position in the list.
     */
    private static ArticleDescriptor descriptorWithPages(int... widths) {
        ArticleDescriptor descriptor = new ArticleDescriptor();
        descriptor.tiles = new ArrayList<>();
        int left = 0;
        for (int width : widths) {
            descriptor.tiles.add(new Tile(descriptor.tiles.size(), null, null, new Rect(left, 0, left + width, 1024), null, null));
            left += width;
        }
        return descriptor;
    }

    private static InputStream xml(String overlays) {
        // Wraps the fragments in an overlays root of version 3.0.0 and encodes them as UTF-8.
        return new ByteArrayInputStream(("<overlays version=\"3.0.0\">" + overlays + "</overlays>").getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void readsTheSampleOverlaysWithTheirBindingsOntoThePage() throws Exception {
        ArticleDescriptor descriptor = descriptorWithPages(768);
        // Relative hrefs in the file resolve against this folder, as the asset path check below
        // shows.
        Uri root = Uri.fromFile(GALLERY);
        OverlaysXmlSaxParser.parseOverlaysXmlToInternalModel(new FileInputStream(new File(GALLERY, "overlays.xml")), root, descriptor);

        // In file order: an image, a button and a container with states.
        assertEquals(3, descriptor.overlays.size());
        Tile page = descriptor.tiles.get(0);
        // With a single page, every overlay lands on it, so the page's list equals the
        // descriptor's list.
        assertEquals(descriptor.overlays, page.overlays);
        assertEquals(Arrays.asList(page), descriptor.overlays.get(0).tiles);

        ImageOverlay photo = (ImageOverlay) descriptor.overlays.get(0);
        assertEquals("photo", photo.id);
        assertEquals(new Rect(64, 96, 704, 496), photo.bounds);
        assertEquals(ScalingBehavior.ISOMORPHIC, photo.scalingBehavior);
        assertEquals(0xFFFFFFFF, photo.backgroundColor);
        assertTrue(photo.asset instanceof RasterAsset);
        assertEquals(new File(GALLERY, "photo.png").getAbsolutePath(), photo.asset.uri.getPath());
        // The asset's own size is kept apart from the overlay's bounds, which are 640 wide (704 −
        // 64).
        assertEquals(16, photo.asset.size.width);

        ButtonOverlay visit = (ButtonOverlay) descriptor.overlays.get(1);
        assertEquals("button-up.png", visit.normalAsset.source);
        assertEquals("button-down.png", visit.downAsset.source);
        assertEquals(200, visit.stateTransitionDuration);
        OnEventOverlayBinding click = (OnEventOverlayBinding) visit.bindings.get(0);
        assertEquals(OnEventOverlayBinding.Type.CLICK, click.type);
        OpenLinkAction openLink = (OpenLinkAction) click.action;
        // The link's relative target is resolved into a URI ending with another article's
        // index.html.
        assertTrue(openLink.uri.toString().endsWith("/article/welcome/contents/index.html"));
        assertTrue(openLink.openInApp);
        assertFalse(openLink.requestConfirmation);

        // A container with states is a multi-state overlay whose states hold its children.
        MultiStateOverlay colours = (MultiStateOverlay) descriptor.overlays.get(2);
        // The keys are copied into a list so that the assertion also checks the states keep their
        // document order.
        assertEquals(Arrays.asList("red", "blue"), new ArrayList<>(colours.states.keySet()));
        // assertSame: the default state is the very object stored under red, the first state.
        assertSame(colours.states.get("red"), colours.defaultState);
        assertEquals("red-picture", colours.states.get("red").children.get(0).id);
        assertEquals("state-blue.png", ((ImageOverlay) colours.states.get("blue").children.get(0)).asset.source);
        assertEquals(300, colours.stateTransitionDuration);
        assertTrue(colours.circularViewEnabled);
        // The container's own binding steps it forward through its own states, since the target is
        // its id.
        NextStateOverlayAction next = (NextStateOverlayAction) ((OnEventOverlayBinding) colours.bindings.get(0)).action;
        assertEquals("colours", next.target);
        assertTrue(next.isForwardDirection);
    }

    @Test
    public void anOverlayAcrossTwoPagesBelongsToBothAndGroupsNest() throws Exception {
        // Two pages of 768, spanning 0–768 and 768–1536.
        ArticleDescriptor descriptor = descriptorWithPages(768, 768);
        // Button b spans x 700–800 and so crosses the page boundary at 768; container f spans x
        // 0–100 and lies on the first page only.
        OverlaysXmlSaxParser.parseOverlaysXmlToInternalModel(xml(
                "<overlay id=\"b\" type=\"button\" x=\"700\" y=\"0\" width=\"100\" height=\"50\"><data>"
                + "<onEvent type=\"doubleclick\" target=\"m\"><group type=\"sequence\" loopCount=\"2\">"
                + "<changeState target=\"m\" state=\"two\"/><group type=\"parallel\"><sleep timeInMs=\"40\"/></group>"
                + "</group></onEvent></data></overlay>"
                + "<overlay id=\"f\" type=\"container\" x=\"0\" y=\"100\" width=\"100\" height=\"100\"><data>"
                + "<event type=\"verticalSwipe\" handler=\"scroll\"/><children>"
                + "<overlay id=\"i\" type=\"image\" x=\"0\" y=\"150\" width=\"100\" height=\"100\"><data><asset href=\"p.png\"/></data></overlay>"
                + "</children></data></overlay>"), Uri.fromFile(GALLERY), descriptor);

        assertEquals(2, descriptor.overlays.get(0).tiles.size());
        // The second page holds only the button.
        assertEquals(1, descriptor.tiles.get(1).overlays.size());

        // The doubleclick binding's action is the outer sequence, run with a loop count of 2. It
        // holds a changeState action followed by a nested parallel group.
        OverlayActionGroup sequence = (OverlayActionGroup) ((OnEventOverlayBinding) ((ButtonOverlay) descriptor.overlays.get(0)).bindings.get(0)).action;
        assertEquals(OverlayActionGroup.Type.SEQUENCE, sequence.type);
        assertEquals(2, sequence.loopCount);
        assertEquals("two", ((ChangeStateOverlayAction) sequence.actions.get(0)).state);
        OverlayActionGroup parallel = (OverlayActionGroup) sequence.actions.get(1);
        assertEquals(40, ((SleepOverlayAction) parallel.actions.get(0)).timeInMs);

        // A container without states is a frame over its children, scrolling as its events say.
        ScrollableFrameOverlay frame = (ScrollableFrameOverlay) descriptor.overlays.get(1);
        // The verticalSwipe event with the scroll handler turns on vertical scrolling only.
        assertTrue(frame.allowVerticalScroll);
        assertFalse(frame.allowHorizontalScroll);
        // The expected area is 100 wide and reaches down to 250, the bottom of child i (y 150 +
        // height 100), which is more than the frame's own height of 100.
        assertEquals(new Rect(0, 0, 100, 250), frame.scrollableBounds);
        assertEquals("i", frame.children.get(0).id);
    }

    @Test
    public void rejectsUnknownTypesAndActionsOutsideAnEvent() {
        // Three inputs that must be refused: an unknown overlay type, a nextState action placed
        // directly under data instead of inside an event, and an onEvent holding two stop
        // elements.
        String[] bad = {
            "<overlay id=\"x\" type=\"sticker\"/>",
            "<overlay id=\"x\" type=\"button\"><data><nextState/></data></overlay>",
            "<overlay id=\"x\" type=\"button\"><data><onEvent type=\"click\"><stop/><stop/></onEvent></data></overlay>",
        };
        // Each input gets a fresh one-page descriptor, so no state carries over from one attempt
        // to the next.
        for (String overlays : bad) {
            try {
                OverlaysXmlSaxParser.parseOverlaysXmlToInternalModel(xml(overlays), Uri.fromFile(GALLERY), descriptorWithPages(768));
                // The failure message names the input that was accepted.
                fail("read " + overlays);
            } catch (ArticleReaderException expected) {
            }
        }
    }
}
