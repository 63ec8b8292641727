/*
 * Pulls one note string out of a Java-serialized stream. The constructor turns on object
 * replacement so that resolveObject sees every object readObject builds. getText then makes the
 * only readObject call and closes the stream. In compatible mode resolveObject keeps the first
 * String it meets anywhere in the object graph, and a String at the top level replaces it. The
 * stream is read at most once; later calls return the cached text.
 */
package com.legacy.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;

/**
 * Reads the note text from an old serialized notes file. The file holds either a String or an
 * object with a String field; in compatible mode the text is found even when the object's class
 * no longer exists.
 */
public class LegacyNotesReader extends ObjectInputStream {

    private boolean compatible = false;
    private boolean read = false;
    private String text = null;

    /**
     * The stream header is read by super(in), so a stream that is not serialized data fails here
     * rather than in getText.
     */
    public LegacyNotesReader(InputStream in) throws IOException {
        super(in);
        // Without this call ObjectInputStream never invokes resolveObject, and compatible mode
        // would find nothing.
        enableResolveObject(true);
    }

    /**
     * Has an effect only before the first getText, because that call does the only read.
     */
    public void setCompatible(boolean compatible) {
        this.compatible = compatible;
    }

    /**
     * Every object read passes here; in compatible mode the first String is kept, including the
     * fields of objects whose class cannot be loaded any more.
     */
    @Override
    protected Object resolveObject(Object obj) throws IOException {
        // The text == null test keeps the first String seen; later ones pass through untouched.
        if (compatible && text == null && obj instanceof String) {
            text = (String) obj;
        }
        return obj;
    }

    /**
     * Reads the stream on the first call and closes it; returns null when no text was found.
     */
    public String getText() {
        if (!read) {
            // Set before reading so that a failed read is not tried again on a later call.
            read = true;
            try {
                Object obj = readObject();
                // A top-level object that is not a String leaves text as resolveObject set it,
                // which is null outside compatible mode.
                if (obj instanceof String) {
                    text = (String) obj;
                }
            } catch (Exception e) {
                // an unknown class or a damaged file leaves the text found so far
            }
            try {
                close();
            } catch (IOException e) {
            }
        }
        // Later calls skip the read and return this cached value, null included.
        return text;
    }
}
