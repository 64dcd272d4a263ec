package dhn.test.android.Objetcs;

/**
 * A saved work on the sd card.
 */
public class FrameData {
    public String id;
    public String sdcardPath;
    public long lastModified;
}
