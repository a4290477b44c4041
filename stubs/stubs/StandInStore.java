// Stand-in for the Intacct service, used by the tests and by manual runs; not part of the driver.
package stubs;

import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

/**
 * The stand-in's in-memory data: the logins it accepts and, per object, its field definitions and
 * records, seeded from seed.xml (see load()).
 * Records map upper-case field names to text values; a missing value is null.
 */
public class StandInStore {
    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("MM/dd/yyyy");
    static final DateTimeFormatter TIMESTAMP = DateTimeFormatter.ofPattern("MM/dd/yyyy HH:mm:ss");

    /** One accepted login: company, user, password, sender id and sender password, session id. */
    static final class Login {
        String company, user, password, sender, senderPassword, session;
    }

    /** One field of an object, as inspect describes it. */
    static final class FieldDef {
        String name, type, label;
        boolean required, readOnly, key;
        int maxLength;

        /**
         * The comparable form of a text value by the field's type; ignoreCase folds text. Throws
         * IllegalArgumentException for a value the type cannot hold.
         */
        Comparable<?> value(String raw, boolean ignoreCase) {
            String v = raw.trim();
            switch (type) {
                case "INTEGER":
                case "DECIMAL":
                case "CURRENCY":
                    return new BigDecimal(v);
                case "BOOLEAN":
                    if (v.equalsIgnoreCase("true") || v.equalsIgnoreCase("T") || v.equals("1"))
                        return Boolean.TRUE;
                    if (v.equalsIgnoreCase("false") || v.equalsIgnoreCase("F") || v.equals("0"))
                        return Boolean.FALSE;
                    throw new IllegalArgumentException(v);
                case "DATE":
                case "TIMESTAMP":
                    return parseTime(v);
                default:
                    return ignoreCase ? raw.toLowerCase(Locale.ROOT) : raw;
            }
        }

        /** Checks a value written by create/update; a wrong one is the gateway's error. */
        void check(String raw) throws GatewayError {
            try {
                value(raw, false);
            } catch (RuntimeException e) {
                throw GatewayError.of("BL01001973", "Invalid value '" + raw + "' for field " + name + " of type " + type);
            }
            if (maxLength > 0 && raw.length() > maxLength)
                throw GatewayError.of("BL01001973", "Value for field " + name + " is longer than " + maxLength + " characters");
        }
    }

    /** One object (table): its fields in order, its name key field and its records. */
    static final class ObjectDef {
        String name, label, idField;
        final Map<String, FieldDef> fields = new LinkedHashMap<>();
        List<Map<String, String>> records = new ArrayList<>();

        FieldDef field(String fieldName) throws GatewayError {
            FieldDef f = fields.get(fieldName.trim().toUpperCase(Locale.ROOT));
            if (f == null)
                throw GatewayError.of("PL04000055", "Unknown field '" + fieldName.trim() + "' in object " + name);
            return f;
        }

        Map<String, String> byKey(String field, String value) {
            for (Map<String, String> r : records)
                if (value.equals(r.get(field)))
                    return r;
            return null;
        }

        int nextRecordNo() {
            int max = 0;
            for (Map<String, String> r : records)
                max = Math.max(max, Integer.parseInt(r.getOrDefault("RECORDNO", "0")));
            return max + 1;
        }
    }

    final List<Login> logins = new ArrayList<>();
    final Map<String, ObjectDef> objects = new LinkedHashMap<>();

    /**
     * Loads the seed from the class path, else from stubs/stubs/seed.xml under the working folder
     * or under the project that holds the compiled classes (target/test-classes).
     */
    static StandInStore load() throws Exception {
        try (InputStream in = StandInStore.class.getResourceAsStream("seed.xml")) {
            if (in != null)
                return load(in);
        }
        Path seed = Path.of("stubs", "stubs", "seed.xml");
        if (!Files.exists(seed))
            seed = Path.of(StandInStore.class.getProtectionDomain().getCodeSource().getLocation().toURI()).resolve("../../" + seed).normalize();
        try (InputStream in = Files.newInputStream(seed)) {
            return load(in);
        }
    }

