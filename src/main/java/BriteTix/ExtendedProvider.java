/*
 * Marker interface adding no members to ProviderBase.
 */
package BriteTix;

public interface ExtendedProvider extends ProviderBase {
}
