/*
 * Performs one update request. It reads the table name, id, primary key, relationship column and
 * relationship value from connection parameters, fills an XML update block with them, inserts that
 * block into the caller's xml template and posts the result. The sender is closed and cleanup runs
 * whether or not the post succeeds, and success is reported on the connection only after the post
 * returns.
 */
package BriteTix;

public class TemplateExecutor extends BaseTemplateExecutor implements Executable {

    @Override
    public String getTemplateName() {
        return "";
    }

    @Override
    public void execute(Connection c) throws DataException {
        // The connection is stored first because every parameter below is read from it; completed
        // is reset before initialize and bindTo run.
        this.connection = c;
        completed = false;
        initialize();
        bindTo(this);

        // Any missing parameter becomes an empty string.
        String object = StringUtil.valueOrDefault(connection.getParameter("TableName"), "");
        String id = StringUtil.valueOrDefault(connection.getParameter("Id"), "");

        String relationshipColumn = StringUtil.valueOrDefault(connection.getParameter("RelationshipColumn"), "");
        String relationshipValue = StringUtil.valueOrDefault(connection.getParameter("RelationshipValue"), "");

        String primaryKey = StringUtil.valueOrDefault(connection.getParameter("PrimaryKey"), "");
        String originalXml = StringUtil.valueOrDefault(connection.getParameter("xml"), "");

        String updateRequest = "        <update>\n"
                + "            <{0}>\n"
                + "              <{1}>{2}</{1}>\n"
                + "              <{3}>{4}</{3}>\n"
                + "            </{0}>\n" + "          </update>\n";

        // Example: CUSTOMER, CUSTOMERID, C1, PARENT and P&Co fill the block as
        // <CUSTOMER><CUSTOMERID>C1</CUSTOMERID><PARENT>P&amp;Co</PARENT></CUSTOMER>.
        String[] inputs = new String[]{object, primaryKey, escapeXml(id), relationshipColumn, escapeXml(relationshipValue)};
        updateRequest = StringUtil.format(updateRequest, inputs);
        // The xml parameter is itself a template whose {0} receives the update block.
        String xml = StringUtil.format(originalXml, new String[]{updateRequest});

        try {
            requestSender.setBody(xml);
            requestSender.send("post");
        } finally {
            requestSender.close();
            cleanup();
        }

        // Reached only when send did not throw.
        setSuccess(true);
        connection.putValue("Success", "Success");
        connection.complete();
    }

    private static String escapeXml(String text) {
        // Replaces the five XML special characters with entity references.
        StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            switch (ch) {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&apos;"); break;
                default: out.append(ch);
            }
        }
        return out.toString();
    }

}
