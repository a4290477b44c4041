package BriteTix;

/**
 An expression that refers to a named column of a result table.
 */
public class ObjectReference extends BaseExpression
{
   /**
    * Create an object reference from a name and a table.
    */
   ObjectReference( String aName, ResultSink aTable )
   {
      // The name doubles as the alias, and there is no field, parent, display name or query.
      this( null, null, aName, aTable, aName, null, null );
   }

   //------------------------------------------------------------------------------
   //  Methods
   //------------------------------------------------------------------------------
   /**
   Construct a reference to the given field of a table.

   @param aFle an existing {@link FilterField}

   @param aQry the {@link QueryPlan} making use of this expression

   @param aTable the table the field belongs to
   */
   public ObjectReference( FilterField aFle, QueryPlan aQry, ResultSink aTable )
   {
      // aFle must not be null, since its parent, name and alias are read before the delegated
      // constructor runs.
      this
      (
         aFle,
         aFle.getParent(),
         aFle.getName(),
         aTable,
         aFle.getAlias(),
         null,
         aQry
      );
      // The data type is only set when the field carries column info; otherwise it stays at the
      // default.
      FieldInfo pFle = aFle.getInfo();
      if ( pFle != null )
      {
         ColumnDef lCfc = pFle.getColumn();
         if ( lCfc != null )
         {
            setDataType( ExpressionUtil.typeOf( lCfc ) );
         }
      }
   }

   /**
    Protected copy constructor.

    @param aEfo the expression to make a copy of.

    @throws Exception, thrown by the child class
    */
   protected ObjectReference( ObjectReference aEfo )
   throws Exception
   {
      this
      (
         aEfo.getField(),
         aEfo.getParent(),
         aEfo.getName(),
         aEfo.getTable(),
         aEfo.getAlias(),
         aEfo.getDisplayName(),
         aEfo.getQuery()
      );
      // Type, format and options are copied after construction because the full constructor does
      // not take them.
      setDataType( aEfo.getDataType() );
      setFormat( aEfo.getFormat() );
      setOptions( aEfo.getOptions() );
   }

   /**
    Protected constructor taking every property of the reference.

    @param aNam the field

    @param aDid the parent field

    @param aTbe the name

    @param aTable the table

    @param aPh the alias

    @param aSc the display name

    @param aQry the {@link QueryPlan} making use of this expression
    */
   protected ObjectReference
   (
      Criteria aNam,
      Criteria aDid,
      String aTbe, 
      ResultSink aTable,
      String aPh,
      String aSc,
      QueryPlan aQry
   )
   {
      super( aNam, aDid, aTbe, aTable, aPh, aSc, aQry );
   }

   /**
    * Copies position, name and table from another expression, skipping nulls.
    */
   @Override
   public void copyFrom( Reference aEfo )
   throws Exception
   {
      // skip nulls
      if ( aEfo.isNull() ) return;

      // When both share a position, the old name and table are released from the registry before
      // being overwritten.
      if ( getPosition() == aEfo.getPosition() )
      {
         ColumnRegistry.release( getName(), getTable() );
      }
      // Position, name and table are replaced together, so the reference always points to the
      // table of aEfo.
      setPosition( aEfo.getPosition() );
      setName( aEfo.getName() );
      setTable( aEfo.getTable() );
   }

   /**
    Produce a new instance which is a copy of this node.
    */
   @Override
   protected BaseExpression newInstance()
   throws Exception
   {
      // Uses the copy constructor, so type, format and options go to the new node.
      return new ObjectReference( this );
   }

   /**
    Nothing to resolve for a plain reference.
    */
   @Override
   public void resolve()
   throws Exception
   {
   }
   
   @Override
   public String toString()
   {
      // Example: name "id", table T and display name null give "<id:T:null>".
      return "<" + getName() + ":" + getTable() + ":" + 
         getDisplayName() + ">";
   }

   /**
    Append the field reference to a string buffer. If the
    display name is empty, it will only append
    the name. Otherwise, it will append as
    <em>displayName.name</em>.
    */
   @Override
   public StringBuilder appendPath( StringBuilder pS )
   throws Exception
   {
      // With a display name "t" and name "id" the result is "[t].[id]"; otherwise only "[id]".
      if ( !ExpressionUtil.isEmpty( getDisplayName() ) )
      {
         pS = appendBracketed( pS, getDisplayName() ).append( "." );
      }
      return appendBracketed( pS, getName() );
   }
   
   public static StringBuilder appendBracketed
   (
      StringBuilder aSbd,
      String aStr 
   )
   {
      // Brackets inside the name are escaped so they do not end the bracketed part early.
      aStr = Quoting.escape( aStr, "[","]" );
      
      aSbd.append( "[" ).append( aStr ).append( "]" );
      return aSbd;
   }
}
