package unnamed;

public class ValueHolder {
    private Target target;
    private Object value;

    public ValueHolder(Object value) {
        this.value = value;
    }

    public ValueHolder() {
    }

    public void setTarget(Target target) {
        this.target = target;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    public Target getTarget() {
        return target;
    }

    public boolean isTargetNull() {
        return target == null;
    }

    public boolean hasTarget() {
        return !isTargetNull();
    }
}
