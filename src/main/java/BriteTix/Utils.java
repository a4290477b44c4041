package BriteTix;

/** The driver's helpers under the name the request builders call; all of them are StringUtil's. */
public class Utils extends StringUtil {
}
