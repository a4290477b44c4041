package BriteTix;

/** indexOf(text, {search[, 0-based start]}): the 0-based position as text, "-1" when absent. */
class TextFinder {
    public String indexOf(String text, String[] args) {
        int start = args.length > 1 ? Math.max(StringUtil.toInt(args[1], 0), 0) : 0;
        return Integer.toString(text.indexOf(args[0], start));
    }
}
