package com.zalvivan.shoployal.util.logs.logging;

public interface IErrorReporter {
    /**
     * Report an exception to any configured mechanisms. 
     * @param exception the exception to report
     */
    void reportException(Throwable exception);
    /**
     * @return The log tag to use for application logging/debugging.
     */
    String getLogTag();
    
    /**
     * Gates Log.d, Log.m and the response body logging in JsonRpcRequest.
     */
    boolean isLogDEnabled();
    
    /**
     * Gates only Log.v.
     */
    boolean isLogVEnabled();
    
}
