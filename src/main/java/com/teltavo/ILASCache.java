/*
 * Cache contract for removing stored files and listing the oldest ones up to a limit. It also
 * holds Entry, a mutable record of op, version, condition, tag, create time and data.
 */
package com.teltavo;

import java.io.File;
import java.util.List;

public interface ILASCache {

    void removeFiles(List<File> files);

    void removeFile(File file);

    List<File> getOldestFiles(int max);

    public static class Entry {
        public String mVersion;
        public String mCondition;
        public String mTag;
        public long mCreateTime;
        public String mOp;
        public String mData;

        /**
         * Leaves mCreateTime and mData unset, so callers fill mData afterwards.
         */
        public static Entry createEntry(String op, String version,
                String condition, String tag) {
            Entry e = new Entry();
            e.mOp = op;
            e.mVersion = version;
            e.mCondition = condition;
            e.mTag = tag;
            return e;
        }
    }

}
