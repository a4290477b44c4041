package BriteTix;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

/**
 * A streaming JSON parser (RFC 8259). input parses one complete document and reports it to the
 * listener as it goes; with buildDom set it also keeps the document as a tree of nodes.
 * <p>
 * Settings, through config("Name=Value"):
 * <ul>
 * <li>CacheContent (default true): onValueEnd gets the processed value; when false it gets null
 * and a listener keeps the onText chunks itself.</li>
 * <li>FireEventsOnBrackets (default true): fire the start and end events of objects and
 * arrays.</li>
 * <li>StringProcessingOptions (default 0): for strings and names, bit 1 drops the quotes and bit 2
 * resolves the escapes.</li>
 * </ul>
 * A syntax error stops the parse and goes to the listener's onError, or is thrown as a
 * CodecException when no listener is set.
 */
public class JsonParser
{
    public static final int ERROR_UNEXPECTED_CHARACTER = 1;
    public static final int ERROR_UNEXPECTED_END = 2;
    public static final int ERROR_INVALID_ESCAPE = 3;
    public static final int ERROR_INVALID_NUMBER = 4;
    public static final int ERROR_CONTROL_CHARACTER = 5;
    
    private boolean buildDom;
    private boolean cacheContent = true;
    private boolean fireEventsOnBrackets = true;
    private int stringProcessingOptions;
    private JsonListener listener;
    private Node dom;
    
    private String text;
    private int pos;
    private final ArrayDeque<Node> stack = new ArrayDeque<Node>();
    
    /** A parsed value: an object or array with children, or a scalar. */
    public static final class Node
    {
        public static final int OBJECT = 1;
        public static final int ARRAY = 2;
        public static final int STRING = 3;
        public static final int NUMBER = 4;
        public static final int LITERAL = 5;
        
        private final int type;
        private final String name;
        private final Node parent;
        private final List<Node> children = new ArrayList<Node>();
        private String value;
        private String json;
        private int start;
        private int count;
        
        Node(final int type, final String name, final Node parent) {
            this.type = type;
            this.name = name;
            this.parent = parent;
        }
        
        public int getType() {
            return this.type;
        }
        
        /** The member name, or null for an array element and the root. */
        public String getName() {
            return this.name;
        }
        
        public Node getParent() {
            return this.parent;
        }
        
        public List<Node> getChildren() {
            return this.children;
        }
        
        /** The member of this object with the name, or null. */
        public Node getChild(final String name) {
            for (final Node child : this.children) {
                if (name.equals(child.name)) {
                    return child;
                }
            }
            return null;
        }
        
        /** A string's text with its escapes resolved; a number or literal as written. */
        public String getValue() {
            return this.value;
        }
        
        /** The JSON text of the value as it stands in the input. */
        public String getJson() {
            return this.json;
        }
    }
    
    private static final class ParseFailure extends RuntimeException
    {
        private final int code;
        
        ParseFailure(final int code, final String message) {
            super(message);
            this.code = code;
        }
    }
    
    public void setBuildDom(final boolean buildDom) {
        this.buildDom = buildDom;
    }
    
    public void setListener(final JsonListener listener) {
        this.listener = listener;
    }
    
    /** The root of the last parsed document while buildDom is set, else null. */
    public Node getDom() {
        return this.dom;
    }
    
    public void config(final String setting) {
        final int eq = setting.indexOf('=');
        final String name = (eq < 0 ? setting : setting.substring(0, eq)).trim();
        final String value = eq < 0 ? "" : setting.substring(eq + 1).trim();
        if (name.equalsIgnoreCase("CacheContent")) {
            this.cacheContent = Boolean.parseBoolean(value);
        }
        else if (name.equalsIgnoreCase("FireEventsOnBrackets")) {
            this.fireEventsOnBrackets = Boolean.parseBoolean(value);
        }
        else if (name.equalsIgnoreCase("StringProcessingOptions")) {
            this.stringProcessingOptions = Integer.parseInt(value);
        }
        else {
            throw new CodecException("Unknown JSON parser setting: " + name);
        }
    }
    