    static StandInStore load(InputStream in) throws Exception {
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
        StandInStore store = new StandInStore();
        for (Element e : IntacctStandIn.children(root, "login")) {
            Login l = new Login();
            l.company = e.getAttribute("companyid");
            l.user = e.getAttribute("userid");
            l.password = e.getAttribute("password");
            l.sender = e.getAttribute("senderid");
            l.senderPassword = e.getAttribute("senderpassword");
            l.session = e.getAttribute("sessionid");
            store.logins.add(l);
        }
        for (Element e : IntacctStandIn.children(root, "object")) {
            ObjectDef o = new ObjectDef();
            o.name = e.getAttribute("name").toUpperCase(Locale.ROOT);
            o.label = e.getAttribute("label");
            o.idField = e.getAttribute("idfield").toUpperCase(Locale.ROOT);
            for (Element fe : IntacctStandIn.children(e, "field")) {
                FieldDef f = new FieldDef();
                f.name = fe.getAttribute("name").toUpperCase(Locale.ROOT);
                f.type = fe.getAttribute("type").isEmpty() ? "TEXT" : fe.getAttribute("type");
                f.label = fe.getAttribute("label").isEmpty() ? f.name : fe.getAttribute("label");
                f.required = "true".equals(fe.getAttribute("required"));
                f.readOnly = "true".equals(fe.getAttribute("readonly"));
                f.key = "true".equals(fe.getAttribute("key"));
                f.maxLength = fe.getAttribute("maxlength").isEmpty() ? 0 : Integer.parseInt(fe.getAttribute("maxlength"));
                o.fields.put(f.name, f);
            }
            for (Element re : IntacctStandIn.children(e, "record")) {
                Map<String, String> r = new LinkedHashMap<>();
                NamedNodeMap attrs = re.getAttributes();
                for (int i = 0; i < attrs.getLength(); i++) {
                    FieldDef f = o.field(attrs.item(i).getNodeName());
                    f.check(attrs.item(i).getNodeValue());
                    r.put(f.name, attrs.item(i).getNodeValue());
                }
                o.records.add(r);
            }
            store.objects.put(o.name, o);
        }
        return store;
    }

    ObjectDef object(String name) throws GatewayError {
        ObjectDef o = name == null ? null : objects.get(name.trim().toUpperCase(Locale.ROOT));
        if (o == null)
            throw GatewayError.of("BL01001973", "Object definition " + name + " not found");
        return o;
    }

    /** Keeps a delete in AUDITHISTORY, as the service does (GETDELETED reads it): the object, the key, when and by whom. */
    void audit(ObjectDef o, String key, String user) {
        ObjectDef audit = objects.get("AUDITHISTORY");
        Map<String, String> r = new LinkedHashMap<>();
        r.put("RECORDNO", String.valueOf(audit.nextRecordNo()));
        r.put("OBJECTTYPE", o.name);
        r.put("OBJECTKEY", key);
        r.put("ACCESSMODE", "Delete");
        r.put("ACCESSTIME", LocalDateTime.now().format(TIMESTAMP));
        r.put("USERID", user);
        audit.records.add(r);
    }

    /** A copy of every object's records, so a failed transaction can put them back. */
    Map<String, List<Map<String, String>>> snapshot() {
        Map<String, List<Map<String, String>>> copy = new LinkedHashMap<>();
        for (ObjectDef o : objects.values()) {
            List<Map<String, String>> rows = new ArrayList<>();
            for (Map<String, String> r : o.records)
                rows.add(new LinkedHashMap<>(r));
            copy.put(o.name, rows);
        }
        return copy;
    }

    void restore(Map<String, List<Map<String, String>>> snapshot) {
        for (ObjectDef o : objects.values())
            o.records = snapshot.get(o.name);
    }

    /** Reads MM/dd/yyyy[ HH:mm:ss] (the gateway's forms) or ISO yyyy-MM-dd[ HH:mm:ss]. */
    static LocalDateTime parseTime(String v) {
        String s = v.replace('T', ' ');
        try {
            if (s.length() > 10)
                return LocalDateTime.parse(s.substring(0, 19), s.indexOf('/') > 0 ? TIMESTAMP : DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
            return LocalDate.parse(s, s.indexOf('/') > 0 ? DATE : DateTimeFormatter.ISO_LOCAL_DATE).atStartOfDay();
        } catch (DateTimeParseException | StringIndexOutOfBoundsException e) {
            throw new IllegalArgumentException(v);
        }
    }
}
