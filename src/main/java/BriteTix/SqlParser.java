package BriteTix;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the statements of the driver into the syntax tree: SELECT, INSERT, UPDATE, DELETE,
 * GETDELETED and EXEC / {call ...}. Identifiers may be quoted with [ ], " " or ` `; "?" and
 * "@name" become parameters that the statement binds later.
 */
public class SqlParser
{
    private static final String[] AGGREGATES = {"COUNT", "COUNT_BIG", "SUM", "AVG", "MIN", "MAX"};
    private static final String[] NILADIC = {"CURRENT_DATE", "CURRENT_TIME"};
    private static final String[] RESERVED = {"FROM", "WHERE", "GROUP", "HAVING", "ORDER", "LIMIT", "OFFSET",
        "JOIN", "INNER", "LEFT", "RIGHT", "OUTER", "ON", "AS", "SET", "VALUES", "AND", "OR", "NOT", "UNION", "SELECT",
        "INTO", "LIKE", "IN", "IS", "ASC", "DESC", "TOP", "DISTINCT"};

    private final String sql;
    private final List<Token> tokens = new ArrayList<Token>();
    private final List<ValueExpression> parameters = new ArrayList<ValueExpression>();
    private final List<ColumnExpression> columns = new ArrayList<ColumnExpression>();
    private int pos;
    private int positional;

    private static final class Token
    {
        final char kind;   // 'w' word, 'q' quoted identifier, 's' string, 'n' number, '@' named parameter, 'p' punctuation, 'e' end
        final String text;
        final int at;

        Token(char kind, String text, int at)
        {
            this.kind = kind;
            this.text = text;
            this.at = at;
        }
    }

    private SqlParser(String sql) throws DataException
    {
        this.sql = sql;
        tokenize();
    }

    public static ParsedQuery parse(String sql) throws DataException
    {
        SqlParser p = new SqlParser(sql);
        ChildNode statement = (p.peek().kind == 'e' || p.at(";")) ? null : p.statement();
        p.accept(";");
        p.expectEnd();
        for (ColumnExpression column : p.columns)
        {
            if (column.getQualifier() != null)
            {
                throw new DataException("The table [" + column.getQualifier() + "] of column [" + column.getName() + "] is not in the statement.");
            }
        }
        return new ParsedQuery(statement, p.parameters);
    }

    /**
     * Reads a value or a condition alone, such as "UPPER(NAME)" or "AMOUNT > 10 AND NAME LIKE 'A%'".
     */
    public static Criteria parseExpression(String text) throws DataException
    {
        SqlParser p = new SqlParser(text);
        Criteria c;
        try
        {
            c = p.value();
        }
        catch (DataException e)
        {
            c = null;
        }
        if (c == null || p.peek().kind != 'e')
        {
            p = new SqlParser(text);
            c = p.condition();
            p.expectEnd();
        }
        return c;
    }

    private void tokenize() throws DataException
    {
        int i = 0;
        int n = sql.length();
        while (i < n)
        {
            char c = sql.charAt(i);
            int start = i;
            if (Character.isWhitespace(c))
            {
                i++;
            }
            else if (c == '-' && i + 1 < n && sql.charAt(i + 1) == '-')
            {
                while (i < n && sql.charAt(i) != '\n') i++;
            }
            else if (c == '\'' || c == '"' || c == '`' || c == '[')
            {
                char close = (c == '[') ? ']' : c;
                StringBuilder sb = new StringBuilder();
                i++;
                while (true)
                {
                    if (i >= n)
                    {
                        throw error(start, "Unclosed " + c + " starting");
                    }
                    char d = sql.charAt(i++);
                    if (d == close && i < n && sql.charAt(i) == close)
                    {
                        sb.append(d);
                        i++;
                    }
                    else if (d == close)
                    {
                        break;
                    }
                    else
                    {
                        sb.append(d);
                    }
                }
                tokens.add(new Token(c == '\'' ? 's' : 'q', sb.toString(), start));
            }
            else if (Character.isDigit(c) || (c == '.' && i + 1 < n && Character.isDigit(sql.charAt(i + 1))))
            {
                while (i < n && (Character.isDigit(sql.charAt(i)) || sql.charAt(i) == '.')) i++;
                if (i < n && (sql.charAt(i) == 'e' || sql.charAt(i) == 'E'))
                {
                    i++;
                    if (i < n && (sql.charAt(i) == '+' || sql.charAt(i) == '-')) i++;
                    while (i < n && Character.isDigit(sql.charAt(i))) i++;
                }
                tokens.add(new Token('n', sql.substring(start, i), start));
            }
            else if (Character.isLetter(c) || c == '_' || c == '@' || c == '#')
            {
                i++;
                while (i < n && (Character.isLetterOrDigit(sql.charAt(i)) || sql.charAt(i) == '_' || sql.charAt(i) == '$' || sql.charAt(i) == '#')) i++;
                tokens.add(new Token(c == '@' ? '@' : 'w', sql.substring(start, i), start));
            }
            else
            {
                String two = (i + 1 < n) ? sql.substring(i, i + 2) : "";
                if (two.equals("<>") || two.equals("!=") || two.equals("<=") || two.equals(">="))
                {
                    i += 2;
                }
                else if ("=<>(),.*;?{}+-/".indexOf(c) >= 0)
                {
                    i++;
                }
                else
                {
                    throw error(start, "Unexpected character '" + c + "'");
                }
                tokens.add(new Token('p', sql.substring(start, i), start));
            }
        }
        tokens.add(new Token('e', "", n));
    }

