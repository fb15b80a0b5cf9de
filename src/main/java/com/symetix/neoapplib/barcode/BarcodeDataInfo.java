package com.symetix.neoapplib.barcode;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The person behind a badge, as the lead server describes them (its "uu" object).
 */
public class BarcodeDataInfo {
    private final JSONObject data;

    public BarcodeDataInfo(String json) {
        JSONObject parsed;
        try {
            parsed = new JSONObject(json == null || json.isEmpty() ? "{}" : json);
        } catch (JSONException e) {
            parsed = new JSONObject();
        }
        data = parsed;
    }

    public String getName() {
        return data.optString("name");
    }

    public String getSurname() {
        return data.optString("surname");
    }

    public String getFullName() {
        return (getName() + " " + getSurname()).trim();
    }

    public String getPhone() {
        return data.optString("phone");
    }

    public String getEmail() {
        return data.optString("email");
    }

    public String getBirthDate() {
        return data.optString("birth_date");
    }
}
