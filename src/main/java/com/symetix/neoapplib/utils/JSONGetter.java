/*
 * Fetches a URL through HttpGetter and turns a 200 reply into parsed JSON. Any other status is
 * logged and raised as an IOException. A second overload parses an already open stream.
 */
package com.symetix.neoapplib.utils;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONGetter {
    /**
     * Returns the parsed value (JSONArray or JSONObject) as key and the raw text as value, so
     * callers must check the key's type.
     */
    public static final Pair<?,String> getJSON(String request, HttpReqType rt,
                                             List<Pair<String,String>> params, int timeout, int conTimeout,boolean setCookie)throws IOException, JSONException
    {
        Log.d("Jsongetter",request);
         Pair<InputStream,HttpURLConnection> p = HttpGetter.getStream(request,rt,params,timeout,conTimeout,setCookie);
        // Reads the status again from the connection that getStream returned, so both branches
        // match what HttpGetter chose.
        if(p.value.getResponseCode() == HttpURLConnection.HTTP_OK)
        {
            BufferedReader in = new BufferedReader(new InputStreamReader(p.key));

            StringBuilder sb = new StringBuilder();

            String inputLine;

            while((inputLine = in.readLine()) != null)
            {
                // Lines are rejoined with '\n' whatever the server's line endings were.
                sb.append(inputLine + '\n');
            }
            in.close();

            String res = sb.toString();
            sb.delete(0,sb.length());

            String trimmed_resp = res.trim();
            Log.d("Jsongetter","Response: " + trimmed_resp);
            // The first non-blank character chooses the type. "  [1,2]" parses as a JSONArray,
            // while anything else goes to JSONObject, which throws JSONException on text that
            // isn't an object.
            if(trimmed_resp.startsWith("["))
            {
                return new Pair<JSONArray,String>(new JSONArray(res),res);
            }
            else
                return new Pair<JSONObject,String>(new JSONObject(res),res);
        }else
            {
            // An error answer may come without a body, and then there is nothing to read.
            BufferedReader in = p.key == null ? null : new BufferedReader(new InputStreamReader(p.key));

            StringBuilder sb = new StringBuilder();

            String inputLine;

            // A null error stream skips the loop and leaves an empty body to log.
            while(in != null && (inputLine = in.readLine()) != null)
            {
                sb.append(inputLine + '\n');
            }

            String res = sb.toString();
                Log.d(JSONGetter.class.getSimpleName(),"JSONGetter\n" + res);
                // The message carries the status code and the requested URL.
                throw new IOException("Invalid code: " + p.value.getResponseCode() + "\nfor " + request);
        }
    }

    /**
     * Always parses as a JSONObject, so an array body throws JSONException. The stream is read to
     * its end but not closed, so closing it stays with the caller.
     */
    public static final JSONObject getJSON(InputStream is) throws IOException,JSONException
    {
        BufferedReader in = new BufferedReader(new InputStreamReader(is));

        StringBuilder sb = new StringBuilder();

        String inputLine;

        while((inputLine = in.readLine()) != null)
            sb.append(inputLine + '\n');

        String res = sb.toString();

        sb.delete(0,sb.length());

        return new JSONObject(res);
    }
}
