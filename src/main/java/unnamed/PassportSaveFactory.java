/*
 * Request factory that makes a save command for a passport; createRequest casts its argument, so
 * any other object type throws ClassCastException.
 */
package unnamed;

import com.teltavo.LASDataManager;
import com.teltavo.LASObject;
import com.teltavo.LASPassport;

public final class PassportSaveFactory implements LASDataManager.RequestFactory{
  @Override
  public AbstractCommand createRequest(LASObject object){
    return createPassportSave((LASPassport) object);
  }

  public AbstractCommand createPassportSave(LASPassport object) {
    return new PassportRequest<>(AbstractCommand.Operation.SAVE, object);
  }
}
