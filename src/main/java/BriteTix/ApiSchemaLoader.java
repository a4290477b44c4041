/*
 * Builds the field definitions of one table from the API's metadata. load reads the table name,
 * may fetch the set of valid dimensions, then runs a GET whose JSON reader has this object as its
 * listener. processMetaData turns the flattened metadata parameters into field builders keyed by
 * field name, then finalizes and filters them into fields. load then appends one aggregate per
 * recorded list and passes everything to FieldUtil.populate. parentTable, refApiObjects and
 * listApiObjects are filled while parsing and read afterwards, so parsing must finish before
 * finalizing or aggregating.
 */
package BriteTix;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;

// Loads the field definitions of a table from the API metadata
public class ApiSchemaLoader implements SchemaLoaderListener, RecordVisitor2 {

  // -----------------------------------------------------------------------
  // Members
  // -----------------------------------------------------------------------

  private Connection   context;
  /**
   * Taken from the connection's tablename parameter and stamped on every field built.
   */
  private String       tableName;
  /**
   * Empty means no owning table; the first ref whose isOwner parameter is true sets it, and
   * finalizeFields copies it to every field as ParentTable.
   */
  private String       parentTable = "";
  private RecordReader reader;
  
  /**
   * Output list: finalized metadata fields first, then the list aggregates.
   */
  private ArrayList<FieldDef> fields = new ArrayList<FieldDef>();
  /**
   * List name to apiObject path, only for lists TxnFieldRules allows.
   */
  private Hashtable listApiObjects = new Hashtable();
  /**
   * Set only after dimension metadata loads; while false, isVisible keeps every field.
   */
  private boolean dimensionsLoaded = false;
  private HashSet<String> validDimensions = new HashSet<String>();
  /**
   * Key "group.ref", e.g. "dimensions.project", to that ref's apiObject path.
   */
  private Hashtable refApiObjects = new Hashtable();

  // -----------------------------------------------------------------------
  // Public methods
  // -----------------------------------------------------------------------

  @Override
  public void load(Session session, SourceTable sourceTable, LoadContext loadContext) throws DataException {

    // 1. Bootstrap: resolve connection, table name and table info
    context     = loadContext.getConnection();
    tableName   = context.getParameters().getString("tablename");
    TableInfo tableInfo = CriteriaHelper.findTable(context, tableName, true);
    // 1a. get info for dimensions
    if (!StringUtil.toBoolean(session.getSetting("UseHTTPTestFile"), false)) {
        // Skipped when the UseHTTPTestFile setting is true, which leaves dimensionsLoaded false so
        // no dimension field is filtered out.
        loadDimensionMetaData(session);
    }
    // 2. create reader and connector to endpoint
    reader      = createReader(context);
    // The endpoint comes from the table's apiObject property after name normalization.
    Connector connector = TypeMapper.createConnector(session, TypeMapper.toEndpoint(StringUtil.normalizeName(tableInfo.getProperty("apiObject"))));
    TypeMapper.initialize(connector);
    // 3. build API request with connector
    RestRequest request   = new RestRequest(connector, reader, "");

    // 4. Execute fetching metadata
    try {
      // The response goes to the reader built above, with this object as listener; list aggregates
      // depend on what that parsing records, so they are built only after this call.
      request.execute("GET");
    } catch (DataException ex) {
      // A failure is rethrown as a METADATA error that keeps the original message text.
      throw ExceptionHelper.wrapWithContext(ex,
        new ErrorBuilder(ErrorCategory.METADATA,
          "Cannot retrieve column schemas: " + StringUtil.getMessageText(ex)));
    }

    // 5. Build list aggregate fields
    buildListAggregates();
    FieldUtil.populate(fields, context);
  }

