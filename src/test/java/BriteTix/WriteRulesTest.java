package BriteTix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.jupiter.api.Test;

/** The rules under the writes: requests of up to 100 functions, control ids back to keys, keys and values of UPDATE/DELETE. */
class WriteRulesTest {
    private static ConnectionSettings settings(String allOrNone) {
        ConnectionSettings settings = new ConnectionSettings(Map.of("AllOrNone", allOrNone, "SenderID", "s", "SenderPassword", "sp", "CompanyID", "c", "User", "u", "Password", "p"));
        ColumnDef key = new ColumnDef("RECORDNO", Types.INTEGER, 0);
        key.setKey(true);
        key.setAttribute("other:isDeleteKey", "true");
        key.setAttribute("other:internalname", "RECORDNO");
        ColumnDef name = new ColumnDef("NAME", Types.VARCHAR, 100);
        name.setAttribute("other:internalname", "NAME");
        FieldMap columns = new FieldMap();
        columns.add(key, name);
        settings.putColumns("CUSTOMER", columns);
        return settings;
    }

    private static IntacctRequestBuilder builder(ConnectionSettings settings, String sql) throws Exception {
        ParsedQuery query = SqlParser.parse(sql);
        String table = query.getSource().getTableName();
        Connection context = new Connection(settings, query);
        context.getParams().set("tablename", table);
        context.getParams().set("table", table);
        IntacctRequestBuilder builder = new IntacctRequestBuilder();
        builder.initialize(context);
        builder.loadKeyColumns(settings.getColumns(table));
        return builder;
    }

    private static int count(String text, String part) {
        return text.split(Pattern.quote(part), -1).length - 1;
    }

    @Test
    void bulkDeletesGoOutAtMost100ARequestAndTheirControlIdsGiveTheKeysBack() throws Exception {
        ConnectionSettings settings = settings("true");
        IntacctRequestBuilder builder = builder(settings, "DELETE FROM CUSTOMER WHERE RECORDNO = 1");
        List<String[]> rows = new ArrayList<>();
        for (int i = 1; i <= 150; i++) {
            rows.add(new String[] {String.valueOf(i)});
        }
        settings.getTempStore().put("CUSTOMER#TEMP", new String[] {"RECORDNO"}, rows);
        Vector<String> requests = builder.buildRequests("CUSTOMER#TEMP");
        assertEquals(2, requests.size());
        assertEquals(100, count(requests.get(0), "<delete>"));
        assertEquals(50, count(requests.get(1), "<delete>"));
        assertTrue(requests.get(0).contains("<operation transaction=\"true\">"));
        Matcher controlId = Pattern.compile("controlid=\"([^\"]+)\">\\s*<delete><object>CUSTOMER</object><keys>101</keys>").matcher(requests.get(1));
        assertTrue(controlId.find());
        Row result = new Row();
        result.set("controlid", controlId.group(1));
        assertEquals("101", WriteStep.toResultRow(builder, result).get("RECORDNO"));

        ConnectionSettings plainSettings = settings("false");
        plainSettings.getTempStore().put("CUSTOMER#TEMP", new String[] {"RECORDNO"}, rows.subList(0, 3));
        Vector<String> plain = builder(plainSettings, "DELETE FROM CUSTOMER WHERE RECORDNO = 1").buildRequests("CUSTOMER#TEMP");
        assertEquals(1, plain.size());
        assertFalse(plain.get(0).contains("transaction="));
    }

    @Test
    void updateAndDeleteKeysComeFromAKeyWhereAndTheValuesFollowTheKey() throws Exception {
        ConnectionSettings settings = settings("false");
        FieldMap columns = settings.getColumns("CUSTOMER");
        assertEquals(List.of("12"), WriteStep.keys(settings, SqlParser.parse("UPDATE CUSTOMER SET NAME = 'x' WHERE RECORDNO = 12"), columns, "RECORDNO"));
        assertEquals(List.of("13"), WriteStep.keys(settings, SqlParser.parse("DELETE FROM CUSTOMER WHERE RECORDNO = 13"), columns, "RECORDNO"));

        IntacctRequestBuilder builder = builder(settings, "UPDATE CUSTOMER SET NAME = 'x' WHERE RECORDNO = 12");
        List<String[]> rows = new ArrayList<>();
        rows.add(new String[] {"12", "A & B"});
        settings.getTempStore().put("CUSTOMER#TEMP", new String[] {"RECORDNO", "NAME"}, rows);
        String request = builder.buildRequests("CUSTOMER#TEMP").get(0);
        assertTrue(request.contains("<update><CUSTOMER><RECORDNO>12</RECORDNO><NAME>A &amp; B</NAME></CUSTOMER></update>"), request);
    }

    @Test
    void invoiceCustomFieldValuesGoAsWrittenAndEscaped() throws Exception {
        ConnectionSettings settings = new ConnectionSettings(Map.of("UseLegacy", "true", "SenderID", "s", "SenderPassword", "sp", "CompanyID", "c", "User", "u", "Password", "p"));
        settings.putColumns("ARINVOICE", new FieldMap());
        IntacctRequestBuilder builder = builder(settings, "INSERT INTO ARINVOICE (CUSTOMERID, COLOR) VALUES ('C1', 'Blue & Green')");
        String request = builder.buildRequestEnvelope("INSERT", "ARINVOICE", "", -1, "", "", "");
        assertTrue(request.contains("<customfieldname>color</customfieldname><customfieldvalue>Blue &amp; Green</customfieldvalue>"), request);
    }
}
