/*
 * Translates numeric JSON-RPC error codes into named string constants, with a fallback for any
 * code it does not know. The table is filled once in the private constructor of the eagerly
 * created singleton and is only read afterwards.
 */
package com.zalvivan.shoployal.bl;

import java.util.HashMap;

import jsonrpc.JsonRpcException;

public class ErrorCodeHelper {

    public static final String UNKNOWN_ERROR = "UnknownError";
    public static final String ERR_INTERNAL_DB_ERROR = "ERR_INTERNAL_DB_ERROR";
    public static final String ERR_INVALID_AUTH_TOKEN = "ERR_INVALID_AUTH_TOKEN";
    public static final String ERR_NO_SUCH_CATEGORY = "ERR_NO_SUCH_CATEGORY";
    public static final String ERR_NO_SUCH_SHOP = "ERR_NO_SUCH_SHOP";
    public static final String ERR_NO_SUCH_ITEM = "ERR_NO_SUCH_ITEM";
    public static final String ERR_DEVICE_ALREADY_REGISTERED = "ERR_DEVICE_ALREADY_REGISTERED";
    public static final String ERR_NO_SUTCH_DEVICE = "ERR_NO_SUTCH_DEVICE";
    private static ErrorCodeHelper ourInstance = new ErrorCodeHelper();
    /**
     * Keys are the error codes reported in exceptions; values are the constants declared above.
     */
    private HashMap<Integer,String> errorHashMap;

    public static ErrorCodeHelper getInstance(){
        return ourInstance;
    }

    private ErrorCodeHelper(){

        errorHashMap = new HashMap<Integer, String>();

        errorHashMap.put(-1005, ERR_INTERNAL_DB_ERROR);
        errorHashMap.put(-1006, ERR_INVALID_AUTH_TOKEN);
        errorHashMap.put(-1050, ERR_NO_SUCH_CATEGORY);
        errorHashMap.put(-1051, ERR_NO_SUCH_SHOP);
        errorHashMap.put(-1052, ERR_NO_SUCH_ITEM);
        errorHashMap.put(-1053, ERR_DEVICE_ALREADY_REGISTERED);
        errorHashMap.put(-1054, ERR_NO_SUTCH_DEVICE);
    }

    /**
     * A code missing from the table, such as 0 or any positive value, returns UNKNOWN_ERROR rather
     * than null, so callers can safely call equals on the result.
     */
    public String getErrorByCode(int errorCode){
        if(errorHashMap.containsKey(errorCode)){
            return errorHashMap.get(errorCode);
        }
        else{
            return UNKNOWN_ERROR;
        }
    }

    /**
     * True only when the exception's code maps to ERR_NO_SUTCH_DEVICE; every other code, known or
     * unknown, gives false.
     */
    public boolean isNoSutchDeviceException(JsonRpcException ex){
        if(getErrorByCode(ex.getErrorCode()).equals(ERR_NO_SUTCH_DEVICE)){
            return true;
        }
        return false;
    }
}
