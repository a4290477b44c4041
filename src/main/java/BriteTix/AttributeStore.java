package BriteTix;

import java.util.Hashtable;

/** The attributes a connection keeps for its metadata loaders (the metadata cache, interning metrics), by name. */
public class AttributeStore extends Hashtable<String, Object> {
}
