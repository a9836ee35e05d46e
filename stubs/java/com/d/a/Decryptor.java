// Stand-in for com.d.a.Decryptor, the decryptor of an unidentified library that no registry serves.
// It refuses: it holds no key and decodes nothing, so every call throws and ServiceHelper's callers get "".
package com.d.a;

public class Decryptor {
    private Decryptor() {
    }

    public static String decrypt(String password, String base64) throws Exception {
        throw new UnsupportedOperationException("Decryptor stand-in: no decoding");
    }
}
