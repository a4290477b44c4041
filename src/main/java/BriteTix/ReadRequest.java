package BriteTix;

/** What a read of a row source asks for. */
public interface ReadRequest {
}
