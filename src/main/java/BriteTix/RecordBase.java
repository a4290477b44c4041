package BriteTix;

/**
 * Base of the record holders (TemplateRecord).
 */
abstract class RecordBase {
}
