/*
 * Opens an HTTP connection for a URL, sends form-encoded parameters as the body when the request
 * is a POST, and hands back the response stream together with the live connection. getStream sets
 * the method, optional cookies and timeouts in that order before the first network call, then
 * writes the body, then reads the status. getParamDataString builds the body. Cookies from Profile
 * are attached before the request and taken back only after a 200 reply.
 */
package com.symetix.neoapplib.utils;

import android.util.Log;

import com.symetix.neoapplib.profile.Profile;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.List;

public class HttpGetter {
    public static final Pair<InputStream,HttpURLConnection> getStream(String request,
                                                                      HttpReqType _reqType,
                                                                      List<Pair<String,String>> _params,
                                                                      int timeout,
                                                                      int _conTimeout,
                                                                      boolean setCookies) throws IOException
    {
        if(_reqType==HttpReqType.GET)
        {
            int i = request.lastIndexOf("?");
            Log.d("HTTPGETTER","GETTER: " + i);
        }

        URL url = new URL(request);
        HttpURLConnection con = (HttpURLConnection) url.openConnection();
        // The enum's toString must give a method name HttpURLConnection accepts, or a
        // ProtocolException is thrown here.
        con.setRequestMethod(_reqType.toString());
        if(setCookies)
            Profile.setCookies(con);

        // Zero or a negative value falls back to defaults: 10000 ms for reading and 15000 ms for
        // connecting. These setters must run before the connection opens.
        if(timeout>0)
            con.setReadTimeout(timeout);
        else
            con.setReadTimeout(10000);
        if(_conTimeout>0)
            con.setConnectTimeout(_conTimeout);
        else
            con.setConnectTimeout(15000);

        con.setDoInput(true);
        if(_reqType==HttpReqType.POST)
        {
            // Only POST writes a body; a null parameter list still sends an empty body.
            con.setDoOutput(true);
            OutputStream os = con.getOutputStream();
            BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(os,"UTF-8"));
            bw.write(getParamDataString(_params));
            bw.flush();
            bw.close();
            os.close();
        }

        // This call completes the request, so every setting above must already be in place. The
        // caller gets the connection back and can read the code or headers from it.
        int code = con.getResponseCode();
        // Cookies are only taken over from successful responses
        if(code == HttpURLConnection.HTTP_OK) {
            if(setCookies)
                Profile.getCookies(con);

            return new Pair<InputStream, HttpURLConnection>(con.getInputStream(),con);
        }else
        {
            // An error answer's body, or null when it has none.
            return new Pair<InputStream, HttpURLConnection>(con.getErrorStream(),con);
        }
    }

    /**
     * Joins the pairs in list order as key=value, separated by "&", with both sides URL-encoded as
     * UTF-8. For example, ("a b","1") and ("c","&") give "a+b=1&c=%26". A null or empty list gives
     * "".
     */
    public static String getParamDataString(List<Pair<String,String>> params) throws UnsupportedEncodingException
    {
        StringBuilder ret = new StringBuilder();
        boolean first = true;
        if(params!=null)
        {
            Iterator<Pair<String,String>> it = params.iterator();
            while(it.hasNext())
            {
                Pair<String,String> cp = it.next();
                if(first)
                    first=false;
                else
                    ret.append("&");

                ret.append(URLEncoder.encode(cp.key,"UTF-8"));
                ret.append("=");
                ret.append(URLEncoder.encode(cp.value,"UTF-8"));
                // Logs the string built so far, so it grows with each pair.
                Log.d(HttpGetter.class.getSimpleName(),"POST: " + ret.toString());
            }
        }
        return ret.toString();
    }
}
