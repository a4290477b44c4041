package BriteTix;

/**
 * Base of the JOSE objects (headers, signed and encrypted objects).
 */
abstract class JoseObjectBase extends ComponentBase
{
}
