package BriteTix;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Calls methods of an object known only at run time: each slot is bound to one public method, found by name and
 * parameter types, and invoke calls the method of a slot.
 */
public class ReflectiveWrapper
{
    protected static final Class<?> intType = int.class;
    protected static final Class<?> stringType = String.class;

    private final Object target;
    private final Method[] methods;

    public ReflectiveWrapper(Object target, int slots)
    {
        this.target = target;
        this.methods = new Method[slots];
    }

    /** Binds the slot to the target's method; throws NoSuchMethodException when it has none such. */
    public void registerMethod(int slot, String name, Class<?>[] parameterTypes) throws Exception
    {
        Method method = target.getClass().getMethod(name, parameterTypes);
        // a public method of a class that is not public is reached this way too
        method.trySetAccessible();
        methods[slot] = method;
    }

    /** Calls the slot's method; what the method throws is thrown as it is. */
    public Object invoke(int slot, Object... arguments) throws Exception
    {
        try {
            return methods[slot].invoke(target, arguments);
        }
        catch (InvocationTargetException ex) {
            Throwable cause = ex.getCause();
            if (cause instanceof Exception) throw (Exception) cause;
            if (cause instanceof Error) throw (Error) cause;
            throw ex;
        }
    }
}
