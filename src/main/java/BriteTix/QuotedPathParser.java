/*
 * Adapts BaseTokenizer to a TokenMatcher that startParse builds by compiling the embedded pattern
 * and then applying the context. The other overrides read that matcher: before startParse runs,
 * matchesAt is false and readToken null, while tokenCount, tokenAt and extractText dereference it
 * directly. extractText yields text only for input the matcher accepts, or for the literal ##value
 * when there are no tokens.
 */
package BriteTix;

import java.util.Hashtable;

class QuotedPathParser extends BaseTokenizer {
    private TokenMatcher matcher;
    private boolean matched;

    public QuotedPathParser(TokenSource tokenSource, int type, ParserOptions options)
        throws Exception
    {
        super(tokenSource, type, options);
    }

    private String stripQuotes(String value)
    {
        if (value == null || value.length() == 0)
            return value;
        // Drops the first and last characters; Math.max keeps the end at least 1, so a
        // one-character value gives an empty string and 'ab' gives ab.
        return value.substring(1, Math.max(1, value.length() - 1));
    }

    @Override
    protected String normalizeKey(String key)
    {
        // Blank keys map to $.
        if (StringUtil.isBlank(key))
            return "$";
        return key;
    }

    @Override
    protected void reset(boolean hard) throws Exception
    {
        // Only a hard reset drops the matcher; a soft one keeps it.
        if (hard)
            matcher = null;
    }

    @Override
    protected boolean matchesAt(String current, int offset)
    {
        return matcher != null &&
            matcher.matches(extractAt(current, offset -1 , matched));
    }

    @Override
    protected String readToken(String current)
    {
        return matcher == null ? null : super.readToken(current);
    }

    @Override
    protected String extractText(String currentText) throws Exception
    {
        if (!matcher.matches(currentText)){
            if (matcher.count() > 0)
                return null;

            if (!StringUtil.isEqual("##value", currentText))
                return null;
        }

        String currValue = null;
        // Kind 2 loses its outer characters, kinds 3 and 4 pass through unchanged, and any other
        // kind gives null.
        switch (matcher.kind()){
            case 2:
                currValue = stripQuotes(matcher.text());
                break;

            case 3:
            case 4:
                currValue = matcher.text();
                break;

            default:
                break;
        }
        return currValue;
    }

    @Override
    protected int tokenCount()
    {
        return matcher.count();
    }

    @Override
    protected String tokenAt(int index)
    {
        return matcher.token(index);
    }

    @Override
    protected boolean[] startParse(String embeddedPattern, String context)
    {
        matcher = new TokenMatcher();
        matcher.setCaseSensitive(true);
        matcher.setInput(embeddedPattern);
        matcher.compile();
        matcher.setPattern(context);
        // The first flag is whether the kind is 1, the second whether the matcher has no tokens.
        matched = matcher.kind() == 1;
        return new boolean [] {matched, matcher.count() == 0};
    }

    @Override
    protected void registerName(String key, Hashtable<String, int[]> scopes)
    {
        // An existing entry keeps its array; only new keys start at {1, 1}.
        if (!scopes.containsKey(key))
            scopes.put(key, new int[] {1, 1});
    }
}
