package dhn.test.android.Objetcs;

public class MyQueue {
    public ImageData photo;
    public boolean isShare;
}
