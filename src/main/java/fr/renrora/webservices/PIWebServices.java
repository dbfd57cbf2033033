/*
 * Each public method builds one endpoint's URL, from a string resource plus the ids given, and
 * hands it to the private get, which does a blocking request and parses the body. Because get
 * opens a connection and reads the whole body on the calling thread, Android requires callers to
 * run it off the main thread. Every public method returns get's PIResultFlux unchanged.
 */
package fr.renrora.webservices;

import android.content.Context;

import fr.renrora.R;
import fr.renrora.models.PIResultFlux;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Calls to the flux server. Each one is a GET whose JSON body becomes a PIResultFlux. Any I/O or
 * JSON error, or an answer other than 200, gives a result that is not a success.
 */
public class PIWebServices {

    public static PIResultFlux getSites(Context context) {
        return get(context.getString(R.string.kFluxSites));
    }

    /**
     * Unlike the other calls, the base URL comes from the caller, so one method serves any feed:
     * url A with timestamp 42 gives A/42.
     */
    public static PIResultFlux getArticlesForTimestamp(Context context, String url, String timestamp) {
        return get(url + "/" + timestamp);
    }

    public static PIResultFlux getArticleDetailForId(Context context, String idArticle) {
        // The id is appended directly, with no separator or encoding, so the resource value must
        // end exactly where the id begins.
        return get(context.getString(R.string.kFluxArticle) + idArticle);
    }

    public static PIResultFlux getCompetForPays(Context context, String idPays) {
        return get(context.getString(R.string.kFluxCompetPays) + idPays);
    }

    public static PIResultFlux getClassement(Context context, String ligueId, String saisonId) {
        // League and season are joined by a slash: league 12 and season 7 give the resource
        // followed by 12/7.
        return get(context.getString(R.string.kFluxClassement) + ligueId + "/" + saisonId);
    }

    public static PIResultFlux getProgrammesTV(Context context) {
        return get(context.getString(R.string.kFluxProgrammesTV));
    }

    private static PIResultFlux get(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Both limits are 10 s, so an unreachable or stalled server ends in a
            // SocketTimeoutException, an IOException caught below, instead of blocking the task
            // indefinitely.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // getResponseCode sends the request. Any status other than 200, including other 2xx
            // codes such as 204, fails without reading the body.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                return new PIResultFlux(false, null, null);

            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // The stream is closed even if a read throws. Bytes are collected raw and decoded only
            // once at the end, so a multi-byte UTF-8 character split across two 8192-byte reads
            // stays intact.
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; )
                    body.write(buffer, 0, n);
            }

            // nextValue parses only the first JSON value. An empty body throws JSONException, and
            // a bare string, number or literal matches neither branch below, so it falls through
            // to the failure result.
            Object json = new JSONTokener(body.toString("UTF-8")).nextValue();
            if (json instanceof JSONObject)
                return new PIResultFlux(true, (JSONObject) json, null);
            if (json instanceof JSONArray)
                return new PIResultFlux(true, null, (JSONArray) json);
        } catch (IOException | JSONException e) {
            // The error is only logged; control reaches the final return, so the caller sees
            // success false.
            e.printStackTrace();
        } finally {
            // connection is null only when building the URL or opening it threw; otherwise it is
            // released on every path, the early returns included.
            if (connection != null)
                connection.disconnect();
        }
        return new PIResultFlux(false, null, null);
    }
}
