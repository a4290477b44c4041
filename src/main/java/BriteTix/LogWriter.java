/*
 * Forwards writeLog calls reflectively to the wrapped object's writeLog(int, String), registered
 * at index 0.
 */
package BriteTix;

public class LogWriter extends ReflectiveWrapper
{
    
    public LogWriter(Object obj) throws Exception
    {
        super(obj, 1);
        registerMethod(0, "writeLog", new Class[] {intType, stringType});
    }
    
    public void writeLog(int logLevel, String msg) throws Exception
    {
        invoke(0, Integer.valueOf(logLevel), msg);
    }
}
