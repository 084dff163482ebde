/*
 * Filled by PhotoLogic's loader. The photo list is final and grows in place, and getCount returns
 * its current size.
 */
package com.renvivex.swstclient.module.photo.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A MediaStore bucket and its photos, newest first.
 */
public class Album {
    public String name;
    public final List<Photo> photos = new ArrayList<>();

    public Album(String name) {
        this.name = name;
    }

    public int getCount() {
        return photos.size();
    }
}
