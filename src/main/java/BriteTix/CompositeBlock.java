/*
 * Groups child nodes in the order they were added; accept forwards the visitor to each child in
 * that order and makes no visit for the block itself. initialize does nothing, and each call to
 * newResultBuffer returns a new empty collection.
 */
package BriteTix;

import java.util.ArrayList;
import java.util.List;

/** Node that holds child nodes and passes visitors on to each of them. */
public abstract class CompositeBlock
  extends ChildNode
{
  private List<ChildNode> childNodes = new ArrayList<ChildNode>();
  
  protected CompositeBlock()
  {
    super(null);
  }
  
  public void addChild(ChildNode node)
  {
    childNodes.add(node);
  }
  
  public List<ChildNode> getChildren()
  {
    // The live list is returned, so callers that change it change this block's children.
    return childNodes;
  }
  
  @Override
  public void initialize(SortCollection<SortItem> driverBuffer) {}
  
  @Override
  public SortCollection<SortItem> newResultBuffer()
  {
    return new SortCollection<SortItem>();
  }
  
  @Override
  public void accept(NodeVisitor visitor)
    throws Exception
  {
    for (ChildNode node : childNodes) {
      node.accept(visitor);
    }
  }
}
