package BriteTix;

/** Where the engine looks up a statement's parameters and resolves a node's path. */
public interface ParameterSource {
    String getParameter(String name);

    ResolvedPath resolve(ParentNode node);
}
