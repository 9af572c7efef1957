/*
 * Stand-in for the APK expansion zip library (com.android.vending.expansion.zipfile), which no
 * reachable registry serves: a small working replacement over java.util.zip.
 */
package com.android.vending.expansion.zipfile;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class APKExpansionSupport {
    /**
     * Opens main.&lt;mainVersion&gt;.&lt;package&gt;.obb and patch.&lt;patchVersion&gt;.&lt;package&gt;.obb from the
     * app's OBB folder; a version of 0 or a missing file is skipped. Returns null when neither exists.
     */
    public static ZipResourceFile getAPKExpansionZipFile(Context context, int mainVersion, int patchVersion) throws IOException {
        File dir = context.getObbDir();
        String pkg = context.getPackageName();
        List<File> files = new ArrayList<>();
        if (mainVersion > 0) {
            File main = new File(dir, "main." + mainVersion + "." + pkg + ".obb");
            if (main.isFile()) files.add(main);
        }
        if (patchVersion > 0) {
            File patch = new File(dir, "patch." + patchVersion + "." + pkg + ".obb");
            if (patch.isFile()) files.add(patch);
        }
        return files.isEmpty() ? null : new ZipResourceFile(files.toArray(new File[0]));
    }
}
