/*
 * Request factory that makes a save command for a role; createRequest casts its argument, so any
 * other object type throws ClassCastException.
 */
package unnamed;

import com.teltavo.LASDataManager;
import com.teltavo.LASObject;
import com.teltavo.LASRole;

public final class RoleSaveFactory implements LASDataManager.RequestFactory{
  @Override
  public AbstractCommand createRequest(LASObject object){
    return createRoleSave((LASRole) object);
  }
  public AbstractCommand createRoleSave(LASRole object) {
    return new RoleRequest<LASRole>(AbstractCommand.Operation.SAVE, object);
  }
}
