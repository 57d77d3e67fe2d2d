/*
 * Visitor that sets the shared holder to false on meeting a transient object and returns the
 * holder's value. Once it is false, the visit stops. The holder must contain a Boolean.
 */
package unnamed;

import com.teltavo.LASObject;

public class TransientObjectFilter extends ObjectVisitor {
  final LASObject object;
  final ValueHolder result;

  public TransientObjectFilter(LASObject object, ValueHolder result){
    this.object = object;
    this.result = result;
  }

  @Override
  protected boolean visit(Object value) {
    if (value instanceof LASObject) {
      final LASObject lasObject = (LASObject) value;
      if (lasObject.isTransient()) {
        result.setValue(false);
      }
    }
    return (Boolean) result.getValue();
  }
}
