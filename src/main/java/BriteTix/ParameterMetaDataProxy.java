/*
 * Wraps a JDBC ParameterMetaData and forwards each metadata call to it inside a CallScope that is
 * entered before the call and closed after it. If the delegate throws, the same exception is
 * rethrown, and any failure from closing the scope is attached to it as suppressed, so the caller
 * sees the original error. On success, a failure from closing propagates instead of the result.
 * getImpl and isProxyFor reach the wrapped object directly, with no scope.
 */
package BriteTix;

import java.sql.ParameterMetaData;
import java.sql.SQLException;

public class ParameterMetaDataProxy implements ProxyTarget, ParameterMetaData {
   private final ParameterMetaData delegate;

   public ParameterMetaDataProxy(ParameterMetaData delegate) {
      this.delegate = delegate;
   }

   /**
    * The cast is unchecked, so asking for the wrong type fails only where the result is used.
    */
   public <T> T getImpl() {
      return (T)this.delegate;
   }

   /**
    * Tests the wrapped object rather than this proxy, and unlike isWrapperFor it does not enter a
    * scope.
    */
   public boolean isProxyFor(Class<?> type) {
      return type.isInstance(this.delegate);
   }

   public int getParameterCount() throws SQLException {
      // The scope is entered before the delegate call so the whole call runs inside it; a null
      // scope is tolerated and is simply not closed.
      CallScope scope = CallScope.enter();
      Throwable failure = null;

      int result;
      try {
         result = this.delegate.getParameterCount();
      } catch (Throwable error) {
         failure = error;
         throw error;
      } finally {
         // On failure, a close error is added to the original exception as suppressed; on success,
         // a close error is thrown from here and the result is never returned.
         if (scope != null) {
            if (failure != null) {
               try {
                  scope.close();
               } catch (Throwable closeError) {
                  failure.addSuppressed(closeError);
               }
            } else {
               scope.close();
            }
         }

      }

      return result;
   }

   /**
    * Forwards the nullability query for the 1-based parameter index unchanged, with the same scope
    * handling as getParameterCount.
    */
   public int isNullable(int param) throws SQLException {
      CallScope scope = CallScope.enter();
      Throwable failure = null;

      int result;
      try {
         result = this.delegate.isNullable(param);
      } catch (Throwable error) {
         failure = error;
         throw error;
      } finally {
         if (scope != null) {
            if (failure != null) {
               try {
                  scope.close();
               } catch (Throwable closeError) {
                  failure.addSuppressed(closeError);
               }
            } else {
               scope.close();
            }
         }

      }

      return result;
   }

   /**
    * Forwards the signedness query for the parameter, with the same scope and exception handling
    * as the other forwarding methods.
    */
   public boolean isSigned(int param) throws SQLException {
      CallScope scope = CallScope.enter();
      Throwable failure = null;

      boolean result;
      try {
         result = this.delegate.isSigned(param);
      } catch (Throwable error) {
         failure = error;
         throw error;
      } finally {
         if (scope != null) {
            if (failure != null) {
               try {
                  scope.close();
               } catch (Throwable closeError) {
                  failure.addSuppressed(closeError);
               }
            } else {
               scope.close();
            }
         }

      }

      return result;
   }

   /**
    * Forwards the precision query unchanged; the delegate's value, including any SQLException,
    * reaches the caller as is.
    */
   public int getPrecision(int param) throws SQLException {
      CallScope scope = CallScope.enter();
      Throwable failure = null;

      int result;
      try {
         result = this.delegate.getPrecision(param);
      } catch (Throwable error) {
         failure = error;
         throw error;
      } finally {
         if (scope != null) {
            if (failure != null) {
               try {
                  scope.close();
               } catch (Throwable closeError) {
                  failure.addSuppressed(closeError);
               }
            } else {
               scope.close();
            }
         }

      }

      return result;
   }