    // ---- tokens

    private Token peek()
    {
        return tokens.get(pos);
    }

    private Token next()
    {
        return tokens.get(pos++);
    }

    /** True when the next token is the keyword or punctuation text (not a quoted name or string). */
    private boolean at(String text)
    {
        Token t = peek();
        return (t.kind == 'w' || t.kind == 'p') && t.text.equalsIgnoreCase(text);
    }

    private boolean accept(String text)
    {
        if (at(text))
        {
            pos++;
            return true;
        }
        return false;
    }

    private void expect(String text) throws DataException
    {
        if (!accept(text))
        {
            throw unexpected("'" + text + "'");
        }
    }

    private void expectEnd() throws DataException
    {
        if (peek().kind != 'e')
        {
            throw unexpected("end of statement");
        }
    }

    private DataException error(int at, String message)
    {
        return new DataException(message + " at position " + (at + 1) + ".");
    }

    private DataException unexpected(String wanted)
    {
        Token t = peek();
        String found = (t.kind == 'e') ? "end of statement" : "'" + t.text + "'";
        return error(t.at, "Syntax error: " + wanted + " expected but " + found + " found");
    }

    private static boolean isOneOf(String text, String[] names)
    {
        for (String name : names)
        {
            if (name.equalsIgnoreCase(text))
            {
                return true;
            }
        }
        return false;
    }

    private String identifier() throws DataException
    {
        Token t = peek();
        if (t.kind == 'q' || (t.kind == 'w' && !isOneOf(t.text, RESERVED)))
        {
            pos++;
            return t.text;
        }
        throw unexpected("a name");
    }

    /** An alias after AS, or a bare name that is not a keyword. */
    private String alias() throws DataException
    {
        if (accept("AS"))
        {
            return (peek().kind == 's') ? next().text : identifier();
        }
        Token t = peek();
        return (t.kind == 'q' || (t.kind == 'w' && !isOneOf(t.text, RESERVED))) ? next().text : null;
    }

    // ---- statements

    /** A SELECT of a union, or one in parentheses: a block of its own at that depth. */
    private ChildNode unionPart(int depth) throws DataException
    {
        if (!accept("("))
        {
            return select();
        }
        ParenthesizedExpression block = new ParenthesizedExpression(depth);
        block.addChild(unionPart(depth + 1));
        expect(")");
        return block;
    }

    private ChildNode statement() throws DataException
    {
        if (at("SELECT") || at("("))
        {
            ChildNode first = unionPart(1);
            if (!at("UNION"))
            {
                return first;
            }
            UnionStatement union = new UnionStatement();
            union.getParts().add(first);
            while (accept("UNION"))
            {
                if (!accept("ALL"))
                {
                    union.setDistinct(true);
                }
                union.getParts().add(unionPart(1));
            }
            return union;
        }
        if (accept("INSERT"))
        {
            return insert();
        }
        if (accept("UPDATE"))
        {
            return update();
        }
        if (at("DELETE") || at("GETDELETED"))
        {
            ChildNode node = accept("GETDELETED") ? new DeleteQuery() : new ChildNode(null);
            if (accept("DELETE"))
            {
                node.setType(StatementType.DELETE);
            }
            expect("FROM");
            node.setRoot(table(true));
            if (accept("WHERE"))
            {
                node.setWhere(condition());
            }
            if (node instanceof DeleteQuery && accept("ORDER"))
            {
                node.setOrderBy(orderBy());
            }
            return bind(node, 0);
        }
        if (accept("EXEC") || accept("EXECUTE"))
        {
            return exec(false);
        }
        if (accept("{"))
        {
            expect("CALL");
            ChildNode node = exec(true);
            expect("}");
            return node;
        }
        throw unexpected("SELECT, INSERT, UPDATE, DELETE, GETDELETED or EXEC");
    }

