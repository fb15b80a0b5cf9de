// Stand-in for the NeoReader scanner SDK (not served by any registry): a decoded code, its text
// and when it was decoded.
package de.neom.neoreadersdk;

public class Code {
    private final String text;
    private final long timestamp;

    public Code(String text, long timestamp) {
        this.text = text;
        this.timestamp = timestamp;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /** A plain code has no title of its own: its title is its text. */
    public String getTitle() {
        return text;
    }

    @Override
    public String toString() {
        return text;
    }
}
