/*
 * Persists a latitude, longitude and id triple and one preference value in encrypted form, and
 * builds a pipe-separated list of parts from them. All fixed strings (preference key, file name,
 * algorithm names, key material, format) come from lookupString, which unpacks encodedTable once
 * into cachedStrings. encrypt and decrypt share one scheme: a length-prefixed UTF-8 payload,
 * zero-padded to 8 bytes, enciphered with a key built from entry 5 and stored as lowercase hex.
 * saveLocation and loadLocation round-trip the triple through an app-private file, and
 * loadLocation and buildLocationParts both end in buildSignedParts, which hashes the id.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.MessageDigest;
import java.util.ArrayList;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public final class LocationStore {
    /**
     * Null until the first lookupString call; afterwards holds every unpacked entry in table
     * order, indexed from 0.
     */
    private static ArrayList cachedStrings;
    /**
     * Element 0 holds the unpacked length plus 4660; every later element is a character shifted up
     * by 4660.
     */
    private static final char[] encodedTable;

    // Unscrambles the string table on first use and caches its entries.
    public static String lookupString(int idx) {
        if (cachedStrings == null) {
            if (cachedStrings == null) {
                // Subtracting the 4660 offset recovers the count stored at index 0, and the same
                // subtraction restores each character below.
                int length = LocationStore.encodedTable[0] - 4660;
                char[] values = new char[length];
                int pos = 0;
                // Reading starts at 1 because index 0 held the length.
                int src = 0 + 1;
                while (pos < length) {
                    char ch = LocationStore.encodedTable[src];
                    ++src;
                    // The destination index is pos with its low nine bits reordered (bit 0 to 5, 1
                    // to 8, 2 to 4, 3 to 7, 4 to 3, 5 to 6, 6 to 2, 7 to 0, 8 to 1); for example
                    // pos 1 lands at 32 and pos 2 at 256. Bits above 8 are dropped, so every index
                    // falls in 0..511 and length must cover each index it produces.
                    values[(pos >> 0 & 0x1) << 5 | (pos >> 1 & 0x1) << 8
                            | (pos >> 2 & 0x1) << 4 | (pos >> 3 & 0x1) << 7
                            | (pos >> 4 & 0x1) << 3 | (pos >> 5 & 0x1) << 6
                            | (pos >> 6 & 0x1) << 2 | (pos >> 7 & 0x1) << 0
                            | (pos >> 8 & 0x1) << 1] = (char) (ch - 4660);
                    ++pos;
                }
                cachedStrings = new ArrayList();
                int i = 0;
                // The unscrambled array is a run of records, each a length char followed by that
                // many chars, ended by a zero length; for example 3,'a','b','c',0 yields the
                // single entry abc. The loop depends on that terminator to stop.
                while (true) {
                    int offset = i + 1;
                    int len = values[i];
                    if (len == 0) {
                        break;
                    }
                    StringBuffer buffer = new StringBuffer();
                    int j = 0;
                    // Move past the length char to the entry's first character.
                    i = offset;
                    while (j < len) {
                        buffer.append(values[i]);
                        ++j;
                        ++i;
                    }
                    cachedStrings.add(buffer.toString());
                }
            }
        }

        // Indices follow record order; an index past the last entry throws
        // IndexOutOfBoundsException.
        return (String) LocationStore.cachedStrings.get(idx);
    }

    public static String readEncryptedPref(SharedPreferences preferences) {
        // Entry 16 is the preference key, the same one writeEncryptedPref writes.
        String encrypted = preferences.getString(lookupString(16), null);
        // Missing or empty values return null without deciphering; decrypt itself also returns
        // null on any failure.
        if (encrypted == null || encrypted.length() == 0) {
            return null;
        }
        return decrypt(encrypted);
    }

    private static String encrypt(String text) {
        String result;
        try {
            // Entry 18 names the algorithm for both the key factory and the cipher, and the UTF-8
            // bytes of entry 5 are the key material; decrypt rebuilds the key the same way, so the
            // two must stay in step.
            String algorithm = lookupString(18);
            SecretKeyFactory factory = SecretKeyFactory.getInstance(algorithm);
            SecretKey key = factory.generateSecret(new DESKeySpec(
                    lookupString(5).getBytes("UTF-8")));
            Cipher cipher = Cipher.getInstance(algorithm);
            cipher.init(Cipher.ENCRYPT_MODE, key);

            // 4-byte little-endian length prefix, then the data, zero-padded to the block size.
            byte[] data = text.getBytes("UTF-8");
            ByteArrayOutputStream stream = new ByteArrayOutputStream(16 + data.length);
            stream.write((byte) data.length & 0xFF);
            stream.write((byte) (data.length >> 8) & 0xFF);
            stream.write((byte) (data.length >> 16) & 0xFF);
            stream.write((byte) (data.length >> 24) & 0xFF);
            stream.write(data);
            // Example: 5 data bytes plus the 4-byte prefix make 9, so seven zero bytes pad to 16,
            // a whole number of 8-byte DES blocks; decrypt uses the prefix to drop the padding.
            while (stream.size() % 8 != 0) {
                stream.write(0);
            }

            // Any failure, including an unavailable algorithm, yields null, which every caller
            // must be ready for.
            result = toHex(cipher.doFinal(stream.toByteArray()));
        } catch (Throwable error) {
            error.printStackTrace();
            result = null;
        }

        return result;
    }

    private static String toHex(byte[] bytes) {
        StringBuffer buffer = new StringBuffer();
        int len = bytes.length;
        int j = 0;
        while (j < len) {
            // Formatter adds 256 to a negative Byte under %x, so every byte gives exactly two
            // digits: -1 becomes ff and 10 becomes 0a.
            buffer.append(String.format("%02x", new Object[]{Byte.valueOf(bytes[j])}));
            ++j;
        }

        return buffer.toString();
    }

    public static void saveLocation(Context context, Location location, String id) {
        try {
            // A null location leaves both coordinate fields empty, giving ",,id"; loadLocation's
            // split keeps those empty fields.
            String encoded = String.format("%s,%s,%s", new Object[] {
                    location == null ? "" : String.valueOf(location.getLatitude()),
                    location == null ? "" : String.valueOf(location.getLongitude()),
                    id });

            // If encrypt returned null, the NullPointerException here is caught below and the file
            // is never opened.
            byte[] data = encrypt(encoded).getBytes("UTF-8");
            // MODE_PRIVATE replaces any earlier file, so only the last saved triple is kept.
            FileOutputStream stream = context.openFileOutput(lookupString(28), Context.MODE_PRIVATE);
            try {
                stream.write(data);
            } finally {
                stream.close();
            }
        } catch (Throwable error) {
            error.printStackTrace();
        }
    }

    public static void writeEncryptedPref(SharedPreferences.Editor editor, String value) {
        // Stores the hex ciphertext under entry 16, or null if encryption failed.
        editor.putString(lookupString(16), encrypt(value));
    }

    public static String[] loadLocation(Context context) {
        try {
            // A missing file raises FileNotFoundException, which the outer catch turns into null.
            FileInputStream stream = context.openFileInput(lookupString(28));
            try {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte[] chunk = new byte[1024];
                // Reads the whole file in 1024-byte chunks until read reports -1.
                while (true) {
                    int read = stream.read(chunk);
                    if (read < 0) {
                        break;
                    }
                    buffer.write(chunk, 0, read);
                }

                String text = new String(buffer.toByteArray(), "UTF-8");
                if (text.length() == 0) {
                    return null;
                }

                // A limit of 3 keeps any commas inside the id in the last piece and keeps empty
                // coordinate fields; if decrypt returns null, split throws and the catch returns
                // null.
                String[] pieces = decrypt(text).split(",", 3);
                if (pieces.length != 3) {
                    return null;
                }
                // Argument order changes from the stored lat,lon,id to id,lat,lon.
                return buildSignedParts(pieces[2], pieces[0], pieces[1]);
            } finally {
                stream.close();
            }
        } catch (Throwable error) {
            error.printStackTrace();
            return null;
        }
    }

    public static String[] buildLocationParts(Location location, String id) {
        String lat = null;
        String lon = null;
        if (location != null) {
            lat = String.valueOf(location.getLatitude());
            lon = String.valueOf(location.getLongitude());
        }

        // With no location both coordinates stay null, so buildSignedParts takes its no-location
        // branch.
        return buildSignedParts(id, lat, lon);
    }

    private static String[] buildSignedParts(String id, String lat, String lon) {
        String marker;
        String coords;
        // Null or empty on either side counts as no location: marker gets entry 3 and coords stays
        // empty. Otherwise coords joins lat and lon with entry 4 and marker is empty, so exactly
        // one of the two is filled.
        if (lat == null || lat.length() == 0 || lon == null || lon.length() == 0) {
            marker = lookupString(3);
            coords = "";
        } else {
            marker = "";
            coords = new StringBuffer().append(lat).append(lookupString(4)).append(lon).toString();
        }

        try {
            MessageDigest digest = MessageDigest.getInstance(lookupString(17));
            digest.reset();
            // The id is replaced by the hex digest from the algorithm in entry 17; if hashing
            // fails, the unhashed id is kept. A null id throws here and is absorbed too, leaving
            // id null.
            id = toHex(digest.digest(id.getBytes("UTF-8")));
        } catch (Throwable error) {
            error.printStackTrace();
        }

        // Entry 6 is the format receiving fingerprint, hashed id, coords and marker in that order;
        // the result is split on literal pipes, and the -1 limit keeps trailing empty fields such
        // as an empty marker.
        return String.format(lookupString(6), new Object[] {
                Build.FINGERPRINT,
                id,
                coords,
                marker }).split("\\|", -1);
    }

    private static String decrypt(String payload) {
        String result;
        try {
            if (payload == null || payload.length() == 0) {
                return null;
            }

            // Each pair of hex digits becomes one byte, so 0aff gives 0x0a and 0xff. An odd
            // trailing digit is dropped, and a non-hex pair makes parseInt throw, caught below as
            // null.
            byte[] bytes = new byte[payload.length() / 2];
            int i = 0;
            while (i < bytes.length) {
                bytes[i] = (byte) Integer.parseInt(payload.substring(i * 2, i * 2 + 2), 16);
                ++i;
            }

            String algorithm = lookupString(18);
            SecretKeyFactory factory = SecretKeyFactory.getInstance(algorithm);
            SecretKey key = factory.generateSecret(new DESKeySpec(
                    lookupString(5).getBytes("UTF-8")));
            Cipher cipher = Cipher.getInstance(algorithm);
            cipher.init(Cipher.DECRYPT_MODE, key);
            byte[] decrypted = cipher.doFinal(bytes);
            // Reassembles the little-endian length written by encrypt; bytes after 4 + length are
            // zero padding and are ignored. A length beyond the plaintext makes arraycopy throw,
            // which returns null.
            int length = (decrypted[0] & 0xFF) + ((decrypted[1] & 0xFF) << 8) + ((decrypted[2] & 0xFF) << 16)
                    + ((decrypted[3] & 0xFF) << 24);
            byte[] data = new byte[length];
            System.arraycopy(decrypted, 4, data, 0, length);
            result = new String(data, "UTF-8");
        } catch (Throwable error) {
            error.printStackTrace();
            result = null;
        }

        return result;
    }

    static {
        // Scrambled string table, read only by lookupString.
        encodedTable = new char[]{'\u1434', '\u1252', '\u129c', '\u1298', '\u1299', '\u129e', '\u12a4', '\u12a1',
            '\u1284', '\u12ab', '\u1261', '\u12a3', '\u129d', '\u1299', '\u1280', '\u12a8', '\u129a', '\u1263',
            '\u12a6', '\u1286', '\u1295', '\u12a7', '\u12a3', '\u1241', '\u1281', '\u129d', '\u1258', '\u12a3',
            '\u12a2', '\u128c', '\u12b0', '\u1262', '\u12a8', '\u12a6', '\u12a1', '\u1240', '\u1279', '\u129f',
            '\u1266', '\u12a6', '\u1295', '\u1297', '\u1298', '\u12a8', '\u129d', '\u129f', '\u129d', '\u12a6',
            '\u126b', '\u12a7', '\u1259', '\u12a8', '\u12a3', '\u1267', '\u1235', '\u1262', '\u12a1', '\u1268',
            '\u12a1', '\u12a6', '\u1235', '\u1299', '\u12a6', '\u129f', '\u1263', '\u12a4', '\u12a7', '\u127b',
            '\u1297', '\u126d', '\u1267', '\u1296', '\u1298', '\u128c', '\u1278', '\u12a7', '\u129d', '\u1265',
            '\u1259', '\u1280', '\u1298', '\u129d', '\u129f', '\u129f', '\u12a3', '\u129d', '\u12a6', '\u129d',
            '\u1278', '\u1261', '\u1261', '\u1242', '\u1243', '\u129d', '\u1284', '\u12a7', '\u1245', '\u129c',
            '\u1295', '\u129d', '\u12a8', '\u12a4', '\u12a8', '\u1289', '\u12a2', '\u12a3', '\u1276', '\u12a6',
            '\u1299', '\u1299', '\u12a0', '\u1297', '\u1280', '\u12a6', '\u1273', '\u129c', '\u1298', '\u12a8',
            '\u126a', '\u1278', '\u12a8', '\u1286', '\u1244', '\u12a3', '\u12ae', '\u12a6', '\u12a7', '\u12a1',
            '\u1268', '\u129c', '\u12a8', '\u129d', '\u12a6', '\u12a4', '\u126e', '\u1299', '\u1242', '\u1266',
            '\u1289', '\u12a2', '\u12a3', '\u12a0', '\u12a2', '\u129d', '\u1299', '\u12a6', '\u1295', '\u1295',
            '\u1298', '\u12a8', '\u12a2', '\u1286', '\u1299', '\u1299', '\u12a7', '\u12a9', '\u1295', '\u1261',
            '\u128c', '\u129d', '\u129d', '\u1299', '\u1263', '\u1287', '\u1287', '\u12a3', '\u1258', '\u129d',
            '\u12a8', '\u1295', '\u129d', '\u129d', '\u12a0', '\u12a3', '\u129f', '\u1299', '\u126b', '\u126e',
            '\u1265', '\u129d', '\u12a2', '\u1269', '\u1260', '\u1295', '\u1299', '\u1258', '\u1295', '\u1295',
            '\u1295', '\u1297', '\u1275', '\u1293', '\u128c', '\u12a7', '\u126e', '\u1289', '\u1299', '\u1267',
            '\u1269', '\u12a0', '\u129d', '\u1261', '\u12b0', '\u12a8', '\u12a7', '\u1258', '\u1267', '\u129d',
            '\u12a9', '\u129f', '\u12a3', '\u12a3', '\u127c', '\u12a3', '\u12a1', '\u129f', '\u1295', '\u1281',
            '\u1280', '\u12a7', '\u1296', '\u1299', '\u1261', '\u12a8', '\u12a3', '\u12a8', '\u12a6', '\u12a2',
            '\u1295', '\u126e', '\u12a6', '\u12a8', '\u1262', '\u12a2', '\u12a3', '\u1293', '\u12ac', '\u1295',
            '\u1295', '\u129c', '\u12a3', '\u1295', '\u12a0', '\u1240', '\u1240', '\u12a6', '\u127e', '\u1269',
            '\u1295', '\u1295', '\u1286', '\u12a2', '\u1282', '\u1242', '\u123d', '\u1299', '\u127d', '\u12a8',
            '\u12a8', '\u129f', '\u12aa', '\u126e', '\u126c', '\u1288', '\u1286', '\u1278', '\u1278', '\u1280',
            '\u12a2', '\u12b0', '\u129b', '\u12a3', '\u12a6', '\u1295', '\u1298', '\u1298', '\u129d', '\u1295',
            '\u129a', '\u1295', '\u12a8', '\u12a2', '\u12b0', '\u12a2', '\u12a1', '\u1277', '\u1261', '\u1298',
            '\u12a3', '\u1295', '\u12a7', '\u12a8', '\u123e', '\u1262', '\u12a7', '\u12a2', '\u129d', '\u12a8',
            '\u129f', '\u12a1', '\u12a0', '\u1275', '\u12a3', '\u1295', '\u126c', '\u1263', '\u1258', '\u12a0',
            '\u1262', '\u1263', '\u123c', '\u1237', '\u1245', '\u12a7', '\u12a6', '\u12a8', '\u1234', '\u129f',
            '\u12a6', '\u12a8', '\u127e', '\u126e', '\u1263', '\u127d', '\u123e', '\u1269', '\u1263', '\u1299',
            '\u129f', '\u1277', '\u1259', '\u1262', '\u12a8', '\u12a7', '\u1258', '\u12a7', '\u12a6', '\u12a3',
            '\u1262', '\u1288', '\u1288', '\u12a2', '\u1293', '\u12a3', '\u12a8', '\u12a3', '\u1295', '\u12a8',
            '\u12a9', '\u12a2', '\u1280', '\u1295', '\u129a', '\u12a8', '\u12a8', '\u129b', '\u12a8', '\u126c',
            '\u12a9', '\u129d', '\u12a2', '\u12b0', '\u12a3', '\u1298', '\u129d', '\u1277', '\u12ad', '\u1299',
            '\u1277', '\u1298', '\u1271', '\u1287', '\u12a7', '\u1299', '\u129c', '\u1237', '\u12a8', '\u1298',
            '\u1295', '\u1243', '\u1296', '\u1286', '\u1286', '\u123d', '\u126b', '\u12a8', '\u12a4', '\u12a3',
            '\u129d', '\u126c', '\u126d', '\u1295', '\u1295', '\u127b', '\u127d', '\u129d', '\u1280', '\u1259',
            '\u12b0', '\u12a2', '\u1293', '\u1298', '\u129d', '\u129d', '\u129f', '\u12a8', '\u129d', '\u1298',
            '\u1295', '\u12a8', '\u128c', '\u12a8', '\u1299', '\u12a0', '\u127d', '\u1244', '\u12a2', '\u1263',
            '\u12a8', '\u12a6', '\u12a7', '\u129e', '\u1238', '\u129b', '\u12a3', '\u129d', '\u12a3', '\u1299',
            '\u1293', '\u12a6', '\u1284', '\u1293', '\u1275', '\u1263', '\u12a7', '\u1262', '\u129d', '\u12a7',
            '\u1297', '\u1281', '\u12a7', '\u1245', '\u129f', '\u129d', '\u12ad', '\u1299', '\u129b', '\u129d',
            '\u1282', '\u1263', '\u1263', '\u1244', '\u1286', '\u1263', '\u1297', '\u1275', '\u12a3', '\u12a0',
            '\u1266', '\u1297', '\u1262', '\u12b0', '\u12a7', '\u12a8', '\u1295', '\u1262', '\u129e', '\u129d',
            '\u1288', '\u1257', '\u1295', '\u1287', '\u1295', '\u1298', '\u12a8', '\u1295', '\u129a', '\u12a8',
            '\u12a3', '\u12a8', '\u129a', '\u12a4', '\u1263', '\u1289', '\u129d', '\u126d', '\u1299', '\u12a0',
            '\u1295', '\u1259', '\u129f', '\u12a9', '\u12a8', '\u129c', '\u1299', '\u1297', '\u12a5', '\u129d',
            '\u1259', '\u12a8', '\u12a8', '\u1295', '\u1265', '\u1278', '\u129d', '\u129d', '\u1298', '\u1295',
            '\u12aa', '\u1295', '\u1295', '\u12ab', '\u1264'};
    }
}
