/*
 * Registers an anonymous Android client by posting the form field platform=Android to the
 * unknownregister endpoint under ServiceAddress.base(). The response body is read into one string,
 * parsed as JSON, and the value of its "message" key is returned. Any encoding, protocol, I/O or
 * JSON failure is printed and yields an empty string, so callers must treat "" as failure. The
 * call blocks on the network, so it must run off the Android main thread.
 */
package com.talnenia.discoveryjapan;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class UnknownRegister {
    public UnknownRegister(){

    }
    public static String getUnknownRegister(Context context)
    {
        String responseText = "";
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(ServiceAddress.base() + "unknownregister");
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("platform", "Android"));
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            try {

                HttpResponse httpResponse = httpclient.execute(httppost);
                InputStream inputStream = httpResponse.getEntity().getContent();
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                StringBuilder stringBuilder = new StringBuilder();
                String bufferedStrChunk = null;
                // readLine strips line breaks, so a multi-line body is joined without separators
                // before parsing.
                while((bufferedStrChunk = bufferedReader.readLine()) != null) {
                    stringBuilder.append(bufferedStrChunk);

                }
                try {
                    // Get JSON data
                    JSONObject jObject = new JSONObject(stringBuilder.toString());

                    String error;
                    // getString throws when "error" is absent, so a reply without that key returns
                    // "" even if it carries a message.
                    error = jObject.getString("error");
                    responseText = jObject.getString("message");


                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } catch (ClientProtocolException e) {
                System.out.println("First Exception caz of HttpResponese :" + e);
                e.printStackTrace();

            } catch (IOException e) {
                System.out.println("Second Exception caz of HttpResponse :" + e);
                e.printStackTrace();

            }
        } catch (UnsupportedEncodingException e) {
            System.out.println("An Exception given because of UrlEncodedFormEntity argument :" + e);
            e.printStackTrace();

        }
        return responseText;
    }
}
