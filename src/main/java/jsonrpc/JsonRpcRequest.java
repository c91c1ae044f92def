/*
 * Builds one JSON-RPC 2.0 call, sends it by HTTP POST and turns the reply into a typed result. A
 * constructor fixes the target URI, the method name and a process-wide increasing id in a
 * JsonRpcRequestEnvelope, and setParameter fills its params map. Then execute serializes the
 * envelope with Jackson, while executeSpecialRequest builds the same body with org.json. Both
 * paths send through the instance's HttpClient and HttpRequest, save the response headers and
 * parse a JsonRpcResponseEnvelope parameterized by the requested type. A server error becomes a
 * JsonRpcException, and a Jackson parse or mapping failure becomes a JSONException.
 */
package jsonrpc;

import com.zalvivan.corelibrary.http.HttpClient;
import com.zalvivan.corelibrary.http.HttpRequest;
import com.zalvivan.corelibrary.util.StreamHelper;
import com.zalvivan.corelibrary.util.StringHelper;
import com.zalvivan.shoployal.util.logs.logging.ErrorReporingProvider;
import com.zalvivan.shoployal.util.logs.logging.Log;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.SerializableString;
import com.fasterxml.jackson.core.io.CharacterEscapes;
import com.fasterxml.jackson.core.io.SerializedString;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.type.TypeFactory;

