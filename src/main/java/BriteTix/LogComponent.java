package BriteTix;

/** Part of the engine context a RequestContext gives (see RequestContext). */
public interface LogComponent {
}
