package BriteTix;

class PathRowAggregator extends AggregateFunction
{
	public PathRowAggregator( Boundary boundary, Schema schema ) {
		super( boundary, schema );
	}

	@Override
	protected AggregateState createState( RowSource data, ColumnList columns ) throws Exception {
		// Reads field -1 at index 1 as the aggregated input.
		return new ChunkAggregator( this, data.getField( -1, 1 ), columns );
	}

	class ChunkAggregator extends AggregateState {
		public ChunkAggregator( PathRowAggregator aggregator, Field field, ColumnList columns ) {
			super( aggregator, field, columns );
		}

		@Override
		protected AggregateNode createNode( RowSchema schema, int size, boolean add ) {
			AggregateNode node = super.createNode( schema, size, add );
			// Only nodes at or beyond the schema depth get a keyed map to collect values.
			if ( schema.size()<=size ) node.setValue( new KeyedMap( getContext() ) );
			return node;
		}

		@Override
		protected Value accumulate( AggregateNode node, Value value ) throws Exception {
			// Each value is a two-element list: element 0 is the key, element 1 the value added.
			ValueList vector = (ValueList)value;
			Value k = vector.get( 0 );
			Value v = vector.get( 1 );
			RowKey key = ListRowReader.createKey( k );
			KeyedMap map = (KeyedMap)node.getValue();
			KeyedEntry entry = map.get( key );
			// The first time a key is seen, a new bucket is created for it before the value is
			// added.
			if ( entry==null ) {
				entry = new ValueBucket( 0, true, key );
				map.put( key, entry );
			}
			entry.add( v );
			return node;
		}
	}
}