    private SelectQuery select() throws DataException
    {
        expect("SELECT");
        int firstColumn = columns.size();
        SelectQuery node = new SelectQuery();
        node.setDistinct(accept("DISTINCT"));
        if (accept("TOP"))
        {
            node.setLimit(rowCount());
        }
        ResultFieldCollection fields = node.getFields();
        do
        {
            if (accept("*"))
            {
                fields.add(new WildcardField());
                continue;
            }
            Criteria c = value();
            String alias = alias();
            FilterField field;
            if (c instanceof FilterField)
            {
                field = (FilterField)c;
            }
            else if (c instanceof ValueExpression)
            {
                field = new ExcludedField((ValueExpression)c, null);
            }
            else
            {
                throw error(peek().at, "Unsupported select list item " + c);
            }
            if (alias != null)
            {
                field.setAlias(alias);
            }
            fields.add(field);
        }
        while (accept(","));
        if (accept("FROM"))
        {
            node.setRoot(table(true));
            while (at("JOIN") || at("INNER") || at("LEFT") || at("RIGHT"))
            {
                String kind = at("JOIN") ? "INNER" : next().text.toUpperCase();
                accept("OUTER");
                expect("JOIN");
                ResultSink joined = table(true);
                expect("ON");
                node.getJoins().add(new JoinClause(kind, joined, condition()));
            }
        }
        if (accept("WHERE"))
        {
            node.setWhere(condition());
        }
        if (accept("GROUP"))
        {
            expect("BY");
            SortCollection<Criteria> groupBy = new SortCollection<Criteria>();
            do
            {
                groupBy.add(value());
            }
            while (accept(","));
            node.setGroupBy(groupBy);
        }
        if (accept("HAVING"))
        {
            node.setHaving(condition());
        }
        if (accept("ORDER"))
        {
            node.setOrderBy(orderBy());
        }
        if (accept("LIMIT"))
        {
            node.setLimit(rowCount());
        }
        if (accept("OFFSET"))
        {
            node.setOffset(rowCount());
        }
        bind(node, firstColumn);
        return node;
    }

    private SortCollection<SortItem> orderBy() throws DataException
    {
        expect("BY");
        SortCollection<SortItem> items = new SortCollection<SortItem>();
        do
        {
            Criteria c = value();
            SortOrder order = accept("DESC") ? SortOrder.Desc : SortOrder.Asc;
            if (order == SortOrder.Asc)
            {
                accept("ASC");
            }
            items.add(new SortItem(c, order));
        }
        while (accept(","));
        return items;
    }

    /** A row count of TOP, LIMIT or OFFSET: a whole number or a parameter. */
    private Criteria rowCount() throws DataException
    {
        if (peek().kind == 'n' && peek().text.matches("\\d+"))
        {
            return new ValueExpression(ValueType.NUMBER, Integer.valueOf(next().text));
        }
        if (at("?") || peek().kind == '@')
        {
            return value();
        }
        throw unexpected("a row count");
    }

    private ResultSink table(boolean withAlias) throws DataException
    {
        if (withAlias && at("(") && tokens.get(pos + 1).text.equalsIgnoreCase("SELECT"))
        {
            next();
            SelectQuery sub = select();
            expect(")");
            return new ResultSink(null, null, null, alias(), sub);
        }
        List<String> parts = new ArrayList<String>();
        do
        {
            parts.add(identifier());
        }
        while (parts.size() < 3 && accept("."));
        int n = parts.size();
        return new ResultSink(n > 2 ? parts.get(0) : null, n > 1 ? parts.get(n - 2) : null, parts.get(n - 1), withAlias ? alias() : null, null);
    }

