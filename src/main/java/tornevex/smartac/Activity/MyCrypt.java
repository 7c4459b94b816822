package tornevex.smartac.Activity;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import tornevex.smartac.util.MyLog;

/**
 * AES with the app's fixed key, as Base64 text, for the settings that MyPreference stores.
 */
public final class MyCrypt {
    private static final SecretKeySpec KEY =
            new SecretKeySpec("tornevex.smartac".getBytes(StandardCharsets.US_ASCII), "AES");

    public static String encrypt(String text) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, KEY);
            byte[] data = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            // NO_WRAP gives one line without breaks. decrypt uses the same flag.
            return Base64.encodeToString(data, Base64.NO_WRAP);
        } catch (Exception e) {
            // Failures reach the caller unchecked.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Returns the text unchanged when it is not something encrypt made, such as a value typed on
     * the settings screen and not yet saved by MyPreference.
     */
    public static String decrypt(String text) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, KEY);
            // Text that is not Base64, or that fails padding, throws here and is returned
            // unchanged below.
            return new String(cipher.doFinal(Base64.decode(text, Base64.NO_WRAP)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            MyLog.d("decrypt: not encrypted " + e);
            return text;
        }
    }
}
