/*
 * Ordered albums for the photo list. getAlbum throws for an index outside 0..size-1, so callers
 * check first.
 */
package com.renvivex.swstclient.module.photo.model;

import java.util.ArrayList;
import java.util.List;

public class AlbumList {
    public List<Album> albums = new ArrayList<>();

    public boolean isEmpty() {
        return albums.isEmpty();
    }

    public Album getAlbum(int index) {
        return albums.get(index);
    }
}
