package BriteTix;

/** A constant of the engine (a value computed before the rows are read). */
public class ConstantCriteria extends Criteria {
    private final Object constant;

    public ConstantCriteria(Object constant) {
        this.constant = constant;
    }

    public Object getConstant() {
        return constant;
    }
}
