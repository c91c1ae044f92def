/*
 * Request body fields that execute serializes with Jackson; jsonrpc is fixed to "2.0" and params
 * starts empty.
 */
package jsonrpc;

import java.util.HashMap;
import java.util.Map;

class JsonRpcRequestEnvelope {

    public long id;
    public String method;
    public String jsonrpc = "2.0";
    public Map<String, Object> params = new HashMap<String, Object>();

}
