package BriteTix;

/**
 * Read query that, when requested, reads VENDORBANKFILEDETAILS along with
 * the selected fields and passes them on as an item list.
 */
public class VendorBankDetailsQuery extends ReadQueryBuilder {

    /**
     * Whether the current query reads the bank file details.
     */
    private boolean bankFileRequested = false;

    /**
     * Returns a read that includes VENDORBANKFILEDETAILS when requested;
     * otherwise delegates to the standard builder.
     *
     * @param parser response element source
     * @param aggregateName aggregate object name
     * @param operation operation type
     * @param outerXml enclosing XML
     * @param isAggregation true for aggregate operations
     * @return XML query string
     */
    @Override
    public String buildReadQuery(XmlResponse parser, String aggregateName, int operation, String outerXml, boolean isAggregation) throws QueryException {
        // Kept in a field because exportVendorBankDetails later relies on it to know whether this
        // read included the bank details.
        bankFileRequested = shouldIntercept(isAggregation);
        if (bankFileRequested) {
            return buildVendorBankQuery(parser);
        }
        return super.buildReadQuery(parser, aggregateName, operation, outerXml, isAggregation);
    }

    /**
     * Builds a read block whose keys are the record numbers the WHERE clause names and whose
     * fields include VENDORBANKFILEDETAILS.
     *
     * @param parser response element source
     * @return XML query with the read block
     */
    private String buildVendorBankQuery(XmlResponse parser) throws QueryException {

        // Reset first so the tracked field names come only from this query's selection.
        fieldTracker.reset();
        String keyList = getFieldList();
        // The keys are the record numbers, while the fields list puts VENDORBANKFILEDETAILS ahead
        // of the tracked names.
        String fieldList = "VENDORBANKFILEDETAILS," + fieldTracker.getFieldList();

        // Register VENDORBANKFILEDETAILS as a requested field
        fieldTracker.getFieldMap().put("VENDORBANKFILEDETAILS", "VENDORBANKFILEDETAILS");

        // {0} is the normalized object name, {1} the key list and {2} the field list.
        String bankReadBlock = StringUtil.format("        <read>\r\n            <object>{0}</object>\r\n            <keys>{1}</keys>\r\n            <fields>{2}</fields>\r\n        </read>\r\n",
                new String[]{StringUtil.normalize(getObjectName()),
                keyList,
                fieldList
                });

        return buildRequest(parser, bankReadBlock);
    }

    /**
     * Additionally stores the VENDORBANKFILEDETAILS of the response as a
     * VENDORBANKFILEDETAIL_ItemList entry.
     *
     * @param parser response element source with loaded data
     */
    @Override
    public void exportVendorBankDetails(XmlResponse parser) throws QueryException {

        // Only a read built by buildVendorBankQuery whose response carries the element adds the
        // item list; otherwise only the standard export runs.
        if (bankFileRequested && parser.getElement(StringUtil.normalize("VENDORBANKFILEDETAILS")) != null) {
            String bankDetailAggregate =
                    "<VENDORBANKFILEDETAIL_ItemList>\r\n"
                    + parser.getElement(StringUtil.normalize("VENDORBANKFILEDETAILS"))
                    + "\r\n</" + "VENDORBANKFILEDETAIL" + "_ItemList>";
            sharedData.set(IntacctRequestBuilder.itemAggregateName, bankDetailAggregate);
        }

        // Now do the standard export
        super.exportVendorBankDetails(parser);
    }

    /**
     * Returns true when this is a non-aggregate select query on a table,
     * the bank details are requested or all columns are selected, and
     * the field list is not empty.
     *
     * @return whether the bank details read should be built
     */
    private boolean shouldIntercept(boolean isAggregation) throws QueryException {

        // Skip aggregate queries
        if (isAggregation) {
            return false;
        }

        // No table
        if (statement.getQuery().getTableName() == null) {
            return false;
        }

        // Only select queries
        if (!(statement.getQuery() instanceof SelectQuery)) {
            return false;
        }

        // Check if the bank details are requested
        Object requested = fieldTracker.getFieldMap().get(IntacctRequestBuilder.itemAggregateName);
        // Selecting all columns counts as requesting the bank details.
        boolean hasVendor = requested != null
                || ((SelectQuery) statement.getQuery()).isSelectAll();

        // Intercept when requested AND field list is non empty
        return hasVendor && !StringUtil.isNullOrEmpty(getFieldList());
    }

    /**
     * Returns the comma-separated record numbers the WHERE clause compares
     * RECORDNO with, falling back to those of a RECORDNO IN list.
     *
     * @return record number list with trailing comma stripped
     */
    private String getFieldList() throws QueryException {

        // Get the record numbers of RECORDNO = comparisons
        StringBuilder fieldsList = new StringBuilder();
        fieldTracker.appendRecordNoFilter(statement.getQuery().getWhere(), fieldsList);

        // RECORDNO IN lists are read only when there are none; an empty result makes
        // shouldIntercept return false.
        if (StringUtil.isNullOrEmpty(fieldsList.toString())) {
            fieldTracker.appendRecordNoValues(statement.getQuery().getWhere(), fieldsList);
        }

        // Remove trailing comma from field list
        return StringUtil.trimEnd(fieldsList.toString(), ',');
    }
}
