package BriteTix;

import java.util.regex.Pattern;

/** A regular expression over java.util.regex; flags are Pattern's (2 = CASE_INSENSITIVE). */
class RegexMatcher {
    private final Pattern pattern;

    RegexMatcher(String expression, int flags) {
        pattern = Pattern.compile(expression, flags);
    }

    /** Whether the expression matches somewhere in the text. */
    boolean find(String text) {
        return pattern.matcher(text).find();
    }
}
