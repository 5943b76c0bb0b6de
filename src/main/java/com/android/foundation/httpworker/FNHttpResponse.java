package com.android.foundation.httpworker;

import com.android.foundation.json.FNGson;
import com.android.foundation.logger.FNExceptionUtil;
import com.android.foundation.util.FNResponseErrorCode;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.Map;

/**
 * The reply to one request. A JSON_FND reply body is this envelope:
 * {"responseResult": {"data": ..., "<other key>": ...},
 *  "responseMsg": {"isError": false, "isWarning": false, "message": "..."},
 *  "customErrorCode": null or e.g. "FN500", "doLogOut": false}.
 * deserializeResult turns one key of responseResult into the result object; client side failures
 * are built with evaluateError.
 */
public class FNHttpResponse {
    public ResponseResult responseResult;
    public ResponseMsg responseMsg;
    public String customErrorCode;
    public boolean doLogOut;

    private transient Object resultObject;
    private transient int responseCode;
    private transient Exception exception;

    /**
     * The message part of the envelope.
     */
    public static class ResponseMsg {
        public boolean isError;
        public boolean isWarning;
        public String message;
    }

    /**
     * The result part of the envelope: every key of the JSON object, as plain values in result
     * (objects become maps, numbers doubles) and as JSON for typed reading.
     */
    @JsonAdapter(ResponseResult.Deserializer.class)
    public static class ResponseResult {
        public Map<String, Object> result;
        private transient JsonObject json;

        static class Deserializer implements JsonDeserializer<ResponseResult> {
            @Override
            public ResponseResult deserialize(JsonElement element, Type typeOfT, JsonDeserializationContext context)
                    throws JsonParseException {
                if (element == null || !element.isJsonObject()) {
                    return null;
                }
                ResponseResult responseResult = new ResponseResult();
                responseResult.json = element.getAsJsonObject();
                responseResult.result = context.deserialize(element, new TypeToken<Map<String, Object>>() {
                }.getType());
                return responseResult;
            }
        }
    }

    /**
     * Holds a result that needs no deserialization: a stream (with its HTTP status), a parsed JSON
     * value or raw text.
     */
    public FNHttpResponse addResult(InputStream stream, int responseCode) {
        this.responseCode = responseCode;
        return addResult(stream);
    }

    public FNHttpResponse addResult(Object result) {
        this.resultObject = result;
        return this;
    }

    /**
     * Reads responseResult[key] as the given type into the result object. A null type keeps the
     * plain value. Without an envelope result (client errors, raw results) nothing changes. A
     * payload that does not fit the type turns the response into a MOB001 error.
     */
    public void deserializeResult(Type type, String key) {
        if (responseResult == null || responseResult.json == null) {
            return;
        }
        String resultKey = key == null ? "data" : key;
        try {
            resultObject = readKey(type, resultKey);
        } catch (JsonParseException ex) {
            FNExceptionUtil.logException(ex, false);
            resultObject = null;
            evaluateError(responseCode, FNResponseErrorCode.MOB001, ex);
        }
    }

    /**
     * Reads another key of responseResult as the given type; null when absent.
     */
    public <T> T extraObjectForKey(Type type, String key) {
        if (responseResult == null || responseResult.json == null) {
            return null;
        }
        return readKey(type, key);
    }

    @SuppressWarnings("unchecked")
    private <T> T readKey(Type type, String key) {
        JsonElement element = responseResult.json.get(key);
        if (element == null || element.isJsonNull()) {
            return null;
        }
        if (type == null) {
            return (T) responseResult.result.get(key);
        }
        return FNGson.store().fromJson(type, element);
    }

    public <T> T resultObject() {
        @SuppressWarnings("unchecked")
        T result = (T) resultObject;
        return result;
    }

    public boolean isError() {
        return responseMsg != null && responseMsg.isError;
    }

    public boolean isWarning() {
        return responseMsg != null && responseMsg.isWarning;
    }

    public String message() {
        return responseMsg != null ? responseMsg.message : null;
    }

    /**
     * HTTP status of the call; 0 when unknown, -1 when no connection was made.
     */
    int responseCode() {
        return responseCode;
    }

    /**
     * The exception behind a client side error, if any.
     */
    Exception exception() {
        return exception;
    }

    /**
     * Turns this response into an error with the code's user message (MOB001's when no code is
     * given).
     */
    public FNHttpResponse evaluateError(int responseCode, FNResponseErrorCode errorCode) {
        return evaluateError(responseCode, errorCode, null);
    }

    public FNHttpResponse evaluateError(int responseCode, FNResponseErrorCode errorCode, Exception exception) {
        FNResponseErrorCode code = errorCode != null ? errorCode : FNResponseErrorCode.MOB001;
        this.customErrorCode = errorCode != null ? errorCode.toString() : null;
        this.exception = exception;
        return error(responseCode, code.userMessage());
    }

    /**
     * Turns this response into an error for an HTTP status of 300 or more. The error body is used
     * as the message: the envelope's message when the body is an envelope, else the text itself
     * (MOB001's message when empty).
     */
    public FNHttpResponse evaluateError(String errorBody, int responseCode) {
        String message = null;
        if (errorBody != null && !errorBody.trim().isEmpty()) {
            message = errorBody.trim();
            try {
                FNHttpResponse envelope = FNGson.store().fromJson(FNHttpResponse.class, errorBody);
                if (envelope != null && envelope.message() != null) {
                    message = envelope.message();
                    customErrorCode = envelope.customErrorCode;
                    doLogOut = envelope.doLogOut;
                }
            } catch (RuntimeException ignored) {
                // Not an envelope: the text itself is the message.
            }
        }
        if (message == null || message.isEmpty()) {
            message = FNResponseErrorCode.MOB001.userMessage();
        }
        return error(responseCode, message);
    }

    private FNHttpResponse error(int responseCode, String message) {
        this.responseCode = responseCode;
        ResponseMsg msg = new ResponseMsg();
        msg.isError = true;
        msg.message = message;
        this.responseMsg = msg;
        return this;
    }
}
