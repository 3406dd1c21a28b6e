/*
 * Checks that a TemplateImage and a TextField, written one after the other to one Java object
 * stream and read back in the same order, keep the backgroundColor each was given.
 */
package com.prirerex.Android.model.vo;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.Test;

/**
 * The card template's image and text fields go into their database columns through Java
 * serialization.
 */
public class CardTemplateDescriptorTest {

    @Test
    public void storedImageAndTextFieldKeepTheirBackgroundColor() throws Exception {
        CardTemplateDescriptor.TemplateImage image = new CardTemplateDescriptor.TemplateImage();
        // Both values have the top byte set, so as ints they are negative, and a round trip that
        // dropped the sign or the top byte would fail the check.
        image.backgroundColor = 0xFFDDDDDD;
        CardTemplateDescriptor.TextField field = new CardTemplateDescriptor.TextField();
        field.backgroundColor = 0xFF336699;

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Closing the stream at the end of this block flushes what it holds into bytes before
        // toByteArray reads them.
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(image);
            out.writeObject(field);
        }
        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()));

        // The stream is read in the order it was written, image first, so each cast matches the
        // object that comes back.
        assertEquals(0xFFDDDDDD, ((CardTemplateDescriptor.TemplateImage) in.readObject()).backgroundColor);
        assertEquals(0xFF336699, ((CardTemplateDescriptor.TextField) in.readObject()).backgroundColor);
    }
}
