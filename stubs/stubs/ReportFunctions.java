// Stand-in for the Intacct service, used by the tests and by manual runs; not part of the driver.
package stubs;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import org.w3c.dom.Element;

/**
 * The report functions of the stand-in, summed from the GL entries of the store (GLENTRY: ENTRY_DATE, ACCOUNTNO,
 * DEPARTMENTID, LOCATIONID, TR_TYPE 1 debit / -1 credit, AMOUNT, ADJ): get_trialbalance, the account balances by
 * dimensions (bare, or as a readReport whose rows readMore with its reportId gives), and getDimensions.
 */
class ReportFunctions {
    private final GatewayFunctions functions;
    private final GatewayFunctions.Function plainReadMore;
    /** The rows of each report run by readReport, by report id. */
    private final Map<String, List<Map<String, String>>> reports = new LinkedHashMap<>();

    ReportFunctions(GatewayFunctions functions) {
        this.functions = functions;
        this.plainReadMore = functions.get("readMore");
    }

    /** get_trialbalance: per account (and department / location when asked) the balance at the start and the period's sums. */
    GatewayFunctions.Data trialBalance(Element fn, String session) throws GatewayError {
        LocalDate[] period = period(fn, "startdate", "enddate", "reportingperiodname");
        boolean zero = "true".equalsIgnoreCase(IntacctStandIn.text(fn, "showzerobalances").trim());
        List<String> by = new ArrayList<>();
        if ("true".equalsIgnoreCase(IntacctStandIn.text(fn, "showdeptdetail").trim()))
            by.add("DEPARTMENTID");
        if ("true".equalsIgnoreCase(IntacctStandIn.text(fn, "showlocdetail").trim()))
            by.add("LOCATIONID");
        String book = IntacctStandIn.text(fn, "reportingbook").trim();
        GatewayFunctions.Data d = balances(period, by, zero, true, "trialbalance");
        for (Map<String, String> row : d.rows) {
            row.put("reportingbook", book.isEmpty() ? "ACCRUAL" : book);
            row.put("currency", "USD");
        }
        d.fields.add("reportingbook");
        d.fields.add("currency");
        return d;
    }

    /** get_accountbalancesbydimensions: per account, department and location, the balances of the period. */
    GatewayFunctions.Data accountBalances(Element fn, String session) throws GatewayError {
        return balances(period(fn, "StartDate", "EndDate", "ReportingPeriodName"), List.of("DEPARTMENTID", "LOCATIONID"), false, false, "accountbalance");
    }

    /** readReport of the account balances report: runs it and answers its report id; readMore with the id gives the rows. */
    GatewayFunctions.Data readReport(Element fn, String session) throws GatewayError {
        String report = IntacctStandIn.text(fn, "report").trim();
        Element arguments = IntacctStandIn.child(IntacctStandIn.child(fn, "arguments"), report);
        if (!report.equalsIgnoreCase("get_accountbalancesbydimensions") || arguments == null)
            throw GatewayError.of("BL01001973", "Unknown report '" + report + "' or its arguments are missing");
        String id = UUID.randomUUID().toString().replace("-", "");
        reports.put(id, accountBalances(arguments, session).rows);
        GatewayFunctions.Data d = new GatewayFunctions.Data();
        d.rowTag = "report";
        d.fields = List.of("REPORTID", "STATUS");
        d.rows.add(Map.of("REPORTID", id, "STATUS", "DONE"));
        d.attrs.put("listtype", "report");
        d.attrs.put("count", "1");
        return d;
    }