  /**
   * Fetches dimension metadata through a DimensionMetaLoader's reader and keeps its valid
   * dimensions; dimensionsLoaded is set only on success, and a failure aborts load as a METADATA
   * error.
   */
  private void loadDimensionMetaData(Session session) throws DataException {
      try {
          DimensionMetaLoader metaLoader = new DimensionMetaLoader(context);
          Connector connector = TypeMapper.createConnector(session, TypeMapper.getHttpTestUrl());
          TypeMapper.initialize(connector);
          RestRequest request   = new RestRequest(connector, metaLoader.getReader(), "");
          request.execute("GET");
          validDimensions = metaLoader.getValidDimensions();
          dimensionsLoaded = true;
      } catch (DataException ex) {
          throw ExceptionHelper.wrapWithContext(ex,
            new ErrorBuilder(ErrorCategory.METADATA,
              "Cannot retrieve dimension meta data: " + StringUtil.getMessageText(ex)));
      }
      
  }
  // -----------------------------------------------------------------------
  // Private helpers
  // -----------------------------------------------------------------------

  private RecordReader createReader(Connection context) throws DataException {
    // Strict reader rooted at /json/ia::result/ with this object as listener; load keeps the
    // returned reader.
    JsonRecordReader reader = new JsonRecordReader(context);
    reader.setStrict(true);
    /**
     * register for callbacks
     */
    reader.setListener(this);
    reader.setCollectAll(true);
    reader.setRootPath("/json/ia::result/");
    reader.setCacheEnabled(false);
    return reader;
  }

  /**
   * Ignoring case: NUMBER gives NUMERIC, any value starting with DECIMAL-PRECISION gives DECIMAL,
   * DATE-TIME gives TIMESTAMP, BOOLEAN, INTEGER and DATE stay as they are, and anything else,
   * OBJECT included, gives VARCHAR.
   */
  private String toDataType(String value) {
    if (StringUtil.equalsIgnoreCase(value, "NUMBER")) {
      return "NUMERIC";
    }

    if (StringUtil.equalsIgnoreCase(value, "BOOLEAN")) {
      return "BOOLEAN";
    }

    if (StringUtil.equalsIgnoreCase(value, "INTEGER")) {
      return "INTEGER";
    }

    if (StringUtil.startsWithIgnoreCase(value, "DECIMAL-PRECISION", true)) {
      return "DECIMAL";
    }

    if (StringUtil.equalsIgnoreCase(value, "DATE-TIME")) {
      return "TIMESTAMP";
    }

    if (StringUtil.equalsIgnoreCase(value, "DATE")) {
      return "DATE";
    }

    return "VARCHAR";
  }

  /**
   * Adds an aggregate field for each list object collected from the metadata.
   */
  private void buildListAggregates() {
    // Example: key projects with apiObject objects/project-task yields ListAggregate_Projects,
    // label projects, ChildTable ProjectTask.
    for (String key : StringUtil.keysOf(listApiObjects)) {
        String apiObject = (String) listApiObjects.get(key);
        String listName = toListName(apiObject);
        FieldDef.Builder builder = new FieldDef.Builder()
        .setTableName(tableName)
        .setName("ListAggregate_" + StringUtil.capitalize(key))
        .setLabel(key)
        .setAttribute("listName", key)
        .setAttribute("other:isaggregate", "true")
        .setAttribute("apiObject", apiObject);
        // ChildTable is left off when toListName yields nothing, as for an apiObject without a
        // slash.
        if (!StringUtil.isEmpty(listName)) {
            builder.setAttribute("ChildTable", listName);
        }
        fields.add(builder.build());
    }
  }
  
  /**
   * Names other than the seven below are ignored. NULLABLE, READONLY and REQUIRED use
   * Boolean.parseBoolean, so any value but true (any case) means false; DEPRECATED and WRITEONLY
   * are stored as text and read in finalizeFields.
   */
  private void applyAttribute(FieldDef.Builder builder, String name, String value) {
    String key = StringUtil.toUpperCase(name);

    if (StringUtil.equalsIgnoreCase("TYPE", key)) {
      applyType(builder, value);
    } else if (StringUtil.equalsIgnoreCase("FORMAT", key)) {
      applyFormat(builder, value);
    } else if (StringUtil.equalsIgnoreCase("NULLABLE", key)) {
      applyNullable(builder, value);
    } else if (StringUtil.equalsIgnoreCase("READONLY", key)) {
      applyReadOnly(builder, value);
    } else if (StringUtil.equalsIgnoreCase("WRITEONLY", key)) {
      applyWriteOnly(builder, value);
    } else if (StringUtil.equalsIgnoreCase("DEPRECATED", key)) {
      builder.setAttribute("other:isdeprecated", value);
    } else if (StringUtil.equalsIgnoreCase("REQUIRED", key)) {
      builder.setRequired(Boolean.parseBoolean(value));
    }
  }

