package dhn.test.android.Objetcs;

/**
 * One entry of the more-apps list in the /awstart answer.
 */
public class AddData {
    public String package_name;
    /** Icon URL. */
    public String image;
    public String name;
}