    /** readMore of a report id gives the report's rows; any other readMore goes on as before. */
    GatewayFunctions.Data readMore(Element fn, String session) throws GatewayError {
        String id = IntacctStandIn.text(fn, "reportId").trim();
        if (id.isEmpty())
            return plainReadMore.run(fn, session);
        List<Map<String, String>> rows = reports.remove(id);
        if (rows == null)
            throw GatewayError.of("BL01001973", "Unknown or expired reportId '" + id + "'");
        GatewayFunctions.Data d = new GatewayFunctions.Data();
        d.rowTag = "trialbalance";
        d.fields = List.of("glaccountno", "departmentid", "locationid", "startbalance", "debits", "credits", "endbalance");
        d.rows.addAll(rows);
        d.attrs.put("listtype", "trialbalance");
        d.attrs.put("count", String.valueOf(rows.size()));
        d.attrs.put("numremaining", "0");
        return d;
    }

    /** getDimensions: the dimension objects of the store. */
    GatewayFunctions.Data dimensions(Element fn, String session) throws GatewayError {
        StringBuilder x = new StringBuilder("<dimensions>");
        for (Map<String, String> r : functions.store.object("DIMENSIONS").records)
            x.append("<dimension><objectName>").append(IntacctStandIn.escape(r.get("OBJECTNAME")))
                .append("</objectName><userDefinedDimension>").append(r.get("USERDEFINEDDIMENSION"))
                .append("</userDefinedDimension></dimension>");
        GatewayFunctions.Data d = new GatewayFunctions.Data();
        d.xml = x.append("</dimensions>").toString();
        return d;
    }

    /** getDimensionRestrictedData: the values of other dimensions a dimension value is restricted to. */
    GatewayFunctions.Data restrictedData(Element fn, String session) throws GatewayError {
        Element value = IntacctStandIn.child(fn, "DimensionValue");
        String dimension = IntacctStandIn.text(value, "dimension").trim(), key = IntacctStandIn.text(value, "value").trim();
        if (dimension.isEmpty() || key.isEmpty())
            throw GatewayError.of("BL01001973", "A dimension and a value are required");
        GatewayFunctions.Data d = new GatewayFunctions.Data();
        d.rowTag = "dimensionrestricteddata";
        d.fields = List.of("RELATEDDIMENSION", "RELATEDVALUE");
        for (Map<String, String> r : functions.store.object("DIMENSIONRESTRICTION").records)
            if (dimension.equalsIgnoreCase(r.get("DIMENSION")) && key.equals(r.get("VALUE")))
                d.rows.add(r);
        d.attrs.put("listtype", "dimensionrestricteddata");
        d.attrs.put("count", String.valueOf(d.rows.size()));
        return d;
    }

    /** The first and last day asked for: start and end date elements ({year, month, day}), else a reporting period's. */
    private LocalDate[] period(Element fn, String start, String end, String periodName) throws GatewayError {
        Element s = IntacctStandIn.child(fn, start), e = IntacctStandIn.child(fn, end);
        if (s != null && e != null)
            return new LocalDate[] { date(s), date(e) };
        String name = IntacctStandIn.text(fn, periodName).trim();
        Map<String, String> p = name.isEmpty() ? null : functions.store.object("REPORTINGPERIOD").byKey("NAME", name);
        if (p == null)
            throw GatewayError.of("BL01001973", name.isEmpty() ? "A start and end date or a reporting period name is required"
                : "Unknown reporting period '" + name + "'");
        return new LocalDate[] { StandInStore.parseTime(p.get("START_DATE")).toLocalDate(), StandInStore.parseTime(p.get("END_DATE")).toLocalDate() };
    }

    private static LocalDate date(Element e) throws GatewayError {
        try {
            return LocalDate.of(Integer.parseInt(IntacctStandIn.text(e, "year").trim()), Integer.parseInt(IntacctStandIn.text(e, "month").trim()),
                Integer.parseInt(IntacctStandIn.text(e, "day").trim()));
        } catch (RuntimeException ex) {
            throw GatewayError.of("BL01001973", "Invalid date in <" + e.getTagName() + ">");
        }
    }

