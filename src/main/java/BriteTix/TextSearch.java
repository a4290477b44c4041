package BriteTix;

import java.text.Collator;

/** Finding one text in another under a collator (null: exact). */
class TextSearch {
    /** The 1-based position of target in source from the 1-based start (0 or less: the first), 0 when absent. */
    static int indexOf(Collator collator, String source, String target, int start) {
        for (int i = Math.max(start - 1, 0); i + target.length() <= source.length(); i++) {
            String part = source.substring(i, i + target.length());
            if (collator == null ? part.equals(target) : collator.compare(part, target) == 0) {
                return i + 1;
            }
        }
        return 0;
    }
}
