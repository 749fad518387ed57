/*
 * Keeps one identifier per installation. The first call writes an AES-encrypted random UUID to a
 * file in the app's files directory. Later calls in the same process return the value cached in a
 * static field. getDeviceId is synchronized, so two concurrent first calls cannot both create the
 * file.
 */
package com.ixnelio.android.mobilebiz.trial.core;

import android.content.Context;
import android.text.TextUtils;

import com.ixnelio.android.mobilebiz.trial.util.AesCipher;
import com.ixnelio.android.mobilebiz.trial.util.CryptoException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

public final class DeviceIdStore {
    private static String deviceId = null;
    private static String filename = "CTmFYjZ1v";

    private static String key = "XK8UVSSAXz0uoiBsrDo0m0T/EGlLrZJud9j";
    private static String salt_32byte = "zKGQeWe5UXNufHE/1ZbLF4kpw3ne8Y2crgHvm/PfgFZTDoi";

    public final static synchronized String getDeviceId(Context context) {

        if (null == deviceId) {
            File fileProperties = new File(context.getFilesDir(), filename);

            try {
                // A new id is generated only when the file is missing, so the id survives restarts
                // and is replaced only if the file is deleted.
                if (!fileProperties.exists()) {
                    FileOutputStream fos = new FileOutputStream(fileProperties);

                    String str = null;

                    if (TextUtils.isEmpty(str)) {
                        str = UUID.randomUUID().toString();
                    }

                    AesCipher cipher = new AesCipher(key.getBytes(),
                            salt_32byte, null);

                    // The encrypted text is written using the platform default charset, and
                    // readDeviceId decodes it with that same charset.
                    byte[] data = cipher.encrypt(str).getBytes();

                    fos.write(data);
                    fos.close();
                }

                // The id is read back from the file even right after writing it, so the cached
                // value always comes from what is stored. Any failure while creating, writing or
                // reading is rethrown as a RuntimeException.
                deviceId = readDeviceId(fileProperties);
            } catch (Exception exception) {
                throw new RuntimeException(exception);
            }

        }

        return deviceId;
    }

    private static String readDeviceId(File file) throws IOException {
        String str = "";
        RandomAccessFile f = null;

        f = new RandomAccessFile(file, "r");
        // The whole file is read into one buffer sized from its length.
        byte[] bytes = new byte[(int) f.length()];

        f.readFully(bytes);
        f.close();
        AesCipher cipher = new AesCipher(key.getBytes(), salt_32byte, null);
        try {
            // A decryption failure is only printed. The empty string returned in that case becomes
            // the cached id.
            str = cipher.decrypt(new String(bytes));
        } catch (CryptoException e) {
            e.printStackTrace();
        }

        return str;
    }
}
