/*
 * Holds one review tag: a name, an integer value and a caption, and passes all three through an
 * Archive in a fixed order.
 */
package com.yandex.mapkit.places.reviews;

import androidx.annotation.NonNull;

import com.yandex.runtime.bindings.Archive;
import com.yandex.runtime.bindings.Serializable;

public class Tag implements Serializable {
    /**
     * Rejects a null name or caption with IllegalArgumentException; value has no range check.
     */
    public Tag(@NonNull String name, int value, @NonNull String caption) {
        if (name == null) {
            throw new IllegalArgumentException("Required field \"name\" cannot be null");
        }
        if (caption == null) {
            throw new IllegalArgumentException("Required field \"caption\" cannot be null");
        }
        this.name = name;
        this.value = value;
        this.caption = caption;
    }

    /**
     * Leaves name and caption null and value zero until serialize fills them.
     */
    public Tag() { }

    @NonNull
    public String getName() {
        return name;
    }

    public int getValue() {
        return value;
    }

    /**
     * The text, which should be showed to user.
     */
    @NonNull
    public String getCaption() {
        return caption;
    }

    @Override
    public void serialize(Archive archive) {
        // Each archive.add result is stored back into its field, and the order name, value,
        // caption must stay the same for every Tag.
        name = archive.add(name, false);
        value = archive.add(value);
        caption = archive.add(caption, false);
    }

    private String name;

    private int value;

    private String caption;
}
