/*
 * Background task that gets a GCM registration id for the registrar, stores it on the current
 * installation with the GCM push type and saves it. The message built in doInBackground is what
 * onPostExecute then logs on the main thread.
 */
package unnamed;

import android.os.AsyncTask;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.teltavo.LASInstallation;
import com.teltavo.LASInstallationManager;
import com.teltavo.LASLog;

class GcmRegisterTask extends AsyncTask
{

	final GcmRegistrar registrar;
	
	GcmRegisterTask(GcmRegistrar registrar)
	{
		super();
		this.registrar = registrar;
	}
	
	@Override
	protected Object doInBackground(Object[] params)
	{
		return registerGcm((Void[])params);
	}

	@Override
	protected void onPostExecute(Object result)
	{
		logResult((String)result);
	}

	protected String registerGcm(Void... params)
	{
		String msg;

		try
		{

			// The GoogleCloudMessaging instance is created lazily and stored on the registrar,
			// which the caller also holds.
			if (registrar.gcm == null)
			{
				registrar.gcm = GoogleCloudMessaging.getInstance(registrar.context);
			}

			registrar.registrationId = registrar.gcm.register(GcmRegistrar.senderId);
			msg = "Device registered, registration ID=" + registrar.registrationId;

			LASInstallation installation = LASInstallation.getCurrentInstallation();
			
			installation.setDeviceToken(registrar.registrationId);
			installation.setGcmPushType();
			// SaveVersionCallback records the app version in preferences only after this save
			// succeeds; getRegistrationId later compares against that value.
			LASInstallationManager.saveInBackground(installation, new SaveVersionCallback(this));

		}
		catch (Exception ex)
		{
			// On any failure the installation is still saved, without a new token, and the error
			// text becomes the logged message.
			msg = "Error :" + ex.getMessage();
			LASInstallationManager.saveInBackground(LASInstallation.getCurrentInstallation());

		}

		return msg;
		
	}

	protected void logResult(String result)
	{
		LASLog.i(GcmRegistrar.logTag, "gcm register msg: " + result);
	}
}
