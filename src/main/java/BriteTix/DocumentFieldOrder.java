package BriteTix;

import java.util.Comparator;
import java.util.Map;

/**
 * Orders field names as a document function expects its elements: by their position in the document
 * definition (any case), names the definition does not hold after them.
 */
public class DocumentFieldOrder implements Comparator<String> {
    private final Map<String, Integer> positions;

    public DocumentFieldOrder(Map<String, Integer> positions) {
        this.positions = positions;
    }

    @Override
    public int compare(String a, String b) {
        return Integer.compare(position(a), position(b));
    }

    private int position(String name) {
        Integer position = name == null ? null : positions.get(name.toLowerCase());
        return position == null ? Integer.MAX_VALUE : position;
    }
}
