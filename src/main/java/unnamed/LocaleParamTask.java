/*
 * Timer task that calls LASParamManager.observeSavedLocaleParam each time it runs.
 */
package unnamed;

import com.teltavo.LASParamManager;

import java.util.TimerTask;

public final class LocaleParamTask extends TimerTask {
	
	@Override
    public void run() {
    	LASParamManager.observeSavedLocaleParam();
    }
}
