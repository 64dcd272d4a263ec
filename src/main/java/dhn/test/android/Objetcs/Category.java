package dhn.test.android.Objetcs;

/**
 * The /awimages answer; the app reads none of its members.
 */
public class Category {
}
