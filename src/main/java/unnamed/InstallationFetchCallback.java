/*
 * Handles the server copy of an installation fetched for a possible earlier install. On success it
 * copies the local device token and the GCM push type onto the fetched record and saves it. On
 * error code 101 it clears the installation id and restarts the flow as a new install through the
 * registrar.
 */
package unnamed;

import com.teltavo.LASInstallation;
import com.teltavo.LASInstallationManager;
import com.teltavo.LASObject;
import com.teltavo.callback.GetCallback;
import com.teltavo.exception.LASException;

class InstallationFetchCallback extends GetCallback
{
	final GcmRegistrar registrar;
	
	final LASInstallation installation;
	
	InstallationFetchCallback(GcmRegistrar registrar, LASInstallation installation)
	{
		this.registrar = registrar;
		this.installation = installation;
	}
	
	@Override
	public void done(LASObject object, LASException e)
	{
		handleFetched((LASInstallation) object, e);
	}
	
	public void handleFetched(LASInstallation fetchedIns, LASException e)
	{
		if (e == null)
		{
			// Without a local token, the fetched record is saved unchanged.
			if(installation.hasDeviceToken())
			{
				fetchedIns.setDeviceToken(installation.getDeviceToken());
				fetchedIns.setGcmPushType();
			}
			
			LASInstallationManager.saveInBackground(fetchedIns);
		}
		else
		{
			// start over as a new installation
			if (e.getCode() == 101)
			{
				
				LASInstallation.clearInstallationId();
				registrar.onNewInstall(LASInstallation.getCurrentInstallation());
			}
			
		}
	}
}
