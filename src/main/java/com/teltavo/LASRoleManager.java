/*
 * Static entry points for role persistence: saves go through LASDataManager.saveObjectGraph with a
 * RoleSaveFactory, a single fetch runs a RoleRequest with the FETCH operation, and batch fetches
 * are passed to LASDataManager.fetchAllInBackground.
 */
package com.teltavo;

import com.teltavo.callback.FindCallback;
import com.teltavo.callback.GetCallback;
import com.teltavo.callback.SaveCallback;

import java.util.List;

import unnamed.AbstractCommand;
import unnamed.RoleRequest;
import unnamed.RoleSaveFactory;

public final class LASRoleManager {
  private LASRoleManager() {}

  public static void saveInBackground(LASRole role, SaveCallback callback) {
    saveInternal(role, callback);
  }

  public static void saveInBackground(LASRole role) {
    // The one-argument form passes a null callback, which reaches saveObjectGraph unchanged.
    saveInBackground(role, null);
  }

  private static <T extends LASRole> void saveInternal(T role, SaveCallback callback) {
    LASDataManager.saveObjectGraph(role, callback, new RoleSaveFactory());
  }

  public static <T extends LASRole> void fetchInBackground(LASRole role, GetCallback<T> callback) {
    new RoleRequest<>(AbstractCommand.Operation.FETCH, role).execute(callback);
  }

  public static <T extends LASRole> void fetchAllInBackground(List<T> list,
      FindCallback<T> callback) {
    LASDataManager.fetchAllInBackground(list, callback);
  }

}