    private ChildNode insert() throws DataException
    {
        ChildNode node = new ChildNode(null);
        node.setType(StatementType.INSERT);
        expect("INTO");
        node.setRoot(table(false));
        List<String> names = new ArrayList<String>();
        // the column list is required: the parser does not know a table's columns to take the values in order
        expect("(");
        do
        {
            names.add(identifier());
        }
        while (accept(","));
        expect(")");
        expect("VALUES");
        do
        {
            int at = peek().at;
            List<Criteria> values = valueList();
            if (values.size() != names.size())
            {
                throw error(at, "The VALUES list has " + values.size() + " values for " + names.size() + " columns");
            }
            ResultFieldCollection row = new ResultFieldCollection();
            for (int i = 0; i < values.size(); i++)
            {
                row.add(new ColumnExpression(names.get(i), values.get(i)));
            }
            node.getRows().add(row);
        }
        while (accept(","));
        node.setFields(node.getRows().get(0));
        return bind(node, 0);
    }

    private ChildNode update() throws DataException
    {
        ChildNode node = new ChildNode(null);
        node.setType(StatementType.UPDATE);
        node.setRoot(table(false));
        expect("SET");
        do
        {
            String name = identifier();
            expect("=");
            node.getFields().add(new ColumnExpression(name, value()));
        }
        while (accept(","));
        if (accept("WHERE"))
        {
            node.setWhere(condition());
        }
        return bind(node, 0);
    }

    /**
     * EXEC name [@p = value, ...] or the {call name(value, ...)} escape: the fields are the
     * parameters with their values; positional ones are named by their position, "1", "2", ...
     */
    private ChildNode exec(boolean call) throws DataException
    {
        ChildNode node = new ChildNode(null);
        node.setType(StatementType.EXEC);
        node.setRoot(table(false));
        boolean open = call && accept("(");
        if (open ? !at(")") : !call && !at(";") && peek().kind != 'e')
        {
            int position = 1;
            do
            {
                String name = String.valueOf(position++);
                if (peek().kind == '@' && tokens.get(pos + 1).text.equals("="))
                {
                    name = next().text.substring(1);
                    next();
                }
                node.getFields().add(new ColumnExpression(name, value()));
            }
            while (accept(","));
        }
        if (open)
        {
            expect(")");
        }
        return node;
    }

    /**
     * Gives the columns read since firstColumn their table: the one their qualifier names, else
     * the FROM table. A qualifier naming no table here is left to the enclosing statement.
     */
    private ChildNode bind(ChildNode node, int firstColumn)
    {
        List<ResultSink> tables = new ArrayList<ResultSink>();
        if (node.getRoot() != null)
        {
            tables.add(node.getRoot());
        }
        for (JoinClause join : node.getJoins())
        {
            tables.add(join.getTable());
        }
        List<ColumnExpression> read = columns.subList(firstColumn, columns.size());
        for (ColumnExpression column : read)
        {
            String q = column.getQualifier();
            for (ResultSink table : tables)
            {
                if (q == null || q.equalsIgnoreCase(table.getAlias()) || q.equalsIgnoreCase(table.getName()))
                {
                    column.setTable(table);
                    break;
                }
            }
        }
        read.removeIf(column -> column.getTable() != null || column.getQualifier() == null);
        return node;
    }

    // ---- conditions

    private Criteria condition() throws DataException
    {
        Criteria left = conjunction();
        while (accept("OR"))
        {
            left = new AndOrExpression(left, LogicalOperator.Or, conjunction());
        }
        return left;
    }

    private Criteria conjunction() throws DataException
    {
        Criteria left = negation();
        while (accept("AND"))
        {
            left = new AndOrExpression(left, LogicalOperator.And, negation());
        }
        return left;
    }

    private Criteria negation() throws DataException
    {
        if (accept("NOT"))
        {
            return new NotExpression(negation());
        }
        if (at("(") && !opensValue())
        {
            next();
            Criteria inner = condition();
            expect(")");
            return inner;
        }
        return predicate();
    }

    /** Whether the "(" here opens a value, as in "(A + 1) * 2 > 5": what follows its ")" goes on with the value. */
    private boolean opensValue()
    {
        for (int i = pos, depth = 0; i < tokens.size(); i++)
        {
            String text = tokens.get(i).kind == 'p' ? tokens.get(i).text : "";
            depth += text.equals("(") ? 1 : text.equals(")") ? -1 : 0;
            if (depth == 0)
            {
                return isOneOf(tokens.get(i + 1).text, new String[] {"+", "-", "*", "/", "=", "<>", "!=", "<", "<=", ">", ">=",
                    "IS", "LIKE", "IN", "NOT"});
            }
        }
        return false;
    }

