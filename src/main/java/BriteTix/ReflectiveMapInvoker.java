/*
 * Wraps an object so its create(Map) method is invoked by reflection.
 */
package BriteTix;

import java.util.Collections;
import java.util.Map;

/**
 * Calls the object's create(Map) method through a one-slot ReflectiveWrapper.
 */
public class ReflectiveMapInvoker {
	private final ReflectiveWrapper invoker;
	  
    public ReflectiveMapInvoker(Object o) throws Exception {
        invoker = new ReflectiveWrapper(o, 1);
        invoker.registerMethod(0, "create", 
            new Class[]{java.util.Map.class});
    }
  
    public Object invoke(Map arg) throws Exception {
        // Passes an unmodifiable view, so the target can't change the caller's map through it.
        Map arg2 = Collections.unmodifiableMap(arg);
        return invoker.invoke(0, arg2);
    }
  
}
