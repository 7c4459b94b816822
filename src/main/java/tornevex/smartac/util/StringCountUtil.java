/*
 * Counts non-overlapping matches of a substring in the stored word by calling indexOf recursively
 * and adding to a count field.
 */
package tornevex.smartac.util;

public class StringCountUtil {
    private String word;
    private int count;

    public StringCountUtil(String word) {
        this.word = word;
    }

    public int stringCount(String findString) {
        return stringCount(findString, 0);
    }

    public int stringCount(String findString, int start) {
        try {
            if (findString == null || findString.length() == 0) {
                return 0;
            }
            int index = word.indexOf(findString, start);

            if (index != -1) {
                // count is never reset, so for the word aaaa and the search aa the first call
                // returns 2 and a second call on the same instance returns 4.
                this.count++;
                stringCount(findString,
                        index + findString.length());
            }
        } catch (Exception e) {
            return 0;
        }
        return this.count;
    }
}
