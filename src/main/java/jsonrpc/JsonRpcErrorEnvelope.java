/*
 * Holds the code and message of a JSON-RPC error object, and ignores any other fields it contains.
 */
package jsonrpc;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
class JsonRpcErrorEnvelope {
	public int code;
	public String message;
}
