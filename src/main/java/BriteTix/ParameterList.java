package BriteTix;

import java.util.ArrayList;

/** The parameters of a statement. */
public class ParameterList extends ArrayList<QueryParameter> {
}
