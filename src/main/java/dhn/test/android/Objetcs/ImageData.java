package dhn.test.android.Objetcs;

public class ImageData {
    public String id;
    public String file;
    public String sdcardPath;
    public long lastModified;
}
