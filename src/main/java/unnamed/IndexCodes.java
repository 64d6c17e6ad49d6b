package unnamed;

/**
 * Market index codes.
 */
public interface IndexCodes {

    /**
     * Each code is two letters followed by six digits.
     */
    String[] indexCodes = {"SH000001", "SZ399001"};
}
