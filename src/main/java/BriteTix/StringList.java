package BriteTix;

import java.util.ArrayList;

/**
 * An ordered list of strings.
 */
class StringList extends ArrayList<String>
{
    public int count() {
        return this.size();
    }
}