   /**
    * Forwards the scale query for the parameter, wrapped in a scope like every other delegate call
    * here.
    */
   public int getScale(int param) throws SQLException {
      CallScope scope = CallScope.enter();
      Throwable failure = null;

      int result;
      try {
         result = this.delegate.getScale(param);
      } catch (Throwable error) {
         failure = error;
         throw error;
      } finally {
         if (scope != null) {
            if (failure != null) {
               try {
                  scope.close();
               } catch (Throwable closeError) {
                  failure.addSuppressed(closeError);
               }
            } else {
               scope.close();
            }
         }

      }

      return result;
   }

   /**
    * Returns the delegate's SQL type code for the parameter, with no mapping or translation by
    * this proxy.
    */
   public int getParameterType(int param) throws SQLException {
      CallScope scope = CallScope.enter();
      Throwable failure = null;

      int result;
      try {
         result = this.delegate.getParameterType(param);
      } catch (Throwable error) {
         failure = error;
         throw error;
      } finally {
         if (scope != null) {
            if (failure != null) {
               try {
                  scope.close();
               } catch (Throwable closeError) {
                  failure.addSuppressed(closeError);
               }
            } else {
               scope.close();
            }
         }

      }

      return result;
   }

   /**
    * Returns the delegate's database-specific type name for the parameter, inside a call scope.
    */
   public String getParameterTypeName(int param) throws SQLException {
      CallScope scope = CallScope.enter();
      Throwable failure = null;

      String result;
      try {
         result = this.delegate.getParameterTypeName(param);
      } catch (Throwable error) {
         failure = error;
         throw error;
      } finally {
         if (scope != null) {
            if (failure != null) {
               try {
                  scope.close();
               } catch (Throwable closeError) {
                  failure.addSuppressed(closeError);
               }
            } else {
               scope.close();
            }
         }

      }

      return result;
   }

   /**
    * Returns the delegate's Java class name for the parameter, inside a call scope.
    */
   public String getParameterClassName(int param) throws SQLException {
      CallScope scope = CallScope.enter();
      Throwable failure = null;

      String result;
      try {
         result = this.delegate.getParameterClassName(param);
      } catch (Throwable error) {
         failure = error;
         throw error;
      } finally {
         if (scope != null) {
            if (failure != null) {
               try {
                  scope.close();
               } catch (Throwable closeError) {
                  failure.addSuppressed(closeError);
               }
            } else {
               scope.close();
            }
         }

      }

      return result;
   }

   /**
    * Returns the delegate's parameter mode for the parameter, inside a call scope.
    */
   public int getParameterMode(int param) throws SQLException {
      CallScope scope = CallScope.enter();
      Throwable failure = null;

      int result;
      try {
         result = this.delegate.getParameterMode(param);
      } catch (Throwable error) {
         failure = error;
         throw error;
      } finally {
         if (scope != null) {
            if (failure != null) {
               try {
                  scope.close();
               } catch (Throwable closeError) {
                  failure.addSuppressed(closeError);
               }
            } else {
               scope.close();
            }
         }

      }

      return result;
   }

   /**
    * Unwrapping is answered entirely by the delegate, so the result depends on what the wrapped
    * object can unwrap to, not on this proxy's own type.
    */
   public <T> T unwrap(Class<T> type) throws SQLException {
      CallScope scope = CallScope.enter();
      Throwable failure = null;

      Object result;
      try {
         result = this.delegate.unwrap(type);
      } catch (Throwable error) {
         failure = error;
         throw error;
      } finally {
         if (scope != null) {
            if (failure != null) {
               try {
                  scope.close();
               } catch (Throwable closeError) {
                  failure.addSuppressed(closeError);
               }
            } else {
               scope.close();
            }
         }

      }

      return (T)result;
   }

   /**
    * Also answers for the delegate, but runs inside a scope, unlike isProxyFor.
    */
   public boolean isWrapperFor(Class<?> type) throws SQLException {
      CallScope scope = CallScope.enter();
      Throwable failure = null;

      boolean result;
      try {
         result = this.delegate.isWrapperFor(type);
      } catch (Throwable error) {
         failure = error;
         throw error;
      } finally {
         if (scope != null) {
            if (failure != null) {
               try {
                  scope.close();
               } catch (Throwable closeError) {
                  failure.addSuppressed(closeError);
               }
            } else {
               scope.close();
            }
         }

      }

      return result;
   }
}
