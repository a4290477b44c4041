package BriteTix;

/** A parameter of a statement (QueryParameter) as a constant expression reads it: its value is its text. */
class ParamInfo extends QueryParameter {
    ParamInfo(QueryParameter parameter) {
        super(parameter.getName(), parameter.getType(), parameter.getValue());
    }

    public String getText() {
        return getValue();
    }
}
