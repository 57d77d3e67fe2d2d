/*
 * Request factory that wraps a user in a save command.
 */
package unnamed;

import com.teltavo.LASDataManager;
import com.teltavo.LASUser;

public final class UserSaveFactory implements LASDataManager.RequestFactory<LASUser>{
  @Override
  public AbstractCommand createRequest(LASUser user) {
    return new UserRequest<>(AbstractCommand.Operation.SAVE, user);
  }
}