  /**
   * Always records the mapped type as other:jsontype, but changes the column type only if FORMAT
   * has not already set DATE, TIMESTAMP or DECIMAL, so the order of TYPE and FORMAT does not
   * matter. Example: format date, then type string, leaves DATE with jsontype VARCHAR.
   */
  private void applyType(FieldDef.Builder builder, String value) {
    builder.setAttribute("other:jsontype",toDataType(value));

    if (!StringUtil.equalsIgnoreCase("DATE", builder.dataType)
      && !StringUtil.equalsIgnoreCase("TIMESTAMP", builder.dataType)
      && !StringUtil.startsWithIgnoreCase(builder.dataType, "DECIMAL", true)) {
      // OBJECT maps to VARCHAR, so this flag is what marks a JSON object field.
      if (StringUtil.equalsIgnoreCase("OBJECT", value)) {
        builder.setAttribute("other:isjsonobject", "true");
      }

      // Only assign the data type if another attribute has not already constrained it more
      builder.setType(toDataType(value));
    }
  }

  /**
   * Only the DATE-TIME, DATE and DECIMAL-PRECISION formats change the type, overriding whatever
   * TYPE set; any format value is kept in the format attribute.
   */
  private void applyFormat(FieldDef.Builder builder, String value) {
    if (StringUtil.equalsIgnoreCase("DATE-TIME", value)) {
      builder.setType( toDataType(value));
    } else if (StringUtil.equalsIgnoreCase("DATE", value)) {
      builder.setType( toDataType(value));
    } else if (StringUtil.startsWithIgnoreCase(value, "DECIMAL-PRECISION", true)) {
      builder.setType( toDataType(value));
    }

    builder.setAttribute("format", value);
  }

  private void applyNullable(FieldDef.Builder builder, String value) {
    builder.setNullable( Boolean.parseBoolean(value) );
  }

  private void applyWriteOnly(FieldDef.Builder builder, String value) {
    builder.setAttribute("other:isWriteOnly", value);
  }

  private void applyReadOnly(FieldDef.Builder builder, String value) {
    builder.setReadOnly( Boolean.parseBoolean(value) );
  }
  
  // methods to handle application of metadata based on callbacks

  @Override
  public void processMetaData(Connection connection) throws DataException {
    // All parameters are parsed before any field is finalized, so parentTable and refApiObjects
    // are complete when finalizeFields and isVisible read them.
    Hashtable table = collectFields(connection);
    finalizeFields(table);
  }
  /**
   * Collects field builders from the metadata parameters.
   */
  
  private Hashtable collectFields(Connection connection) throws DataException {
    // Metadata arrives as dotted parameter names such as fields.name.type; the prefix picks the
    // parser and other names are ignored. Attributes of one field accumulate on one shared
    // builder.
    String[] paramNames = connection.getParameters().getNames();
    Hashtable table = new Hashtable();
    for (String key : paramNames) {
      if (key.startsWith("fields.")) {
        parseField(key, connection, table);
      } else if (key.startsWith("groups.")) {
        parseGroup(key, connection, table);
      } else if (key.startsWith("refs.")) {
        parseRef(key, connection, table);
      } else if (key.startsWith("lists.")) {
        parseList(key, connection);
      }
    }
    return table;
  }
  