    /** Drops the state of the last parse; settings and listener stay. */
    public void reset() {
        this.dom = null;
        this.text = null;
        this.pos = 0;
        this.stack.clear();
    }
    
    public void input(final String json) {
        this.reset();
        this.text = json;
        try {
            this.skipWhitespace();
            this.readValue(null);
            while (!this.stack.isEmpty()) {
                final Node container = this.stack.peek();
                final char closer = container.type == Node.OBJECT ? '}' : ']';
                this.skipWhitespace();
                char c = this.peek();
                if (c == closer) {
                    this.pos++;
                    this.close(container);
                    continue;
                }
                if (container.count > 0) {
                    if (c != ',') {
                        throw this.unexpected();
                    }
                    this.pos++;
                    this.skipWhitespace();
                    c = this.peek();
                }
                String name = null;
                if (container.type == Node.OBJECT) {
                    if (c != '\"') {
                        throw this.unexpected();
                    }
                    final int start = this.pos;
                    name = this.readString();
                    final String raw = this.text.substring(start, this.pos);
                    if (this.listener != null) {
                        this.listener.onName(raw);
                        this.listener.onKey(this.process(raw, name));
                    }
                    this.skipWhitespace();
                    if (this.peek() != ':') {
                        throw this.unexpected();
                    }
                    this.pos++;
                    this.skipWhitespace();
                }
                this.readValue(name);
            }
            this.skipWhitespace();
            if (this.pos < this.text.length()) {
                throw this.unexpected();
            }
        }
        catch (ParseFailure e) {
            this.stack.clear();
            this.dom = null;
            if (this.listener == null) {
                throw new CodecException(e.code, e.getMessage());
            }
            this.listener.onError(e.code, e.getMessage());
        }
    }
    
    // reads the value at pos; an object or array is opened and left on the stack
    private void readValue(final String name) {
        final Node parent = this.stack.peek();
        final int start = this.pos;
        final char c = this.peek();
        if (c == '{' || c == '[') {
            this.pos++;
            final Node node = this.newNode(c == '{' ? Node.OBJECT : Node.ARRAY, name, parent);
            node.start = start;
            this.stack.push(node);
            if (this.fireEventsOnBrackets && this.listener != null) {
                if (c == '{') {
                    this.listener.onStartObject();
                }
                else {
                    this.listener.onStartArray();
                }
            }
            return;
        }
        final int type;
        String value;
        if (c == '\"') {
            type = Node.STRING;
            value = this.readString();
        }
        else if (c == '-' || (c >= '0' && c <= '9')) {
            type = Node.NUMBER;
            this.readNumber();
            value = this.text.substring(start, this.pos);
        }
        else if (this.readLiteral("true") || this.readLiteral("false") || this.readLiteral("null")) {
            type = Node.LITERAL;
            value = this.text.substring(start, this.pos);
        }
        else {
            throw this.unexpected();
        }
        final String raw = this.text.substring(start, this.pos);
        final Node node = this.newNode(type, name, parent);
        node.value = value;
        node.json = raw;
        if (this.listener != null) {
            if (type == Node.STRING) {
                value = this.process(raw, value);
            }
            this.listener.onValue(raw);
            this.listener.onText(value);
            this.listener.onValueEnd(this.cacheContent ? value : null);
        }
    }
    
    private Node newNode(final int type, final String name, final Node parent) {
        final Node node = new Node(type, name, parent);
        if (parent == null) {
            this.dom = this.buildDom ? node : null;
        }
        else {
            parent.count++;
            if (this.buildDom) {
                parent.children.add(node);
            }
        }
        return node;
    }
    
    private void close(final Node container) {
        this.stack.pop();
        container.json = this.text.substring(container.start, this.pos);
        if (this.fireEventsOnBrackets && this.listener != null) {
            if (container.type == Node.OBJECT) {
                this.listener.onEndObject();
            }
            else {
                this.listener.onEndArray();
            }
        }
    }
    
