package jsonrpc;

/**
 * Used for propagating JsonRpc error responses during jsonrpc method execution.
 */
public class JsonRpcException extends Exception {
    /**
     * Keep this value fixed so serialized instances stay compatible.
     */
    private static final long serialVersionUID = 4085442369227396202L;
    /**
     * The server's error code, copied unchanged. It is 0 when the error object had no code.
     */
    private int mErrorCode;

    /**
     * @param msg
     *            Error message of the jsonrpc server response.
     * @param errorCode
     *            Error code of the jsonrpc server response.
     */
    public JsonRpcException(String msg, int errorCode) {
        super(msg);
        mErrorCode = errorCode;
    }

    /**
     * @return The jsonrpc server error code for this exception.
     */
    public int getErrorCode() {
        return mErrorCode;
    }

}