    /**
     * Sums the GL entries per account and the dimension fields named: the balance before the period, the debits and
     * credits in it (adjusting entries apart when adjusting is set) and the balance at its end. Rows that are zero
     * throughout are left out unless zero is set.
     */
    private GatewayFunctions.Data balances(LocalDate[] period, List<String> by, boolean zero, boolean adjusting, String rowTag) throws GatewayError {
        Map<String, Map<String, String>> groups = new LinkedHashMap<>();
        Map<String, BigDecimal[]> sums = new LinkedHashMap<>();
        for (Map<String, String> account : functions.store.object("GLACCOUNT").records) {
            if (by.isEmpty()) {
                String key = account.get("ACCOUNTNO");
                groups.put(key, group(account, null, by));
                sums.put(key, new BigDecimal[] { BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO });
            }
        }
        for (Map<String, String> entry : functions.store.object("GLENTRY").records) {
            StringBuilder key = new StringBuilder(entry.get("ACCOUNTNO"));
            for (String field : by)
                key.append('|').append(entry.getOrDefault(field, ""));
            Map<String, String> account = functions.store.object("GLACCOUNT").byKey("ACCOUNTNO", entry.get("ACCOUNTNO"));
            if (account == null)
                continue;
            groups.computeIfAbsent(key.toString(), k -> group(account, entry, by));
            BigDecimal[] s = sums.computeIfAbsent(key.toString(), k -> new BigDecimal[] { BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO });
            LocalDate when = StandInStore.parseTime(entry.get("ENTRY_DATE")).toLocalDate();
            BigDecimal amount = new BigDecimal(entry.get("AMOUNT"));
            boolean debit = "1".equals(entry.get("TR_TYPE"));
            if (when.isBefore(period[0]))
                s[0] = s[0].add(debit ? amount : amount.negate());
            else if (!when.isAfter(period[1]))
                s[(adjusting && "true".equals(entry.get("ADJ")) ? 3 : 1) + (debit ? 0 : 1)] = s[(adjusting && "true".equals(entry.get("ADJ")) ? 3 : 1) + (debit ? 0 : 1)].add(amount);
        }
        GatewayFunctions.Data d = new GatewayFunctions.Data();
        d.rowTag = rowTag;
        d.fields = new ArrayList<>(List.of("glaccountno", "accounttitle"));
        for (String field : by)
            d.fields.add(field.toLowerCase());
        d.fields.addAll(adjusting ? List.of("startbalance", "debits", "credits", "adjdebits", "adjcredits", "endbalance")
            : List.of("startbalance", "debits", "credits", "endbalance"));
        for (Map.Entry<String, Map<String, String>> g : groups.entrySet()) {
            BigDecimal[] s = sums.get(g.getKey());
            BigDecimal endBalance = s[0].add(s[1]).subtract(s[2]).add(s[3]).subtract(s[4]);
            if (!zero && s[0].signum() == 0 && s[1].signum() == 0 && s[2].signum() == 0 && s[3].signum() == 0 && s[4].signum() == 0)
                continue;
            Map<String, String> row = g.getValue();
            row.put("startbalance", s[0].setScale(2).toPlainString());
            row.put("debits", s[1].setScale(2).toPlainString());
            row.put("credits", s[2].setScale(2).toPlainString());
            row.put("adjdebits", s[3].setScale(2).toPlainString());
            row.put("adjcredits", s[4].setScale(2).toPlainString());
            row.put("endbalance", endBalance.setScale(2).toPlainString());
            d.rows.add(row);
        }
        d.attrs.put("listtype", rowTag);
        d.attrs.put("count", String.valueOf(d.rows.size()));
        return d;
    }

    private static Map<String, String> group(Map<String, String> account, Map<String, String> entry, List<String> by) {
        Map<String, String> row = new LinkedHashMap<>();
        row.put("glaccountno", account.get("ACCOUNTNO"));
        row.put("accounttitle", account.get("TITLE"));
        for (String field : by)
            row.put(field.toLowerCase(), entry.get(field));
        return row;
    }
}
