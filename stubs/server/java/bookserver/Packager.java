/*
 * Stand-in: part of the book server that replaces the app's real book server (see BookServer).
 * Makes a book package the way the app undoes it: a zip of the book's folder, entries named
 * "<pid>/<path in the folder>" (e.g. "<pid>/db/<pid>.db", "<pid>/pdf/<pid>.pdf"), encrypted in
 * 1048576-byte chunks, each chunk AES-128-CTR from the same key and IV (counter restarting per
 * chunk), as BinDecrypt.decryptToZip calls decryptnative per chunk. Key file: 32 raw bytes, AES key
 * (16) then IV (16); path from system property "bookserver.key", default src/main/assets/yaimm.key.
 */
package bookserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

final class Packager {
    static final int CHUNK = 1048576;

    private Packager() {
    }

    /** Zip of every file under bookDir (none when the folder does not exist yet). */
    static byte[] zip(File bookDir, String pid) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            add(zip, bookDir, pid);
        }
        return bytes.toByteArray();
    }

    private static void add(ZipOutputStream zip, File file, String name) throws IOException {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                Arrays.sort(children);
                for (File child : children) {
                    add(zip, child, name + "/" + child.getName());
                }
            }
        } else if (file.isFile()) {
            zip.putNextEntry(new ZipEntry(name));
            zip.write(Files.readAllBytes(file.toPath()));
            zip.closeEntry();
        }
    }

    static byte[] encrypt(byte[] plain) throws IOException, GeneralSecurityException {
        byte[] keyFile = Files.readAllBytes(new File(System.getProperty("bookserver.key", "src/main/assets/yaimm.key")).toPath());
        if (keyFile.length < 32) {
            throw new IOException("key file shorter than 32 bytes");
        }
        SecretKeySpec key = new SecretKeySpec(keyFile, 0, 16, "AES");
        IvParameterSpec iv = new IvParameterSpec(keyFile, 16, 16);
        byte[] out = new byte[plain.length];
        for (int off = 0; off < plain.length; off += CHUNK) {
            int len = Math.min(CHUNK, plain.length - off);
            Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, key, iv);
            cipher.doFinal(plain, off, len, out, off);
        }
        return out;
    }
}
