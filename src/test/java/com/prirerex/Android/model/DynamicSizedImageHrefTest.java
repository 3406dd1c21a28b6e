/*
 * Tests how DynamicSizedImageHref chooses among a link's down-sampled image hrefs. The requested
 * width and height are scaled by the size percent, and the larger one is compared with the
 * down-sample sizes. The smallest size at least that large wins, and if none is large enough the
 * full href is used.
 */
package com.prirerex.Android.model;

import static org.junit.Assert.assertEquals;

import com.prirerex.Android.model.vo.DownSamplesLinkDescriptor;
import com.prirerex.Android.model.vo.LinkDescriptor;

import java.util.Arrays;
import java.util.HashMap;

import org.junit.Test;

/**
 * A thumbnail link with down-samples of 320, 640 and 1024 pixels.
 */
public class DynamicSizedImageHrefTest {

    private static DynamicSizedImageHref thumbnail() {
        LinkDescriptor link = new LinkDescriptor();
        link.href = "images/thumb.jpg";
        link.downSamplesDescriptor = new DownSamplesLinkDescriptor();
        link.downSamplesDescriptor.downSamples = new HashMap<>();
        // Entries go in out of size order, yet getHrefsForAllSizes lists them in ascending order
        // with the full image last.
        link.downSamplesDescriptor.downSamples.put(1024, "images/thumb_1024.jpg");
        link.downSamplesDescriptor.downSamples.put(320, "images/thumb_320.jpg");
        link.downSamplesDescriptor.downSamples.put(640, "images/thumb_640.jpg");
        return new DynamicSizedImageHref(link);
    }

    @Test
    public void picksTheSmallestDownSampleCoveringTheLongerSide() {
        DynamicSizedImageHref href = thumbnail();

        assertEquals("images/thumb_640.jpg", href.getHrefForSize(500, 300, 1.0f));
        // A side exactly equal to a down-sample size, 640 here, picks that size.
        assertEquals("images/thumb_640.jpg", href.getHrefForSize(300, 640, 1.0f));
        // The size percent scales the request down first: 500 at 0.5 needs 250.
        assertEquals("images/thumb_320.jpg", href.getHrefForSize(500, 300, 0.5f));
        // Nothing down-sampled is large enough: the full image.
        assertEquals("images/thumb.jpg", href.getHrefForSize(1200, 900, 1.0f));
        assertEquals(Arrays.asList("images/thumb_320.jpg", "images/thumb_640.jpg", "images/thumb_1024.jpg", "images/thumb.jpg"),
                href.getHrefsForAllSizes());
    }

    @Test
    public void linkWithoutDownSamplesAlwaysGivesTheFullImage() {
        LinkDescriptor link = new LinkDescriptor();
        link.href = "images/background.png";
        DynamicSizedImageHref href = new DynamicSizedImageHref(link);

        // With no down-samples descriptor, any request resolves to the plain href, whatever its
        // size or percent.
        assertEquals("images/background.png", href.getHrefForSize(10, 10, 0.5f));
        assertEquals("images/background.png", href.getDefaultHref());
    }
}
