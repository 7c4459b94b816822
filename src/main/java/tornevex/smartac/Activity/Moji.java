package tornevex.smartac.Activity;

import java.text.Normalizer;

public final class Moji {
    /**
     * NFKC form: full-width letters and digits become half-width, half-width kana full-width.
     */
    public static String NFKC(String str) {
        // For example, "Ｓａｔｏ" becomes "Sato", and the ideographic space becomes a plain space.
        return Normalizer.normalize(str, Normalizer.Form.NFKC);
    }
}
