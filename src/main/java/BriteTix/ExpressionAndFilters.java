/*
 * Holds a collection of expressions and a collection of filters together in two final fields,
 * stored as given.
 */
package BriteTix;

import java.util.Collection;

public class ExpressionAndFilters {
	final Collection<Expression> expressions;
	final Collection<Filter> filters;
	
	ExpressionAndFilters(Collection<Expression> expressions, 
			Collection<Filter> filters) 
	{
		this.expressions = expressions;
		this.filters = filters;
	}
}
