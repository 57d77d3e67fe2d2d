/*
 * Forwards only rising progress values to done and ignores the exception.
 */
package com.teltavo.callback;

import com.teltavo.exception.LASException;

public abstract class ProgressCallback extends LASCallback<Integer> {
    private Integer mMaxProgressSoFar = 0;

    @Override
    public final void internalDone(Integer percentDone, LASException exception) {
        // Starting from 0, the updates 10, 10, 5, 20 reach done only as 10 and 20.
        if (percentDone > mMaxProgressSoFar) {
            mMaxProgressSoFar = percentDone;
            done(percentDone);
        }
    }

    public abstract void done(int percentDone);
}
