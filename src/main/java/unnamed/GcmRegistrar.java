/*
 * Decides at start-up whether this device needs a GCM registration, and keeps the installation
 * record in step. register first needs a Play Services version in the manifest and a usable Play
 * Services. If either is missing, it falls back to checkInstallation, which saves, fetches or
 * refreshes the installation depending on its transient and current flags. Otherwise it reuses the
 * stored device token, unless the token is missing or the app version changed; in that case
 * GcmRegisterTask registers in the background and writes gcm and registrationId back onto this
 * instance.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.teltavo.LASConfig;
import com.teltavo.LASInstallation;
import com.teltavo.LASInstallationManager;
import com.teltavo.LASLog;
import com.teltavo.utils.ManifestInfo;
import com.teltavo.utils.PreferencesUtils;

public class GcmRegistrar
{

	static final String logTag = GcmRegistrar.class.getName();

	/**
	 * This public static id is the one every registration passes to register, so any value
	 * assigned before register runs is the one used.
	 */
	public static String senderId = "YOUR_GCM_SENDER_ID";

	GoogleCloudMessaging gcm;

	String registrationId;

	Context context;

	GcmRegistrar(Context context)
	{
		this.context = context;
	}

	public static void register(Context context)
	{
		GcmRegistrar registrar = new GcmRegistrar(context);

		if (!ManifestInfo.hasConfigGmsVersion(context))
		{
			LASLog.e(logTag, "Should config Google play version first for using gcm.");
			registrar.checkInstallation(context);
		}
		else
		{
			if (registrar.checkPlayServices(context))
			{
				registrar.gcm = GoogleCloudMessaging.getInstance(context);
				registrar.registrationId = registrar.getRegistrationId(context);

				// getRegistrationId returns an empty id when there is no token or the version
				// changed, and that triggers a fresh registration. A valid stored token skips
				// registration, and this path never calls checkInstallation.
				if (registrar.registrationId.isEmpty())
				{
					registrar.registerInBackground();
				}
			}
			else
			{
				LASLog.i(logTag, "Play Services are not available.");
				registrar.checkInstallation(context);
			}
		}
	}

   /**
    * Returns true only for a saved, non-transient installation whose stored version differs from a
    * non-empty manifest version. For example, stored 1.0 and manifest 1.1 give true, while an
    * empty manifest version gives false.
    */
   private boolean isAppUpdated(Context context) {

       boolean isUpdated = false;

       LASInstallation installation = LASInstallation.getCurrentInstallation();

       if (!installation.isTransient()) {

           String currentVersion = ManifestInfo.getAppVersion(context);

           String oldVersion = installation.getAppVersion();

           if(!TextUtils.isEmpty(currentVersion) && !currentVersion.equals(oldVersion)) {

               isUpdated = true;

           }
       }

       return isUpdated;
   }


	void checkInstallation(Context context)
	{

		LASInstallation installation = LASInstallation.getCurrentInstallation();

		// Branch order matters. Transient and not current means a new install; transient alone
		// means an earlier install may exist on the server; non-transient and current means an
		// update or reinstall. Non-transient and not current matches none of these and only logs a
		// warning.
		if (installation.isTransient() && !installation.isCurrent())
		{

			onNewInstall(installation);
		}
		else if (installation.isTransient())
		{
			onExistingInstall(installation);

		}
		else if (installation.isCurrent())
		{

			// Update or Reinstall
			onUpdateOrReinstall(isAppUpdated(context));

		}
		else
		{

			LASLog.Internal.warn(logTag, "unknown error occurs with installation");
		}
	}

	void onNewInstall(LASInstallation installation)
	{
		LASLog.Internal.info(logTag, "the application is new installed");
		LASInstallationManager.saveInBackground(installation);
	}

	private void onExistingInstall(LASInstallation installation)
	{

		LASLog.Internal.info(logTag, "the application may be installed before");
		LASInstallationManager.getInstallationInBackground(installation, new InstallationFetchCallback(this, installation));

	}


	private static void onUpdateOrReinstall(boolean isAppUpdated)
	{

		LASLog.Internal.info(logTag, "the application may be updated or reinstalled");
		// When the version is unchanged, nothing is saved.
		if (isAppUpdated)
		{
			LASInstallationManager.saveInBackground(LASInstallation.getCurrentInstallation());
		}
	}


	private String getRegistrationId(Context context)
	{
		String registrationId = LASInstallation.getCurrentInstallation().getDeviceToken();

		if (TextUtils.isEmpty(registrationId))
		{
			LASLog.Internal.debug(logTag, "Registration not found.");
			return "";
		}

		// SaveVersionCallback writes gcm_appVersion after a successful token save. A missing
		// stored value is null, which never equals the current version, so it forces a new
		// registration.
		String registeredVersion = PreferencesUtils.getString(context, LASConfig.getLogTag(),
				"gcm_appVersion", null);
		String currentVersion = ManifestInfo.getAppVersion(context);

		if (!currentVersion.equals(registeredVersion))
		{
			LASLog.i(logTag, "App version has changed.");
			return "";
		}

		return registrationId;

	}

	/**
	 * Returns true only for ConnectionResult.SUCCESS. Any other code, or an exception from the
	 * check, is logged and gives false; no recovery dialog is shown.
	 */
	private boolean checkPlayServices(Context context)
	{
		int resultCode = -1;
		boolean result = false;

		try
		{
			resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);

			if (resultCode != ConnectionResult.SUCCESS)
			{

				if (GooglePlayServicesUtil.isUserRecoverableError(resultCode))
				{
					LASLog.i(logTag, "Please download Google Play Services APK.");

				}
				else
				{
					LASLog.i(logTag, "This device is not supported.");
				}

			}
			else
			{
				result = true;
			}

		}
		catch (Exception ex)
		{
			LASLog.i(logTag, "This device is not supported.");
		}

		return result;

	}

	private void registerInBackground()
	{
		new GcmRegisterTask(this).execute(new Void[]{null, null, null});

	}
}
