package BriteTix;

import java.util.Map;

/** What a container knows of its message: the header properties it was attached to. */
class Context {
    Map<String, String> properties;
}
