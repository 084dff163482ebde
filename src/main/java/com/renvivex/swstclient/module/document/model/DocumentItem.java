/*
 * One MediaStore row, fixed at construction: display name, absolute path, size in bytes and
 * modification time.
 */
package com.renvivex.swstclient.module.document.model;

/**
 * A document of the device's storage; the list groups them by type (the name's extension).
 */
public class DocumentItem {
    private final String name;
    private final String path;
    private final long size;
    private final long dateModified;

    public DocumentItem(String name, String path, long size, long dateModified) {
        this.name = name;
        this.path = path;
        this.size = size;
        this.dateModified = dateModified;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public long getSize() {
        return size;
    }

    public long getDateModified() {
        return dateModified;
    }

    public String getType() {
        int dot = name.lastIndexOf('.');
        // Upper-cased with the root locale, so the result does not vary with the device language.
        // For example, Report.docx gives DOCX, and a name with no dot has no type.
        return dot < 0 ? "" : name.substring(dot + 1).toUpperCase(java.util.Locale.ROOT);
    }
}
