package com.renvaren.android.antiradar.data;

import com.yandex.mapkit.atom.AtomEntry;
import com.yandex.mapkit.atom.AtomFeed;
import com.yandex.mapkit.places.reviews.ReviewSpecificEntry;
import com.yandex.mapkit.places.reviews.ReviewsEntry;
import com.yandex.mapkit.places.reviews.ReviewsFeed;
import com.yandex.mapkit.places.reviews.Tag;
import com.yandex.runtime.bindings.Archive;

import org.junit.Test;
import org.junit.function.ThrowingRunnable;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

/** JOB 26: the MapKit review value classes (plain JVM, no Robolectric). */
public class ReviewBindingsTest {

    /** Writer records each value; a reader made from it hands them back in order. */
    private static class ListArchive implements Archive {
        private final List<Object> values;
        private final boolean reader;
        private int next;

        ListArchive(List<Object> values, boolean reader) {
            this.values = values;
            this.reader = reader;
        }

        @Override
        public boolean isReader() {
            return reader;
        }

        private Object add(Object value) {
            if (reader) {
                return values.get(next++);
            }
            values.add(value);
            return value;
        }

        @Override
        public int add(int value) {
            return (Integer) add((Object) value);
        }

        @Override
        public String add(String value, boolean optional) {
            return (String) add((Object) value);
        }

        @Override
        public ByteBuffer add(ByteBuffer value) {
            return (ByteBuffer) add((Object) value);
        }
    }

    @Test
    public void tagSerializesThroughAnArchive() {
        List<Object> written = new ArrayList<>();
        new Tag("parking", 4, "Easy parking").serialize(new ListArchive(written, false));
        assertEquals(Arrays.<Object>asList("parking", 4, "Easy parking"), written);

        Tag read = new Tag();
        read.serialize(new ListArchive(written, true));
        assertEquals("parking", read.getName());
        assertEquals(4, read.getValue());
        assertEquals("Easy parking", read.getCaption());
    }

    @Test
    public void requiredFieldsRefuseNull() {
        List<Tag> noTags = Collections.emptyList();
        assertRefused("name", () -> new Tag(null, 1, "caption"));
        assertRefused("caption", () -> new Tag("name", 1, null));
        assertRefused("businessId", () -> new ReviewSpecificEntry(null, null, null, null, null, null, null, noTags, null));
        assertRefused("tag", () -> new ReviewSpecificEntry("org-1", null, null, null, null, null, null, null, null));
        assertRefused("atomEntry", () -> new ReviewsEntry(null, null));
        assertRefused("content", () -> new ReviewsEntry(new AtomEntry(), null));
        assertRefused("atomFeed", () -> new ReviewsFeed(null, Collections.<ReviewsEntry>emptyList()));
        assertRefused("entries", () -> new ReviewsFeed(new AtomFeed(), null));
    }

    private static void assertRefused(String field, ThrowingRunnable construct) {
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class, construct);
        assertEquals("Required field \"" + field + "\" cannot be null", e.getMessage());
    }
}
