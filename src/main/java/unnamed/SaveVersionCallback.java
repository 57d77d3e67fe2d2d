/*
 * Callback for the installation save that follows GCM registration. On success it stores the
 * current app version under gcm_appVersion in preferences, so GcmRegistrar can later spot a
 * version change. A failed save stores nothing.
 */
package unnamed;

import com.teltavo.LASConfig;
import com.teltavo.callback.SaveCallback;
import com.teltavo.exception.LASException;
import com.teltavo.utils.ManifestInfo;
import com.teltavo.utils.PreferencesUtils;

class SaveVersionCallback extends SaveCallback{

	
	final GcmRegisterTask task;
	
	SaveVersionCallback(GcmRegisterTask task)
	{
		super();
		this.task = task;
	}
	
	@Override
	public void done(final LASException e)
	{
		if (e == null)
		{	
			String appVersion = ManifestInfo
					.getAppVersion(LASConfig.getApplicationContext());

			PreferencesUtils.putString(LASConfig.getApplicationContext(),
					LASConfig.getLogTag(), "gcm_appVersion", appVersion);

		}
	}
}
