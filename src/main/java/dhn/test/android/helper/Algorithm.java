package dhn.test.android.helper;

/**
 * Form keys of the crash report; DATAVALUE22 is the value sent under DATAVALUE21. Each gives its
 * own name.
 */
public class Algorithm {
    public String DATAVALUE6() {
        return "DATAVALUE6";
    }

    public String DATAVALUE9() {
        return "DATAVALUE9";
    }

    public String DATAVALUE15() {
        return "DATAVALUE15";
    }

    public String DATAVALUE16() {
        return "DATAVALUE16";
    }

    public String DATAVALUE17() {
        return "DATAVALUE17";
    }

    public String DATAVALUE18() {
        return "DATAVALUE18";
    }

    public String DATAVALUE19() {
        return "DATAVALUE19";
    }

    public String DATAVALUE20() {
        return "DATAVALUE20";
    }

    public String DATAVALUE21() {
        return "DATAVALUE21";
    }

    public String DATAVALUE22() {
        return "DATAVALUE22";
    }
}
