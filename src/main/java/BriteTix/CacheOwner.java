package BriteTix;

/**
 * What holds a FieldValueCache.
 */
interface CacheOwner {
}
