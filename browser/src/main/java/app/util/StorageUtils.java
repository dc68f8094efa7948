/*
 * Resolves the app's folders under the external storage root and creates each folder the first
 * time it is asked for. getExportsFolder and getDownloadsFolder build on getAppFolder, so all
 * three return null when the root is not writable. listXmlExports returns the names of the XML
 * files in the exports folder.
 */
package app.util;

import android.os.Environment;

import app.resources.StringResources;
import com.mg.pc.applicationlocker.TopApplication;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;

public class StorageUtils {

    private static final String applicationFolderName =
        TopApplication.getAppContext().getString(StringResources.application_folder);

    public static File getAppFolder() {
        File result = null;
        File sdCard = Environment.getExternalStorageDirectory();

        // A root that cannot be written to, for example when storage is not mounted, leaves the
        // result null.
        if(sdCard.canWrite()) {
            result = new File(sdCard, applicationFolderName);

            if(!result.exists()) {
                // mkdir creates only this one level, directly under the storage root.
                result.mkdir();
            }
        }

        return result;
    }

    public static File getExportsFolder() {
        File result = null;
        File appDir = getAppFolder();

        if(appDir != null) {
            result = new File(appDir, "bookmarks-exports");

            if(!result.exists()) {
                result.mkdir();
            }
        }

        return result;
    }

    public static File getDownloadsFolder() {
        File result = null;
        File appDir = getAppFolder();

        if(appDir != null) {
            result = new File(appDir, "downloads");

            if(!result.exists()) {
                result.mkdir();
            }
        }

        return result;
    }

    public static List<String> listXmlExports() {
        List<String> result = new ArrayList<String>();
        File exportDir = getExportsFolder();

        if(exportDir != null) {
            FileFilter filter = new FileFilter() {
                @Override
                public boolean accept(File file) {
                    // Keeps only regular files whose path ends in ".xml"; the check is
                    // case-sensitive, so ".XML" is skipped.
                    return file.isFile() && file.getPath().endsWith(".xml");
                }
            };

            File[] files = exportDir.listFiles(filter);

            for(File f : files) {
                // Only bare names are collected, so callers resolve them against getExportsFolder.
                result.add(f.getName());
            }
        }

        return result;
    }

    public static boolean isExternalStorageMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }
}
