package dhn.test.android.Objetcs;

public class FrameModel {
    public String Frame;
    public boolean isSelected;
}
