package com.zalvivan.shoployal.util.logs.logging;

import com.zalvivan.shoployal.util.DateTimeHelper;
import com.zalvivan.shoployal.util.DebugHelper;

/**
 * Static wrappers around android.util.Log. No logcat output is written while no reporter is known.
 */
public class Log {

    /**
     * Read once when the class loads. A reporter registered later is never seen here, so
     * registration must happen before Log is first touched.
     */
    private static IErrorReporter mReporter = ErrorReporingProvider.getReporter();

    /**
     * <p>Wrapper class for logging D method.</p>
     * 
     * <p>Checks if debuglogging is enabled</p>
     * 
     * @param msg
     * @param t
     */
    public static void d(String msg, Throwable t) {
        
        if (mReporter != null && mReporter.isLogDEnabled()) {
            android.util.Log.d(mReporter.getLogTag(), msg, t);
        }
        
    }

    
    /**
     * <p>Wrapper class for logging D method.</p>
     * 
     * <p>Checks if debuglogging is enabled</p>
     * 
     * @param msg
     */
    public static void d(String msg) {
        
        if (mReporter != null && mReporter.isLogDEnabled()) {
            android.util.Log.d(mReporter.getLogTag(), msg);
        }
        
        // Runs even with no reporter or with the debug flag off, so every message still reaches
        // the debug buffer as one HTML line, e.g. "<b>timestamp</b> msg<br>".
        DebugHelper.appendDebug("<b>"+DateTimeHelper.getCurrentTimeStamp()+"</b> "+msg+"<br>\n");
    }

    /**
     * <p>Logs a method only with no parameters</p>
     * 
     * <p>Example:<p>
     * 
     * <p>Log.m("WelcomeActivity", "onCreated");</p>
     * <p>will give this output:</p>
     * <p>WelcomeActivity.onCreated()</p>
     * @param theClass
     * @param method
     */
    public static void m(String theClass, String method) {

        // A bare null selects the String[] overload because it is the more specific type, giving
        // "Class.method()".
        m(theClass, method, null);
        
    }
    
    
    /**
     * Logs methods with String parameters
     * 
     * <p>Example:</p>
     * 
     * <p>Log.m("WelcomeActivity", "onCreated", new String[] {"p1", "p2"))</p>
     * 
     * <p>Will give this output</p>
     * 
     * <p>WelcomeActivity.onCreated(p1, p2)</p>
     * 
     * @param theClass
     * @param method
     * @param args
     */
    public static void m(String theClass, String method, String[] args) {
        
        
        // Gated by the debug flag but written at verbose priority. Null args give empty
        // parentheses, and null elements print as "null".
        if (mReporter != null && mReporter.isLogDEnabled()) {
            
            StringBuilder sb = new StringBuilder(theClass);
            sb.append(".").append(method).append("(");
            
            if (args != null) {
                boolean firstParam = true;
                for (int i = 0; i < args.length; i++) {
                    if (!firstParam) {
                        sb.append(", ");
                    }
                    
                    sb.append(args[i]);
                    firstParam = false;
                }
            }
            sb.append(")");
            
            android.util.Log.v(mReporter.getLogTag(), sb.toString());
        }
        

    }

    
    /**
     * Logs methods with Object parameters
     * 
     * <p>Example:</p>
     * 
     * <p>Log.m("WelcomeActivity", "onCreated", new Object[] {"p1", 2}))</p>
     * 
     * <p>Will give this output</p>
     * 
     * <p>WelcomeActivity.onCreated(p1, 2)</p>
     * 
     * @param theClass
     * @param method
     * @param args
     */
    public static void m(String theClass, String method, Object[] args) {
        
        
        if (mReporter != null && mReporter.isLogDEnabled()) {
            
            StringBuilder sb = new StringBuilder(theClass);
            sb.append(".").append(method).append("(");
            
            if (args != null) {
                boolean firstParam = true;
                for (int i = 0; i < args.length; i++) {
                    if (!firstParam) {
                        sb.append(", ");
                    }
                    
                    // Null elements print as NULL!!, e.g. {"p1", null} gives "X.m(p1, NULL!!)".
                    if(args[i] != null){
                        if(args[i].getClass().isPrimitive()){
                            sb.append(args[i]);
                        }else{
                            sb.append(args[i].toString());
                        }
                    }else{
                        sb.append("NULL!!");
                    }
                    firstParam = false;
                }
            }
            sb.append(")");
            
            android.util.Log.v(mReporter.getLogTag(), sb.toString());
        }
        

    }
    
    /**
     * <p>Wrapper class for logging V method.</p>
     * 
     * <p>Checks if verbose logging is enabled</p>
     * 
     * @param msg
     * @param t
     */
    public static void v(String msg, Throwable t) {
        
        if (mReporter != null && mReporter.isLogVEnabled()) {
            android.util.Log.v(mReporter.getLogTag(), msg, t);
        }
        
    }

    /**
     * <p>Wrapper class for logging V method.</p>
     * 
     * <p>Checks if verbose logging is enabled</p>
     * 
     * @param msg
     */
    public static void v(String msg) {
        
        if (mReporter != null && mReporter.isLogVEnabled()) {
            android.util.Log.v(mReporter.getLogTag(), msg);
        }
        
    }
    
    
    
    /**
     * <p>Delivers throwable to the registered error reporter</p>
     * 
     * @param t the catched throwable
     */
    public static void wtf(Throwable t) {
        
        // Reporting needs only a reporter. It does not depend on the debug or verbose flags.
        if (mReporter != null) {
            mReporter.reportException(t);
        }
        
    }
    
    
    /**
     * <p>Gives I log with throwable</p>
     * 
     * @param msg
     * @param t
     */
    public static void i(String msg, Throwable t) {
        
        if (mReporter != null) {
            android.util.Log.i(mReporter.getLogTag(), msg, t);
        }
        
    }

    /**
     * <p>Gives I log</p>
     * 
     * @param msg
     */
    public static void i(String msg) {
        
        if (mReporter != null) {
            android.util.Log.i(mReporter.getLogTag(), msg);
        }
        
    }

    
    /**
     * <p>"Special" log for performance tracking</p>
     * 
     * @param msg the log message
     */
    public static void p(String msg) {
        
        if (mReporter != null) {
            // Written at debug priority but not gated by the debug flag.
            android.util.Log.d(mReporter.getLogTag(), "[PERFORMANCE] " + msg);
        }
        
    }

    
}
