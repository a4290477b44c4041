package BriteTix;

/**
 * A paged read whose rows a subclass may write out in another shape: processRow gets each row read and writes it
 * (as it is, by default) or rows of its own made with rowSink.newRow().
 */
public class UpdateSourceBase extends ReadByQueryReport
{
  /** The connection's settings. */
  protected ConnectionSettings settings;
  protected final RowSink rowSink = new RowSink();

  /** Writes the rows of the statement: the row read, or the rows made with newRow. */
  protected final class RowSink
  {
    private Row pending;

    public UpdateSink newRow()
    {
      pending = new Row();
      return pending;
    }

    public void writeRow()
    {
      if (pending != null)
      {
        request.getOutput().add(pending);
        pending = null;
      }
      else
        request.finish();
    }
  }

  @Override
  public void initialize(Connection c) throws DataException
  {
    super.initialize(c);
    settings = connection;
  }

  @Override
  public void onComplete(UpdateSink row) throws DataException
  {
    applyResult(row);
    processRow(row);
  }

  public void processRow(UpdateSink row) throws DataException
  {
    rowSink.writeRow();
  }
}
