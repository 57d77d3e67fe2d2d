/*
 * Builds a table from each FileType ordinal to a case number from 1 to 5 that a switch can branch
 * on, with unlisted ordinals left at 0. Each entry sits in its own try, so a constant missing from
 * FileType at run time skips only that entry.
 */
package unnamed;

import com.teltavo.utils.FileHandles;

// Maps file type ordinals to the case indices used by switch statements.
public class FileHandlesSwitchMap {
    /**
     * Sized by the number of FileType constants, so every ordinal is a valid index.
     */
    public static final int[] FILE_TYPE_CASES = new int[FileHandles.FileType.values().length];

    static {
        try {
            FILE_TYPE_CASES[FileHandles.FileType.ASSETS.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            FILE_TYPE_CASES[FileHandles.FileType.SDCARD.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            FILE_TYPE_CASES[FileHandles.FileType.FILES.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            FILE_TYPE_CASES[FileHandles.FileType.ABSOLUTE.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        try {
            FILE_TYPE_CASES[FileHandles.FileType.CACHE.ordinal()] = 5;
        } catch (NoSuchFieldError e) {
        }
    }
}
