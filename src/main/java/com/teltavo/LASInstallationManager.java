/*
 * Thin static entry points that wrap an installation in an InstallationRequest for the save,
 * get-install or fetch operation and run it with the given callback.
 */
package com.teltavo;

import com.teltavo.callback.GetCallback;
import com.teltavo.callback.SaveCallback;

import unnamed.AbstractCommand;
import unnamed.InstallationRequest;

public final class LASInstallationManager {

    private LASInstallationManager() {
    }

    public static <T extends LASInstallation> void saveInBackground(T installation, SaveCallback callback) {
        new InstallationRequest<>(AbstractCommand.Operation.SAVE, installation).execute(callback);
    }

    /**
     * Passes a null callback, so the caller is not notified of the result.
     */
    public static <T extends LASInstallation> void saveInBackground(T installation) {
        saveInBackground(installation, null);
    }

    public static void getInstallationInBackground(LASInstallation installation, GetCallback<LASInstallation> callback) {
        new InstallationRequest<>(AbstractCommand.Operation.GET_INSTALL, installation).execute(callback);
    }

    public static <T extends LASInstallation> void fetchInBackground(T installation, GetCallback<T> callback) {
        new InstallationRequest<>(AbstractCommand.Operation.FETCH, installation).execute(callback);
    }

}
