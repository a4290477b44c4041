/*
 * Deletes records by sending a REST request built from the object type and record ids. In bulk
 * mode the ids come from running the bulk select against the graph and joining promoted-field
 * values with commas; otherwise one key is parsed from the current record. Status rows are then
 * written, and a single delete also reports one affected row.
 */
package BriteTix;

public class DeleteRecordCommand extends AbstractBulkResponseHandler
{
	private boolean bulkMode;
	private TempStore graph;

	protected void configure(Connector connector) throws DataException
	{
		// Bulk mode holds only when the table carries bulk data; it picks the id source and
		// whether success rows are synthesized.
		bulkMode = table.getBulkData() != null;
		tableName = connection.getParameters().get("table");
		String id = "";
		String type = tableInfo.getProperty("queryObject");
		// Document-type objects use a mapped object name in the path instead of the queryObject
		// property.
		if (StringUtil.equalsIgnoreCase(tableInfo.getProperty("type"), "rootDocTypeObject") || StringUtil.equalsIgnoreCase(tableInfo.getProperty("type"), "ownedDocTypeObject"))
			type = TypeMapper.getObjectName(tableInfo);
		Connector request;
		if (bulkMode)
		{
			graph = connection.getGraph();
			Object json = null;
			ResultSink clientResult = ResultSink.forTable(table.getBulkData().getSelect());
			ResultCursor resultCursor;
			try
			{
				resultCursor = graph.execute(clientResult);
			}
			catch (Exception e)
			{
				throw ExceptionHelper.toChecked((Throwable)e);
			}
			RowReader r = new RowReader(resultCursor, table, fieldMap, connection);
			ColumnDef[] columns = r.columns;
			String[] promotedFields = r.promotedFields;
			StringBuilder returnedRows = new StringBuilder();
			// Each cursor row appends every promoted field value plus a comma, so two rows of one
			// field give "7,9," before the trailing comma is trimmed.
			while (resultCursor.next())
			{
				RowFactory.create();
				for (int i = 0; i < r.promotedFields.length; i++)
					returnedRows.append(resultCursor.getValue(resultCursor.findColumn(promotedFields[i]))).append(",");
			}
			id = returnedRows.toString();
			id = StringUtil.trimEnd(id, ',');
			// An empty id list means nothing matched, so no request is sent and no status rows are
			// written.
			if (id.length() == 0)
				return;
			request = TypeMapper.createRequest(connection, TypeMapper.getBasePath() + type + "/" + id);
		}
		else
		{
			request = TypeMapper.createRequest(connection, StringUtil.format(TypeMapper.getBasePath() + type + "/{0}", TypeMapper.parseKey(reader.getRecord()).getId()));
		}
		RestRequest writer = new RestRequest(request, reader);
		try
		{
			writer.execute();
		}
		catch (DataException e)
		{
			// The error parsed from the JSON response is preferred; the caught exception's own
			// message is the fallback.
			DataException odfException = RestRequest.parseError(writer.getResponse(), "json", request);
			StringBuilder errMsg = new StringBuilder();
			if (odfException != null)
				errMsg.append(StringUtil.getMessage(odfException));
			else
				errMsg.append(StringUtil.getMessage(e));
			throw ExceptionHelper.wrapWithContext(e, new ErrorBuilder(ErrorCategory.DATA_SOURCE, "Failed to delete record for: " + errMsg));
		}
		collectResults(id);
		writeStatusRows();
		if (!bulkMode)
		{
			connection.current().set("@affectedrows", "1");
			connection.writeRow();
		}
		return;
	}

	private void collectResults(String id)
		throws DataException
	{
		// Success rows are made only when bulk mode left no status rows, one per comma-separated
		// key.
		if (bulkMode && statusRows.size() == 0)
		{
			String[] keys = StringUtil.split(id, ",");
			for (String key : keys)
			{
				UpdateSink row = RowFactory.create();
				row.setValue("Success", "true");
				row.setValue("key", key);
				statusRows.add(row);
			}
		}
	}
}
