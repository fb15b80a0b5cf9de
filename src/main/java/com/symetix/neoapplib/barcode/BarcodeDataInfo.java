package com.symetix.neoapplib.barcode;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The person behind a badge, as the lead server describes them (JSON with name, surname, company,
 * position, phone, email and address).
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

    public String getFullName() {
        return (data.optString("name") + " " + data.optString("surname")).trim();
    }

    public String getCompany() {
        return data.optString("company");
    }

    public String getPosition() {
        return data.optString("position");
    }

    public String getPhone() {
        return data.optString("phone");
    }

    public String getEmail() {
        return data.optString("email");
    }

    public String getAddress() {
        return data.optString("address");
    }
}
