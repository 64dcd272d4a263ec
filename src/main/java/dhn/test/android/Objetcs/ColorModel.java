package dhn.test.android.Objetcs;

public class ColorModel {
    public String color;
    public boolean isSelected;

    public ColorModel(String color, boolean isSelected) {
        this.color = color;
        this.isSelected = isSelected;
    }
}
