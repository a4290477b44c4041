package BriteTix;

/** Where a statement writes its result (QueryConfig.getWriter). */
public interface ResultWriter {
}
