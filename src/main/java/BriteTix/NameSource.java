/*
 * Contract for sources that list names and resolve a given name to another string, where resolving
 * may throw.
 */
package BriteTix;

import java.util.List;

public interface NameSource {

	List<String> listNames();

	String resolveName(String name) throws Exception;

}
