/*
 * Composite block carrying a depth value; clone deep-copies each child through its own clone, then
 * applies copyFrom(this).
 */
package BriteTix;

class ParenthesizedExpression extends CompositeBlock
{
	public ParenthesizedExpression(int n)
	{
		m_n = n;
	}
	
	
	public Object clone()
	{
		ParenthesizedExpression option = new ParenthesizedExpression(m_n);
		
		for(ChildNode src : getChildren())
			option.addChild((ChildNode)src.clone());
		option.copyFrom(this);		
		return option;
	}
	
	
	public int getDepth()
	{
		return m_n;
	}

	
	private int m_n;
}
