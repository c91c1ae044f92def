/*
 * Response body shape, with T bound by JsonRpcRequest to the caller's requested type. Unknown
 * fields are ignored, and result and error may each be absent, which leaves them null.
 */
package jsonrpc;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
class JsonRpcResponseEnvelope<T> {

    @JsonProperty(required = true)
    public String jsonrpc = "2.0";
    @JsonProperty(required = false)
    public T result;
    @JsonProperty(required = false)
    public JsonRpcErrorEnvelope error;
    @JsonProperty(required = true)
    public Long id;

}
