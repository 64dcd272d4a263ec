package dhn.test.android.Objetcs;

public class FilterModel {
    /** Drawable name of the filter's thumbnail. */
    public String Filter;
    public boolean isSelected;
}
