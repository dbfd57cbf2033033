package fr.renrora.models;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The answer of one web service call. A body that is a JSON object is in resultDict, an array in
 * resultArray. A failed call has success false and neither.
 */
public class PIResultFlux {

    private boolean success;
    private JSONObject resultDict;
    private JSONArray resultArray;

    public PIResultFlux(boolean success, JSONObject resultDict, JSONArray resultArray) {
        this.success = success;
        this.resultDict = resultDict;
        this.resultArray = resultArray;
    }

    public boolean isSuccess() {
        return success;
    }

    public JSONObject getResultDict() {
        return resultDict;
    }

    public JSONArray getResultArray() {
        return resultArray;
    }
}