import java.io.IOException;
import java.lang.reflect.Type;
import java.net.URI;
import java.util.Arrays;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonRpcRequest {

    /**
     * Both timeouts default to 30 * 1000 = 30000 ms, which is 30 seconds, and the shorter
     * constructors use them.
     */
    public static final int DEFAULT_CONNECTION_TIMEOUT_IN_MILLIS = 30 * 1000;
    public static final int DEFAULT_SOCKET_TIMEOUT_IN_MILLIS = 30 * 1000;
    public static final boolean DEFAULT_ALLOW_NOT_TRUSTED_CERT = false;

    /**
     * The client and request are created once per instance and reused by every execute call, and
     * each call replaces the request entity.
     */
    private HttpClient mHttpClient;
    private HttpRequest mHttpRequest;
    private JsonRpcRequestEnvelope mJsonRpcRequestEnvelope;
    /**
     * Null until an execute call receives a response, and each later call overwrites it.
     */
    private List<Header> mResponseHeaders;
    private String methodName;

    /**
     * Shared across all instances and incremented under the class lock in the constructor, so the
     * first request gets id 1 and requests built concurrently get distinct ids.
     */
    private static long mId = 0;

    public JsonRpcRequest(URI serverURI, String serverMethodName, boolean allowNotTrustedCert, int connectionTimeoutInMillis, int socketTimeoutInMillis) {
        mHttpClient = new HttpClient(allowNotTrustedCert, connectionTimeoutInMillis, socketTimeoutInMillis);
        mHttpRequest = new HttpRequest(serverURI, "POST");
        mJsonRpcRequestEnvelope = new JsonRpcRequestEnvelope();
        mJsonRpcRequestEnvelope.method = serverMethodName;
        methodName = serverMethodName;
        synchronized (JsonRpcRequest.class) {
            mJsonRpcRequestEnvelope.id = ++mId;
        }
    }

    public JsonRpcRequest(URI serverURI, String serverMethodName, boolean allowNotTrustedCert) {
        this(serverURI, serverMethodName, allowNotTrustedCert, DEFAULT_CONNECTION_TIMEOUT_IN_MILLIS, DEFAULT_SOCKET_TIMEOUT_IN_MILLIS);
    }

    public JsonRpcRequest(URI serverURI, String serverMethodName) {
        this(serverURI, serverMethodName, DEFAULT_ALLOW_NOT_TRUSTED_CERT, DEFAULT_CONNECTION_TIMEOUT_IN_MILLIS, DEFAULT_SOCKET_TIMEOUT_IN_MILLIS);
    }

    /**
     * Stores into the envelope's HashMap, so a repeated name replaces the earlier value and the
     * key order in the sent JSON is not fixed. It returns this for chaining, e.g.
     * setParameter("a", 1).setParameter("b", "x").
     */
    public JsonRpcRequest setParameter(String name, Object value) {
        mJsonRpcRequestEnvelope.params.put(name, value);
        return this;
    }

    /**
     * Same effect as the Object overload, and overload resolution picks it for numeric arguments.
     */
    public JsonRpcRequest setParameter(String name, Number value) {
        mJsonRpcRequestEnvelope.params.put(name, value);
        return this;
    }

    public <T> T execute(Class<T> returnType) throws JsonRpcException, IOException, JSONException {
        // The cast selects the Type overload; without it the call would resolve to this Class
        // overload again and recurse.
        return execute((Type) returnType);
    }

    /**
     * Executes this jsonrpc request and returns the result with the desired type.
     * 
     * @param type
     *            The desired return type
     * @return Returns the result of the JsonRpcResponseEnvelope parsed with Jackson.
     * @throws JsonRpcException
     *             If the server returns an error with the corresponding jsonrpc response envelope
     * @throws IOException
     *             If communication error occurs
     * @throws JSONException
     *             If parsing of the server response was unsuccessful
     */
    public <T> T execute(Type type) throws JsonRpcException, IOException, JSONException {
        try {

            // JSON serialization based on parameters
            // This mapper both writes the request and reads the response. Its custom escapes pass
            // characters through StringHelper.escapeJavaStyleString.
            ObjectMapper objectMapper = new ObjectMapper(new JsonFactory().setCharacterEscapes(new CharacterEscapes() {
                @Override
                public int[] getEscapeCodesForAscii() {
                    // An empty table gives no ASCII character a predefined escape code, so
                    // escaping is left to getEscapeSequence.
                    return new int[0];
                }

                @Override
                public SerializableString getEscapeSequence(int ch) {
                    // Each character code is turned into a one-character string and escaped by
                    // StringHelper.escapeJavaStyleString.
                    return new SerializedString(StringHelper.escapeJavaStyleString(Character.valueOf((char) ch).toString(), true));
                }

            }));

            String message = objectMapper.writeValueAsString(mJsonRpcRequestEnvelope);

            Log.d("JsonRpc request [method:" + methodName + "]: " + message);

            mHttpRequest.setEntity(new StringEntity(message));

            HttpResponse response = mHttpClient.execute(mHttpRequest);

            // Headers are saved before parsing, so getResponseHeaders returns them even when the
            // body then fails to parse or holds an error.
            mResponseHeaders = Arrays.asList(response.getAllHeaders());

            TypeFactory typeFactory = TypeFactory.defaultInstance();
            // The caller's type, e.g. int.class or a parameterized List type, becomes the type
            // argument of JsonRpcResponseEnvelope, so result is mapped straight into it.
            JavaType resultType = typeFactory.constructType(type);

            JsonRpcResponseEnvelope<T> jsonRpcResponseEnvelope = null;

            // With debug logging on, the body is read fully into a string so it can be logged on
            // one line, with CR and LF turned into spaces, and then parsed from that string;
            // otherwise Jackson reads the stream directly.
            if (ErrorReporingProvider.getReporter().isLogDEnabled()) {
                String resp = StreamHelper.streamToString(response.getEntity().getContent(), "UTF-8");
                Log.d("JsonRpc response [method:" + methodName + "]: " + resp.replace('\n', ' ').replace('\r', ' '));
                jsonRpcResponseEnvelope = objectMapper.readValue(resp,
                        typeFactory.constructParametricType(JsonRpcResponseEnvelope.class, resultType));

            } else {
                jsonRpcResponseEnvelope = objectMapper.readValue(response.getEntity().getContent(),
                        typeFactory.constructParametricType(JsonRpcResponseEnvelope.class, resultType));
            }

            // Jackson yields null when the whole body is the JSON literal null.
            if (jsonRpcResponseEnvelope == null) {
                throw new JSONException("JsonRPC result parsed as null");
            }

            // A present error object wins over any result, and its message and code become the
            // JsonRpcException.
            if (jsonRpcResponseEnvelope.error != null) {
                throw new JsonRpcException(jsonRpcResponseEnvelope.error.message, jsonRpcResponseEnvelope.error.code);
            }

            // A null result is returned as null for reference types but rejected for a primitive
            // target, because the caller would unbox it; e.g. {"result":null} requested as
            // int.class throws here.
            if (jsonRpcResponseEnvelope.result == null && resultType.isPrimitive()) {
                throw new JSONException("JsonRPC result field parsed as null");
            }

            return jsonRpcResponseEnvelope.result;

        } catch (JsonParseException e) {
            throw new JSONException(e.getMessage());
        } catch (JsonMappingException e) {
            throw new JSONException(e.getMessage());
        }
    }

    /**
     * Executes this jsonrpc request (creating special json) and returns the result with the desired type.
     * 
     * @param type
     *            The desired return type
     * @return Returns the result of the JsonRpcResponseEnvelope parsed with Jackson.
     * @throws JsonRpcException
     *             If the server returns an error with the corresponding jsonrpc response envelope
     * @throws IOException
     *             If communication error occurs
     * @throws JSONException
     *             If parsing of the server response was unsuccessful
     */

    public <T> T executeSpecialRequest(Type type) throws JSONException, IOException, JsonRpcException {

        // Builds the same envelope fields with org.json instead of Jackson, outside the try, so a
        // JSONException from put propagates directly.
        JSONObject rootObject = new JSONObject();
        rootObject.put("jsonrpc", mJsonRpcRequestEnvelope.jsonrpc);
        rootObject.put("method", mJsonRpcRequestEnvelope.method);

        JSONObject params = new JSONObject();

        for (String paramKey : mJsonRpcRequestEnvelope.params.keySet()) {
            Object value = mJsonRpcRequestEnvelope.params.get(paramKey);

            // List values are copied element by element into a JSONArray, e.g. a list of 1 and 2
            // under "ids" becomes "ids":[1,2]; all other values are put as they are.
            if (value instanceof List<?>) {
                List<?> listValue = (List<?>) value;
                JSONArray array = new JSONArray();
                for (Object object : listValue) {
                    array.put(object);
                }

                params.put(paramKey, array);

                continue;

            }

            params.put(paramKey, value);
        }

        rootObject.put("params", params);

        // Uses the id fixed at construction, so repeating the call resends the same id.
        rootObject.put("id", mJsonRpcRequestEnvelope.id);

        String message = rootObject.toString();

        try {

            Log.d("JsonRpc request [method:" + methodName + "]: " + message);

            mHttpRequest.setEntity(new StringEntity(message));

            HttpResponse response = mHttpClient.execute(mHttpRequest);

            mResponseHeaders = Arrays.asList(response.getAllHeaders());

            TypeFactory typeFactory = TypeFactory.defaultInstance();
            JavaType resultType = typeFactory.constructType(type);

            // Here the mapper only reads the response, so its output escapes play no part;
            // org.json already built the request body.
            ObjectMapper objectMapper = new ObjectMapper(new JsonFactory().setCharacterEscapes(new CharacterEscapes() {
                @Override
                public int[] getEscapeCodesForAscii() {
                    return new int[0];
                }

                @Override
                public SerializableString getEscapeSequence(int ch) {
                    return new SerializedString(StringHelper.escapeJavaStyleString(Character.valueOf((char) ch).toString(), true));
                }

            }));

            JsonRpcResponseEnvelope<T> jsonRpcResponseEnvelope = null;

            // From here the response handling matches execute: the log-or-stream parse, then the
            // null, error and primitive-null checks.
            if (ErrorReporingProvider.getReporter().isLogDEnabled()) {
                String resp = StreamHelper.streamToString(response.getEntity().getContent(), "UTF-8");
                Log.d("JsonRpc response [method:" + methodName + "]: " + resp.replace('\n', ' ').replace('\r', ' '));
                jsonRpcResponseEnvelope = objectMapper.readValue(resp,
                        typeFactory.constructParametricType(JsonRpcResponseEnvelope.class, resultType));

            } else {
                jsonRpcResponseEnvelope = objectMapper.readValue(response.getEntity().getContent(),
                        typeFactory.constructParametricType(JsonRpcResponseEnvelope.class, resultType));
            }

            if (jsonRpcResponseEnvelope == null) {
                throw new JSONException("JsonRPC result parsed as null");
            }

            if (jsonRpcResponseEnvelope.error != null) {
                throw new JsonRpcException(jsonRpcResponseEnvelope.error.message, jsonRpcResponseEnvelope.error.code);
            }

            if (jsonRpcResponseEnvelope.result == null && resultType.isPrimitive()) {
                throw new JSONException("JsonRPC result field parsed as null");
            }

            return jsonRpcResponseEnvelope.result;

        } catch (JsonParseException e) {
            throw new JSONException(e.getMessage());
        } catch (JsonMappingException e) {
            throw new JSONException(e.getMessage());
        }
    }

    /**
     * @return A reference of the HttpRequest used for the jsonrpc communication
     */
    public HttpRequest getHttpRequest() {
        // Returns the request object that execute sends, not a copy, so changes made to it apply
        // to later calls.
        return mHttpRequest;
    }

    /**
     * @return A list of HTTP response headers
     */
    public List<Header> getResponseHeaders() {
        // Null before any execute call has received a response.
        return mResponseHeaders;
    }
}