  /**
   * Insertable and updateable are both true when the field is not read-only and is either not a
   * key or required; read-only fields are never required. Example: a required key is insertable, a
   * key that is not required is not. A field is kept only if TxnFieldRules allows it, it is
   * neither deprecated nor write-only, and isVisible passes.
   */
  private void finalizeFields(Hashtable table) throws DataException {
    String[] fieldNames = StringUtil.keysOf(table);
    for (String fieldName : fieldNames) {
      FieldDef.Builder builder = (FieldDef.Builder)table.get(fieldName);
      boolean isReadableOnly = builder.readOnly;
      boolean isKeyField = builder.key;
      boolean isInsertable =  !isReadableOnly && (!isKeyField || builder.required);
      builder.setAttribute("other:isInsertable", isInsertable + "");
      builder.setAttribute("other:isUpdateable",  isInsertable + "");
      if (!StringUtil.isEmpty(parentTable)) {
    	  builder.setAttribute("ParentTable", parentTable);
      }
      builder.setRequired(builder.required && !isReadableOnly);
      FieldDef test = builder.build();
      boolean isdeprecated = StringUtil.toBoolean(test.getAttribute("other:isdeprecated"), false);
      boolean isWriteOnly = StringUtil.toBoolean(test.getAttribute("other:isWriteOnly"), false);
      if (TxnFieldRules.isAllowed(test.getTableName(), test.getName(), test.getLabel()) && !isdeprecated && !isWriteOnly && isVisible(test)) {
          fields.add(test);
      }
    }
  }

  /**
   * Only group dimensions fields that come from a ref are checked: their path, found under
   * group.ref, must be in validDimensions. With no path recorded they stay visible.
   */
  private boolean isVisible(FieldDef fieldDef) {
    if (dimensionsLoaded == false) return true;
    String grp = fieldDef.getAttribute("group");
    String nm  = fieldDef.getAttribute("refs");
    if (StringUtil.equalsIgnoreCase(grp, "dimensions")) {
        if (!StringUtil.isEmpty(nm)) {
            // lookup apiObject path
            String apiObjectPath = (String)refApiObjects.get(grp + "." + nm);
            if (StringUtil.isEmpty(apiObjectPath)) {
                return true;
            }
            return validDimensions.contains(apiObjectPath);
        }
    }
    return true;
  }

  /**
   * Handles fields.<name>.<attr>; shorter keys are ignored. An nsp:: prefix (any case) marks a
   * custom field: nsp::region becomes name REGION with label nsp::region. A field named key (any
   * case) becomes a key field.
   */
  private void parseField(String key, Connection param, Hashtable table) throws DataException {
    String[] segs = StringUtil.split(key, ".");
    if (segs.length >= 3) {
      String field = segs[1];
      String attr = segs[2];
      // remember value of param at this key
      String value = param.getParameters().getString(key);
      String rawName = field;
      Hashtable attributes = new Hashtable();
      boolean isCustom = StringUtil.matchesPrefix(field, "nsp::", true);
      if (isCustom)   {
        rawName = field;
        field = StringUtil.replace(StringUtil.toUpperCase(field), "NSP::", "");
        attributes.put("isCustomField", "true");
      }
      // assume all are filterable
      attributes.put("other:filterable", "true");
      boolean isKey = StringUtil.equalsIgnoreCase(field, "key");
      // look in table
      FieldDef.Builder builder = (FieldDef.Builder)table.get(field);
      // The first attribute of a field creates its builder, so the attributes map above matters
      // only then.
      if (builder == null) {
          builder = new FieldDef.Builder()
        .setTableName(tableName)
        .setName(field)
        .setKey(isKey)
        .setAttributes(attributes)
        .setLabel(isCustom ? rawName : field);
        table.put(field, builder);
      }
      applyAttribute(builder, attr, value);
    }
  }
  
