package BriteTix;

/**
 * Abstraction for a structured document output target.
 */
public interface DocumentWriter {

    /** registers a listener */

    public void setListener(WriterListener listener);

    /**
     * starts to write the document
     *
     * @throws Exception thrown on any error.
     */
    public void open() throws Exception;

    /**
     * finishes to write the document
     */
    public void close();

    /**
     * adds a field with given name and value and namespace
     * @param name field name to add
     * @param value field value to add
     * @param namespace namespace to add
     * @throws Exception thrown on any error.
     */
    public void addField(String name, String value, String namespace)
            throws Exception;

    /**
     * adds an attribute with given name and value
     * @param name attribute name to add
     * @param value attribute value to add
     * @throws Exception thrown on any error.
     */
    public void addAttribute(String name, String value)
            throws Exception;

    /**
     * sets a property for this document
     * @param propName name of this property
     * @param propVal value of this property for the given name
     * @throws Exception thrown on any error.
     */
    public void setProperty(String propName, Object propVal)
            throws Exception;

    /**
     * adds a number based field
     * @param name name of this field
     * @param value value of this field
     * @param precision precision of the number type
     * @throws Exception thrown on any error.
     */
    public void addNumberField(String name, String value, int precision)
            throws Exception;

    /**
     * adds a child field object
     * @param prop name of this child
     * @param child child object
     */
    public void addChild(String prop, QueryExecutor child);

    /**
     * add a data to a row
     * @param rowno row number
     * @param objectName name of the object where this data is added
     * @param name name of row
     * @param value value of row
     */
    public void addRow(int rowno, String objectName, String name, String value);

    /**
     * start to add an element to this document.
     *
     * @param objectType type of object to add
     * @throws Exception thrown on any error.
     */
    public void beginElement(int objectType)
            throws Exception;

    /**
     * end element
     * @param objectType type of object to end
     * @throws Exception thrown on any error.
     */
    public void endElement(int objectType)
            throws Exception;

    /**
     * start a block with block id
     * @param blockId id for this block
     * @throws Exception thrown on any error.
     */
    public void startBlock(int blockId)
            throws Exception;

    /**
     * end a block with block id
     * @param blockId id for this block
     * @throws Exception thrown on any error.
     */
    public void endBlock(int blockId)
            throws Exception;

    /**
     * sets a flag
     * @param hasFormatted flag value
     * @throws Exception thrown on any error.
     */
    public void setFlag(boolean hasFormatted)
            throws Exception;

    /**
     * writes the data to the specified output
     * @param out output to write to
     * @throws Exception thrown on any error.
     */
    public void write(WireOutput out)
            throws Exception;

    /**
     * writes a comment
     * @param comment comment to write
     * @param lang language of the comment
     * @throws Exception thrown on any error.
     */
    public void addComment(String comment, String lang)
            throws Exception;

    /**
     * gets the output
     * @return output
     */
    public OutputTarget getOutput();

    /**
     * flushes output
     */
    public void flush();
}
