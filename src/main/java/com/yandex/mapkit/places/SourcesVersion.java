/*
 * Returns a fixed version string for the places sources from get().
 */
package com.yandex.mapkit.places;

public class SourcesVersion
{

    public static String get()
    {
        return "140.9.24";
    }
}
