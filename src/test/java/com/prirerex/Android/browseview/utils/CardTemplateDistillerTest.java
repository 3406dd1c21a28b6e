/*
 * Checks the pixel boxes a card template yields when distilled on a grid of three 300×200 cells
 * with 16px lateral margins and 8px gutters. template() builds a descriptor with 10px side
 * margins, 5px top and bottom margins and 4px padding all round. distill() runs the distillation
 * and checks that the result is cached. Each test then traces the arithmetic for one card width
 * and blueprint.
 */
package com.prirerex.Android.browseview.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.util.DisplayMetrics;

import com.prirerex.Android.articlemodel.Dimension;
import com.prirerex.Android.model.CardMatrix;
import com.prirerex.Android.model.CardTemplate;
import com.prirerex.Android.model.DistilledCardTemplate;
import com.prirerex.Android.model.vo.CardTemplateDescriptor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CardTemplateDistillerTest {
    /**
     * Grid geometry passed to every distillation; each expected number in the tests is worked out
     * from these constants and the descriptor's margins and padding.
     */
    private static final int CELL_WIDTH = 300;
    private static final int CELL_HEIGHT = 200;
    private static final int LATERAL_MARGIN = 16;
    private static final int GUTTER = 8;
    private static final int COLUMNS = 3;

    /**
     * Matrix and screen are passed to both distill and getDistilled, so one instance of each is
     * shared by the test.
     */
    private final CardMatrix _matrix = new CardMatrix(COLUMNS);
    private final Dimension _screen = new Dimension(1000, 800);

    private static CardTemplateDescriptor template(String name, int width, CardTemplate.CardBlueprint blueprint) {
        CardTemplateDescriptor desc = new CardTemplateDescriptor();
        desc.selfHref = "/cardTemplate/" + name;
        desc.entityId = name;
        desc.name = name;
        desc.width = width;
        // One cell high, so expected heights start from CELL_HEIGHT: 200 less the 5px top and
        // bottom margins gives 190.
        desc.height = 1;
        desc.blueprint = blueprint;
        // The side margins are subtracted from the card's span, and the top and bottom ones from
        // the cell height.
        desc.margins.put(CardTemplate.Layout.LEFT, "10px");
        desc.margins.put(CardTemplate.Layout.RIGHT, "10px");
        desc.margins.put(CardTemplate.Layout.TOP, "5px");
        desc.margins.put(CardTemplate.Layout.BOTTOM, "5px");
        // The 4px padding on every side sets the content box: a 588-wide card gives 580, and
        // content starts at left and top 4.
        for (CardTemplate.Layout side : CardTemplate.Layout.values()) {
            desc.padding.put(side, "4px");
        }
        desc.image = new CardTemplateDescriptor.TemplateImage();
        desc.metadataGroup.field1 = new CardTemplateDescriptor.TextField();
        // Gives the metadata group a text field, so the tests can check its width.
        desc.metadataGroup.field1.text = "{{title}}";
        return desc;
    }

    private DistilledCardTemplate distill(CardTemplateDescriptor desc) {
        CardTemplate template = new CardTemplate(desc);
        DistilledCardTemplate distilled = new DistilledCardTemplate();
        DisplayMetrics metrics = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
        template.distill(distilled, CELL_WIDTH, CELL_HEIGHT, LATERAL_MARGIN, GUTTER, COLUMNS, metrics, _matrix, _screen);
        assertTrue(distilled.initialized);
        // Checks that distill stores its result, so a later lookup for the same matrix and screen
        // returns that very object.
        assertSame(distilled, template.getDistilled(_matrix, _screen));
        return distilled;
    }

    @Test
    public void twoColumnCardSpansTwoCellsAndTheirGutterLessItsMargins() {
        CardTemplateDescriptor desc = template("two", 2, CardTemplate.CardBlueprint.IMAGE_ON_TOP);
        // With ratio 4 the image is 580 / 4 = 145 high across the 580 content width.
        desc.image.aspectRatio = 4.0;

        DistilledCardTemplate distilled = distill(desc);

        // 2 * 300 + 8 - 10 - 10, and 200 - 5 - 5.
        assertEquals(588, distilled.width);
        assertEquals(190, distilled.height);
        assertEquals(10, distilled.marginLeft);
        assertEquals(5, distilled.marginTop);
        assertEquals(580, distilled.internalWidth);
        // The image spans the content width at its aspect ratio, the metadata takes the rest.
        assertTrue(distilled.image.isVisible);
        assertEquals(4, distilled.image.left);
        assertEquals(4, distilled.image.top);
        assertEquals(580, distilled.image.width);
        assertEquals(145, distilled.image.height);
        // The metadata starts below the image at 4 + 145 = 149 and ends at the bottom padding, 190
        // - 4 = 186.
        assertEquals(149, distilled.metadataGroup.top);
        assertEquals(186, distilled.metadataGroup.bottom);
        assertEquals(580, distilled.metadataGroup.width);
        assertEquals(580, distilled.metadataGroup.field1.width);
    }

    @Test
    public void fullWidthCardAlsoSpansTheLateralMargins() {
        // Width -1 makes the card span all columns, both gutters and both lateral margins.
        DistilledCardTemplate distilled = distill(template("full", -1, CardTemplate.CardBlueprint.METADATA_ONLY));

        // 3 * 300 + 2 * 8 + 2 * 16 - 10 - 10
        assertEquals(928, distilled.width);
        // Without an image the metadata group fills the content box.
        assertFalse(distilled.image.isVisible);
        assertEquals(4, distilled.metadataGroup.left);
        // Right edge 928 - 4 = 924; height 190 - 8 = 182, the content box with no image taken out.
        assertEquals(924, distilled.metadataGroup.right);
        assertEquals(182, distilled.metadataGroup.height);
    }

    @Test
    public void imageOnTheRightWithoutAspectRatioTakesHalfTheWidth() {
        // A one-column card is 300 - 20 = 280 wide; without an aspect ratio the image gets half of
        // the 272 content width.
        DistilledCardTemplate distilled = distill(template("right", 1, CardTemplate.CardBlueprint.IMAGE_ON_RIGHT));

        // 300 - 20 - 8 = 272 of content width, 182 of content height.
        assertEquals(136, distilled.image.width);
        assertEquals(182, distilled.image.height);
        // Image left = padding 4 + metadata width 136 = 140, so the metadata group ends where the
        // image begins.
        assertEquals(140, distilled.image.left);
        assertEquals(4, distilled.metadataGroup.left);
        assertEquals(140, distilled.metadataGroup.right);
    }
}
