/*
 * Keeps a list of read news titles in a JSON file under the app's external files directory, as an
 * object whose "read" array holds one {"title": ...} object per entry. Each public operation calls
 * createFileIfMissing first, reads the whole file with readJSON, changes the parsed object in
 * memory and writes all of it back with writeJSON. Failures are printed and swallowed, so callers
 * never receive an exception.
 */
package com.symetix.main.navitech.activities.news;

import android.content.Context;

import com.symetix.main.navitech.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;

import org.json.JSONArray;
import org.json.JSONObject;

public class AlreadyReadItem {

    Context context;

    public AlreadyReadItem(Context c) {
        context = c;
    }

    /**
     * Builds the same path that readJSON and writeJSON use, so the check matches the file they
     * open; only a missing file is recreated, and an existing but unparsable file is left as it
     * is.
     */
    private void createFileIfMissing() {
        File file = new File(context.getExternalFilesDir(null) + "/" + context.getResources().getString(R.string.already_read_filename));
        if (!file.exists()) {
            createFile();
        }
    }

    /**
     * Appends without looking for an equal title, so adding the same title twice stores two
     * entries.
     */
    public void addNews(String title) {

        try {
            createFileIfMissing();
            JSONObject mainObj = readJSON(context.getResources().getString(R.string.already_read_filename));
            JSONArray alreadyRead = mainObj.getJSONArray("read");

            JSONObject listElem = new JSONObject();
            listElem.put("title",title);
            alreadyRead.put(listElem);
            mainObj.put("read", alreadyRead);

            writeJSON(mainObj, context.getResources().getString(R.string.already_read_filename));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Starts from an empty array so a failed read or a missing "read" key returns an empty list
     * rather than null.
     */
    public JSONArray getNews() {
        createFileIfMissing();
        JSONArray alreadyRead = new JSONArray();
        try {
            JSONObject mainObj = readJSON(context.getResources().getString(R.string.already_read_filename));
            alreadyRead = mainObj.getJSONArray("read");

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return alreadyRead;
    }

    /**
     * Rebuilds the array without the entry at index; for example, index 1 of [a, b, c] writes [a,
     * c], while a negative or too large index copies every entry and rewrites the file unchanged.
     */
    public void delNews(int index) {

        try {
            createFileIfMissing();
            JSONObject mainObj = readJSON(context.getResources().getString(R.string.already_read_filename));
            JSONArray alreadyRead = mainObj.getJSONArray("read");

            JSONArray newList = new JSONArray();
            for (int i = 0; i < alreadyRead.length(); i++) {
                if (i != index)
                    newList.put(alreadyRead.get(i));
            }

            mainObj.putOpt("read", newList);
            writeJSON(mainObj, context.getResources().getString(R.string.already_read_filename));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    private void createFile() {
        try {
            JSONObject mainObj = new JSONObject();
            JSONArray alreadyRead = new JSONArray();
            mainObj.put("read", alreadyRead);
            writeJSON(mainObj, context.getResources().getString(R.string.already_read_filename));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * FileWriter truncates and replaces the whole file, encoding with the platform default charset
     * that readJSON also decodes with.
     */
    public void writeJSON(JSONObject obj, String fName) {
        try {
            String s = context.getExternalFilesDir(null) + "/" + fName;

            FileWriter file = new FileWriter(s);
            try {
                file.write(obj.toString());
                file.flush();
            } finally {
                file.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Maps the whole file read-only and decodes it in one pass; on any failure it returns null, so
     * the getJSONArray call in each caller throws and lands in that caller's catch.
     */
    public JSONObject readJSON(String fName) {
        try {
            String s = context.getExternalFilesDir(null) + "/" + fName;
            File yourFile = new File(s);

            FileInputStream stream = new FileInputStream(yourFile);
            String jString;
            try {
                FileChannel fc = stream.getChannel();
                MappedByteBuffer bb = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size());

                jString = Charset.defaultCharset().decode(bb).toString();
            } finally {
                stream.close();
            }

            return new JSONObject(jString);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }
}