    private Criteria predicate() throws DataException
    {
        Criteria left = value();
        if (accept("IS"))
        {
            Operator op = accept("NOT") ? Operator.IS_NOT : Operator.IS;
            if (left instanceof ValueExpression && !at("NULL"))
            {
                // "literal IS column" (see SystemValueRewriter)
                return new ComparisonCriteria(left, op, value());
            }
            expect("NULL");
            return new ComparisonCriteria(left, op, new ValueExpression(ResolvedValue.nullValue()));
        }
        boolean not = accept("NOT");
        if (accept("LIKE"))
        {
            Criteria like = new ComparisonCriteria(left, Operator.LIKE, value());
            return not ? new NotExpression(like) : like;
        }
        if (accept("IN"))
        {
            expect("(");
            Criteria right;
            if (at("SELECT"))
            {
                right = new StatementKey(select());
                expect(")");
            }
            else
            {
                pos--;
                right = new ListExpression(valueList().toArray(new Criteria[0]));
            }
            return new ComparisonCriteria(left, not ? Operator.NOT_IN : Operator.IN, right);
        }
        if (not)
        {
            throw unexpected("LIKE or IN");
        }
        Token t = next();
        Operator op = null;
        switch (t.kind == 'p' ? t.text : "")
        {
            case "=": op = Operator.EQUAL; break;
            case "<>": case "!=": op = Operator.NOT_EQUAL; break;
            case "<": op = Operator.SMALLER; break;
            case "<=": op = Operator.SMALLER_EQUAL; break;
            case ">": op = Operator.BIGGER; break;
            case ">=": op = Operator.BIGGER_EQUAL; break;
            default: pos--; throw unexpected("a comparison operator");
        }
        if (at("(") && tokens.get(pos + 1).text.equalsIgnoreCase("SELECT"))
        {
            next();
            StatementKey inner = new StatementKey(select());
            expect(")");
            return new NestedExpression(left, op, inner);
        }
        return new ComparisonCriteria(left, op, value());
    }

    private List<Criteria> valueList() throws DataException
    {
        expect("(");
        List<Criteria> values = new ArrayList<Criteria>();
        do
        {
            values.add(value());
        }
        while (accept(","));
        expect(")");
        return values;
    }

    // ---- values

    /** A value: terms joined by + and -, each of factors joined by * and / (level 1). */
    private Criteria value() throws DataException
    {
        return arithmetic(0);
    }

    private Criteria arithmetic(int level) throws DataException
    {
        Criteria left = (level == 0) ? arithmetic(1) : primary();
        while ((level == 0) ? at("+") || at("-") : at("*") || at("/"))
        {
            String symbol = next().text;
            for (ArithmeticOperator op : ArithmeticOperator.values())
            {
                if (op.getSymbol().equals(symbol))
                {
                    left = new ArithmeticCriteria(left, op, (level == 0) ? arithmetic(1) : primary());
                }
            }
        }
        return left;
    }

