/*
 * Cursor base that marks itself non-scrollable; reset only rewinds the position.
 */
package BriteTix;

class ForwardOnlyBase
  extends CursorBase
{
  public ForwardOnlyBase()
  {
    scrollable = false;
  }
  
  @Override
  protected void reset()
  {
    resetPosition();
  }
}
