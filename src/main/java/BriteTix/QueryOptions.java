package BriteTix;

/**
 * Mutable query option holder; only the two mode fields feed getFlagBits.
 */
class QueryOptions {
    public int primaryMode = 0;
    public int secondaryMode = 0;
    public boolean enabled = true;
    public boolean ascending = false;
    public boolean distinct = false;
    public String keyHash = "6d99fb265eb1c5b3744765fcbc648f3cd8e1bffafdc4c2f99b9d47cf7ff1c24f";
    public int sequence = 0;

    /**
     * primaryMode 1 or 2 sets 0x01 or 0x02, and secondaryMode 1 or 2 sets 0x04 or 0x08; other
     * values add nothing, so modes 2 and 1 give 0x06.
     */
    public int getFlagBits()
    {
        int flags = 0;
        if(primaryMode == 1)
            flags |= 0x01;
        else if(primaryMode == 2)
            flags |= 0x02;
        if(secondaryMode == 1)
            flags |= 0x04;
        else if(secondaryMode == 2)
            flags |= 0x08;
        return flags;
    }
};