    // a string or name as the listener gets it: raw is the quoted input, decoded its text
    private String process(final String raw, final String decoded) {
        final String inner = (this.stringProcessingOptions & 2) != 0 ? decoded : raw.substring(1, raw.length() - 1);
        return (this.stringProcessingOptions & 1) != 0 ? inner : "\"" + inner + "\"";
    }
    
    // reads the string at pos (on its opening quote) and returns it with escapes resolved
    private String readString() {
        final StringBuilder sb = new StringBuilder();
        this.pos++;
        while (true) {
            final char c = this.peek();
            this.pos++;
            if (c == '\"') {
                return sb.toString();
            }
            if (c < 0x20) {
                throw new ParseFailure(ERROR_CONTROL_CHARACTER, "Control character in a string at offset " + (this.pos - 1));
            }
            if (c != '\\') {
                sb.append(c);
                continue;
            }
            final char e = this.peek();
            this.pos++;
            switch (e) {
                case '\"': sb.append('\"'); break;
                case '\\': sb.append('\\'); break;
                case '/': sb.append('/'); break;
                case 'b': sb.append('\b'); break;
                case 'f': sb.append('\f'); break;
                case 'n': sb.append('\n'); break;
                case 'r': sb.append('\r'); break;
                case 't': sb.append('\t'); break;
                case 'u':
                    int code = 0;
                    for (int i = 0; i < 4; ++i) {
                        final int digit = Character.digit(this.peek(), 16);
                        if (digit < 0) {
                            throw new ParseFailure(ERROR_INVALID_ESCAPE, "Invalid \\u escape at offset " + (this.pos - 2 - i));
                        }
                        code = code * 16 + digit;
                        this.pos++;
                    }
                    sb.append((char)code);
                    break;
                default:
                    throw new ParseFailure(ERROR_INVALID_ESCAPE, "Invalid escape \\" + e + " at offset " + (this.pos - 2));
            }
        }
    }
    
    // -?(0|[1-9][0-9]*)(.[0-9]+)?([eE][+-]?[0-9]+)?
    private void readNumber() {
        final int start = this.pos;
        if (this.at('-')) {
            this.pos++;
        }
        if (this.at('0')) {
            this.pos++;
        }
        else if (this.digits() == 0) {
            throw new ParseFailure(ERROR_INVALID_NUMBER, "Invalid number at offset " + start);
        }
        if (this.at('.')) {
            this.pos++;
            if (this.digits() == 0) {
                throw new ParseFailure(ERROR_INVALID_NUMBER, "Invalid number at offset " + start);
            }
        }
        if (this.at('e') || this.at('E')) {
            this.pos++;
            if (this.at('+') || this.at('-')) {
                this.pos++;
            }
            if (this.digits() == 0) {
                throw new ParseFailure(ERROR_INVALID_NUMBER, "Invalid number at offset " + start);
            }
        }
    }
    
    private int digits() {
        int n = 0;
        while (this.pos < this.text.length() && this.text.charAt(this.pos) >= '0' && this.text.charAt(this.pos) <= '9') {
            this.pos++;
            n++;
        }
        return n;
    }
    
    private boolean readLiteral(final String literal) {
        if (this.text.startsWith(literal, this.pos)) {
            this.pos += literal.length();
            return true;
        }
        return false;
    }
    
    private boolean at(final char c) {
        return this.pos < this.text.length() && this.text.charAt(this.pos) == c;
    }
    
    private char peek() {
        if (this.pos >= this.text.length()) {
            throw new ParseFailure(ERROR_UNEXPECTED_END, "Unexpected end of JSON input");
        }
        return this.text.charAt(this.pos);
    }
    
    private ParseFailure unexpected() {
        return new ParseFailure(ERROR_UNEXPECTED_CHARACTER, "Unexpected character '" + this.text.charAt(this.pos) + "' at offset " + this.pos);
    }
    
    private void skipWhitespace() {
        while (this.pos < this.text.length()) {
            final char c = this.text.charAt(this.pos);
            if (c != ' ' && c != '\t' && c != '\n' && c != '\r') {
                return;
            }
            this.pos++;
        }
    }
}