  /**
   * Three shapes: groups.g.fields.f.attr gives name gF, label g.f; groups.g.refs.r.fields.f.attr
   * gives gR_F with group g and refs r, e.g. groups.dimensions.refs.project.fields.id.type gives
   * dimensionsProject_Id; groups.g.refs.r.apiObject records r's path for isVisible.
   */
  private void parseGroup(String key, Connection param, Hashtable table) throws DataException {
    String[] segs = StringUtil.split(key, ".");
    String segment0, segment;
    if (segs.length >= 5 && StringUtil.equalsIgnoreCase(segs[2], "fields")) {
        segment0 = segs[1];
        segment = segs[3];
        // see if it's in the table
        String attr = segs[4];
        String field = segment0 + StringUtil.capitalize(segment);
        String value = param.getParameters().getString(key);
        FieldDef.Builder builder = (FieldDef.Builder)table.get(field);
        if (builder == null) {
            builder = new FieldDef.Builder()
            .setTableName(tableName)
            .setName(field)
            .setLabel(segment0 + "." + segment)
            .setAttribute("other:filterable", "true")
            .setAttribute("group", segment0);
            table.put(field, builder);
        }
        applyAttribute(builder, attr, value);
    } else if (segs.length >= 7 && StringUtil.equalsIgnoreCase(segs[2], "refs") && StringUtil.equalsIgnoreCase(segs[4], "fields")) {
        // handle refs
        segment0 = segs[1];
        segment = segs[3];
        // see if it's in the table
        String fieldRef = segs[5];
        String attr = segs[6];
        String field = segment0 + StringUtil.capitalize(segment) +
            "_" +
            StringUtil.capitalize(fieldRef);
        String value = param.getParameters().getString(key);
        FieldDef.Builder builder = (FieldDef.Builder)table.get(field);
        if (builder == null) {
            builder = new FieldDef.Builder()
            .setTableName(tableName)
            .setName(field)
            .setLabel(segment0 + "." + segment + "." + fieldRef)
            .setAttribute("other:filterable", "true")
            .setAttribute("group", segment0)
            .setAttribute("refs", segment);
            table.put(field, builder);
        }

        applyAttribute(builder, attr, value);
    } else if (segs.length >= 5 && StringUtil.equalsIgnoreCase(segs[2], "refs") && StringUtil.equalsIgnoreCase(segs[4], "apiObject")) {
        segment0 = segs[1];
        segment = segs[3];
        String apiObject = param.getParameters().getString(key);
        refApiObjects.put(segment0 + "." + segment, apiObject);
    }
  }
  
  /**
   * Handles refs.r.fields.f.attr, e.g. refs.customer.fields.id.type gives customer_Id, label
   * customer.id. The first ref whose isOwner is true sets parentTable to its capitalized name;
   * later owners change nothing.
   */
  private void parseRef(String key, Connection param, Hashtable table) throws DataException {
    String[] segs = StringUtil.split(key, ".");
    if (segs.length >= 5 && StringUtil.equalsIgnoreCase(segs[2], "fields")) {
      String segment = segs[1];
      // see if it's in the table
      String attr = segs[4];
      String field = segment + "_" + StringUtil.capitalize(segs[3]);
      String value = param.getParameters().getString(key);
      String isOwner = param.getParameters().getString("refs." + segment + ".isOwner");
      if (StringUtil.equalsIgnoreCase(isOwner, "true") && StringUtil.isEmpty(parentTable)) {
          parentTable = StringUtil.capitalize(segment);
      }
      FieldDef.Builder builder = (FieldDef.Builder)table.get(field);
      if (builder == null) {
          builder = new FieldDef.Builder()
          .setTableName(tableName)
          .setName(field)
          .setLabel(segment + "." + segs[3])
          .setAttribute("other:filterable", "true")
          .setAttribute("refs", segment);
          table.put(field, builder);
      }

      applyAttribute(builder, attr, value);
    }
  }
  
  /**
   * Only lists.<name>.apiObject counts; the list name serves as both field name and label in the
   * TxnFieldRules check.
   */
  private void parseList(String key, Connection param) throws DataException {
      // grab the info to create the list fields
      String[] segs = StringUtil.split(key, ".");
      if (segs.length >= 3 && StringUtil.equalsIgnoreCase(segs[2], "apiObject")) {
        String attr = segs[2];
        // list name, e.g. projects
        String segment = segs[1];
        String value = param.getParameters().getString("lists." + segment + "." + attr);
        if (!TxnFieldRules.isAllowed(tableName, segment, segment)) {
            return;
        }
        listApiObjects.put(segment, value);
      }
  }
  
  /**
   * Takes the last /-separated segment and, if it holds hyphens, joins the capitalized pieces:
   * objects/project-task gives ProjectTask, objects/project gives project, and a value without a
   * slash gives an empty name.
   */
  private String toListName(String apiObject) {
      String answer = "";
      String[] segs = StringUtil.split(apiObject, "/");
      if (segs != null && segs.length > 1) {
          answer = segs[segs.length - 1];
      }
      segs = StringUtil.split(answer, "-");
      if (segs.length > 1) {
          answer = "";
          for (String seg : segs) {
              answer += StringUtil.capitalize(seg);
          }
      }
      return answer;
  }
}