    private Criteria primary() throws DataException
    {
        Token t = peek();
        if (at("(") && !tokens.get(pos + 1).text.equalsIgnoreCase("SELECT"))
        {
            next();
            Criteria inner = value();
            expect(")");
            return inner;
        }
        if (at("-") && tokens.get(pos + 1).kind != 'n')
        {
            next();
            SortCollection<Criteria> args = new SortCollection<Criteria>();
            args.add(primary());
            return new FilterGroup("NEGATE", args);
        }
        if (t.kind == 's')
        {
            next();
            return new ValueExpression(ValueType.STRING, t.text);
        }
        if (t.kind == 'n' || (at("-") && tokens.get(pos + 1).kind == 'n'))
        {
            String text = accept("-") ? "-" + next().text : next().text;
            return new ValueExpression(ValueType.NUMBER, number(text, t.at));
        }
        if (accept("?"))
        {
            return parameter(++positional);
        }
        if (t.kind == '@')
        {
            next();
            return parameter(t.text);
        }
        if (at("{"))
        {
            next();
            Token kind = next();
            Criteria date = dateLiteral(kind.text, kind.at);
            expect("}");
            return date;
        }
        if (t.kind == 'w')
        {
            if (at("NULL") || at("TRUE") || at("FALSE"))
            {
                next();
                return t.text.equalsIgnoreCase("NULL") ? new ValueExpression(ResolvedValue.nullValue())
                    : new ValueExpression(ValueType.BOOLEAN, Boolean.valueOf(t.text.equalsIgnoreCase("TRUE")));
            }
            if ((at("DATE") || at("TIME") || at("TIMESTAMP")) && tokens.get(pos + 1).kind == 's')
            {
                next();
                return dateLiteral(t.text, t.at);
            }
        }
        if (t.kind == 'w' && at("CASE"))
        {
            next();
            return caseOf();
        }
        if (t.kind == 'w' && at("CAST") && tokens.get(pos + 1).text.equals("("))
        {
            next();
            next();
            SortCollection<Criteria> args = new SortCollection<Criteria>();
            args.add(value());
            expect("AS");
            args.add(new ValueExpression(ValueType.STRING, identifier()));
            if (accept("("))
            {
                while (!accept(")"))
                {
                    next();
                }
            }
            expect(")");
            return new FilterGroup("CAST", args);
        }
        // a function name may be a keyword, as LEFT(NAME, 3)
        String name = (t.kind == 'w' && tokens.get(pos + 1).kind == 'p' && tokens.get(pos + 1).text.equals("(")) ? next().text : identifier();
        if (accept("("))
        {
            SortCollection<Criteria> args = new SortCollection<Criteria>();
            if (accept("*"))
            {
                args.add(new WildcardField());
            }
            else if (!at(")"))
            {
                do
                {
                    args.add(value());
                }
                while (accept(","));
            }
            expect(")");
            if (name.equalsIgnoreCase("ROW_NUMBER") && args.isEmpty())
            {
                if (accept("OVER"))
                {
                    expect("(");
                    expect(")");
                }
                return new FilterGroup("_ROW_NUMBER_", args);
            }
            return isOneOf(name, AGGREGATES) ? new AggregateField(name, args) : new FilterGroup(name, args);
        }
        String qualifier = null;
        if (accept("."))
        {
            qualifier = name;
            name = identifier();
        }
        if (qualifier == null && (name.regionMatches(true, 0, "L_", 0, 2) || isOneOf(name, NILADIC)))
        {
            // a date literal keyword, as L_NEXT_MONTH (see DateLiteralRegistry), or CURRENT_DATE without ()
            return new FilterGroup(name, new SortCollection<Criteria>());
        }
        ColumnExpression column = new ColumnExpression(qualifier, name, null);
        columns.add(column);
        return column;
    }

    /** CASE [operand] WHEN .. THEN .. [ELSE ..] END, as CASE(operand or null, when, then, ..., else). */
    private Criteria caseOf() throws DataException
    {
        SortCollection<Criteria> args = new SortCollection<Criteria>();
        args.add(at("WHEN") ? null : value());
        boolean searched = args.get(0) == null;
        while (accept("WHEN"))
        {
            args.add(searched ? condition() : value());
            expect("THEN");
            args.add(value());
        }
        if (accept("ELSE"))
        {
            args.add(value());
        }
        expect("END");
        return new FilterGroup("CASE", args);
    }

    private ValueExpression parameter(Object key)
    {
        ValueExpression p = ValueExpression.parameter(key);
        parameters.add(p);
        return p;
    }

    private Number number(String text, int at) throws DataException
    {
        try
        {
            if (text.matches("-?\\d{1,9}"))
            {
                return Integer.valueOf(text);
            }
            return text.matches("-?\\d{10,18}") ? (Number)Long.valueOf(text) : new java.math.BigDecimal(text);
        }
        catch (NumberFormatException e)
        {
            throw error(at, "Invalid number '" + text + "'");
        }
    }

    /** {d '...'}, {t '...'}, {ts '...'} or DATE / TIME / TIMESTAMP '...'; the text stays as written. */
    private Criteria dateLiteral(String kind, int at) throws DataException
    {
        int code;
        switch (kind.toUpperCase())
        {
            case "D": case "DATE": code = java.sql.Types.DATE; break;
            case "T": case "TIME": code = java.sql.Types.TIME; break;
            case "TS": case "TIMESTAMP": code = java.sql.Types.TIMESTAMP; break;
            default: throw error(at, "Unknown literal kind '" + kind + "'");
        }
        if (peek().kind != 's')
        {
            throw unexpected("a quoted date or time");
        }
        return new ValueExpression(new ResolvedValue(ValueType.DATETIME, next().text, code));
    }
}
