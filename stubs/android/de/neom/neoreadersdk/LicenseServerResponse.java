// Stand-in for the NeoReader scanner SDK (not served by any registry): what the licence server
// answered to License.download, 0 and no message until it has answered.
package de.neom.neoreadersdk;

public class LicenseServerResponse {
    private int responseCode;
    private String responseMessage;

    public int getResponseCode() {
        return responseCode;
    }

    public String getResponseMessage() {
        return responseMessage;
    }

    void set(int code, String message) {
        responseCode = code;
        responseMessage = message;
    }
}
