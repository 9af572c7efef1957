/*
 * Stand-in for the APK expansion zip library (com.android.vending.expansion.zipfile), which no
 * reachable registry serves: a small working replacement over java.util.zip.
 */
package com.android.vending.expansion.zipfile;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/** The entries of the main expansion file, then the patch file, looked up by path; the patch wins. */
public class ZipResourceFile {
    private final ZipFile[] zips;

    ZipResourceFile(File... files) throws IOException {
        zips = new ZipFile[files.length];
        for (int i = 0; i < files.length; i++) {
            zips[i] = new ZipFile(files[i]);
        }
    }

    /** Returns null when no file holds the path. */
    public InputStream getInputStream(String assetPath) throws IOException {
        for (int i = zips.length - 1; i >= 0; i--) {
            ZipEntry entry = zips[i].getEntry(assetPath);
            if (entry != null) {
                return zips[i].getInputStream(entry);
            }
        }
        return null;
    }
}
