package BriteTix;

/**
 * Exception thrown by the evaluation engine
 */
public class EvaluationException extends Exception
{
   /**
    * This is the offset in the evaluated string at which the error occurred.
    */
   private int position;
   
   /**
    * Constructor
    * @param pos position where the exception occurred
    * @param msg error message
    */
   public EvaluationException(int pos, String msg)
   {
      super(msg);
      position = pos;
   }
   
   /**
    * Constructor
    * @param pos position where the exception occurred
    * @param msg error message
    * @param t cause of the exception
    */
   public EvaluationException(int pos, String msg, Throwable t)
   {
      super(msg, t);
      position = pos;
   }   

   /**
    * Get the position where the exception occurred
    * @return the position in the string where the exception occurred
    */
   public int getPosition()
   {
      return(position);
   }
   
   /**
    * Set the exception position value.  Used internally.
    * @param pos new position for the exception
    */
   public void setPosition(int pos)
   {
      // The position can be changed after construction.
      position = pos;
   }
   
   /**
    * Get string representation of the exception
    * @return string representation of the exception.
    */
   @Override
   public String toString()
   {
      // The output reads, for example, "Evaluation error at position 5: msg".
      return("Evaluation error at position " + position + ": " + getMessage());
   }
}
