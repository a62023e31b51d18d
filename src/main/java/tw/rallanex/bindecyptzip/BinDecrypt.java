/*
 * Turns encrypted book downloads into zip files through a native library, and offers string
 * helpers for serials and book numbers. decryptToZip opens the encrypted input and an output zip
 * in the shared download directory. It then loads the key named from the book code through
 * decryptkeys, and feeds the input through decryptnative in chunks of at most 1 MiB. The static
 * initializer loads the native library, which must succeed before either native method can run.
 * prependCheckDigit, decodeSerial and padBookNumber are static string functions that build a new
 * string from their argument and touch no shared state.
 */
package tw.rallanex.bindecyptzip;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

/**
 * Instances are needed only for decryptToZip and the native methods; the string helpers are
 * static.
 */
public class BinDecrypt {
    /**
     * Log tag used by decryptToZip, the simple class name.
     */
    private static String TAG = BinDecrypt.class.getSimpleName();   //$NON-NLS-1$
    /**
     * 加入計算機碼
     */
    protected static String prependCheckDigit(String number) {
        // Prefixes the number with the last digit of the sum of its character values. For example,
        // "123" sums to 6 and gives "6123", and "4567" sums to 22 and gives "24567".
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            // getNumericValue counts a letter as 10 to 35 and a character with no value as -1, so
            // letters raise the sum. A sum that ends negative gives a minus sign and a digit as
            // prefix, since -1 % 10 is -1 in Java.
            sum += Character.getNumericValue(number.charAt(i));
        }
        int mod = sum % 10;
        return String.valueOf(mod) + number;
    }
    /**
     * 解碼
     */
    protected static String decodeSerial(String sn) {
        // The buffer is longer than the 25 places written, and only the first 24 are returned, so
        // the terminator at index 24 is never part of the result.
        char[] decodeS24 = new char[32];
        int     len = sn.length();
        char [] snChar = sn.toCharArray();
        // Only a 12-character serial is decoded. Its characters are rearranged into five groups of
        // four joined by dashes, 24 characters in all, and some source positions are used more
        // than once, such as position 6 three times.
        if(len==12) {
            decodeS24[0] = snChar[6];
            decodeS24[1] = snChar[0];
            decodeS24[2] = snChar[3];
            decodeS24[3] = snChar[8];
            decodeS24[4] = '-';
            decodeS24[5] = snChar[2];
            decodeS24[6] = snChar[4];
            decodeS24[7] = snChar[11];
            decodeS24[8] = snChar[4];
            decodeS24[9] = '-';
            decodeS24[10] = snChar[7];
            decodeS24[11] = snChar[10];
            decodeS24[12] = snChar[6];
            decodeS24[13] = snChar[2];
            decodeS24[14] = '-';
            decodeS24[15] = snChar[0];
            decodeS24[16] = snChar[8];
            decodeS24[17] = snChar[9];
            decodeS24[18] = snChar[6];
            decodeS24[19] = '-';
            decodeS24[20] = snChar[10];
            decodeS24[21] = snChar[5];
            decodeS24[22] = snChar[1];
            decodeS24[23] = snChar[11];
            decodeS24[24] = '\0';
            // Each of the 24 characters, dashes included, is then replaced by a fixed table.
            // Digits and the listed symbols are matched exactly and letters without regard to
            // case. A character matching no test, such as the dash, stays as it is.
            int ascii = 0;
            boolean asciiChanged = false;
            for(int i=0;i<24;i++) {
                if (decodeS24[i]=='}') {ascii=0x54;asciiChanged=true;};
                if (decodeS24[i]=='!') {ascii=0x49;asciiChanged=true;};
                if (decodeS24[i]=='%') {ascii=0x4d;asciiChanged=true;};
                if (decodeS24[i]=='(') {ascii=0x4f;asciiChanged=true;};
                if (decodeS24[i]=='_') {ascii=0x41;asciiChanged=true;};
                if (decodeS24[i]==')') {ascii=0x59;asciiChanged=true;};

                if (decodeS24[i]=='0') {ascii=0x51;asciiChanged=true;};
                if (decodeS24[i]=='1') {ascii=0x53;asciiChanged=true;};
                if (decodeS24[i]=='2') {ascii=0x55;asciiChanged=true;};
                if (decodeS24[i]=='3') {ascii=0x57;asciiChanged=true;};
                if (decodeS24[i]=='4') {ascii=0x59;asciiChanged=true;};
                if (decodeS24[i]=='5') {ascii=0x5a;asciiChanged=true;};
                if (decodeS24[i]=='6') {ascii=0x58;asciiChanged=true;};
                if (decodeS24[i]=='7') {ascii=0x56;asciiChanged=true;};
                if (decodeS24[i]=='8') {ascii=0x54;asciiChanged=true;};
                if (decodeS24[i]=='9') {ascii=0x52;asciiChanged=true;};

                if (decodeS24[i]=='A'||decodeS24[i]=='a') {ascii=0x30;asciiChanged=true;};
                if (decodeS24[i]=='B'||decodeS24[i]=='b') {ascii=0x32;asciiChanged=true;};
                if (decodeS24[i]=='C'||decodeS24[i]=='c') {ascii=0x34;asciiChanged=true;};
                if (decodeS24[i]=='D'||decodeS24[i]=='d') {ascii=0x36;asciiChanged=true;};
                if (decodeS24[i]=='E'||decodeS24[i]=='e') {ascii=0x38;asciiChanged=true;};
                if (decodeS24[i]=='F'||decodeS24[i]=='f') {ascii=0x41;asciiChanged=true;};
                if (decodeS24[i]=='G'||decodeS24[i]=='g') {ascii=0x43;asciiChanged=true;};
                if (decodeS24[i]=='H'||decodeS24[i]=='h') {ascii=0x45;asciiChanged=true;};
                if (decodeS24[i]=='I'||decodeS24[i]=='i') {ascii=0x47;asciiChanged=true;};
                if (decodeS24[i]=='J'||decodeS24[i]=='j') {ascii=0x49;asciiChanged=true;};
                if (decodeS24[i]=='K'||decodeS24[i]=='k') {ascii=0x4b;asciiChanged=true;};
                if (decodeS24[i]=='L'||decodeS24[i]=='l') {ascii=0x4d;asciiChanged=true;};
                if (decodeS24[i]=='M'||decodeS24[i]=='m') {ascii=0x4f;asciiChanged=true;};
                if (decodeS24[i]=='N'||decodeS24[i]=='n') {ascii=0x50;asciiChanged=true;};
                if (decodeS24[i]=='O'||decodeS24[i]=='o') {ascii=0x4e;asciiChanged=true;};
                if (decodeS24[i]=='P'||decodeS24[i]=='p') {ascii=0x4c;asciiChanged=true;};
                if (decodeS24[i]=='Q'||decodeS24[i]=='q') {ascii=0x4a;asciiChanged=true;};
                if (decodeS24[i]=='R'||decodeS24[i]=='r') {ascii=0x48;asciiChanged=true;};
                if (decodeS24[i]=='S'||decodeS24[i]=='s') {ascii=0x46;asciiChanged=true;};
                if (decodeS24[i]=='T'||decodeS24[i]=='t') {ascii=0x44;asciiChanged=true;};
                if (decodeS24[i]=='U'||decodeS24[i]=='u') {ascii=0x42;asciiChanged=true;};
                if (decodeS24[i]=='V'||decodeS24[i]=='v') {ascii=0x39;asciiChanged=true;};
                if (decodeS24[i]=='W'||decodeS24[i]=='w') {ascii=0x37;asciiChanged=true;};
                if (decodeS24[i]=='X'||decodeS24[i]=='x') {ascii=0x35;asciiChanged=true;};
                if (decodeS24[i]=='Y'||decodeS24[i]=='y') {ascii=0x33;asciiChanged=true;};
                if (decodeS24[i]=='Z'||decodeS24[i]=='z') {ascii=0x31;asciiChanged=true;};

                // Every test compares the unchanged character and the write waits until all have
                // run, so a replaced value is never mapped again in the same position. Clearing
                // the flag means the next position is only written when it matches.
                if (asciiChanged) {
                    decodeS24[i] = (char) ascii;
                    asciiChanged=false;
                }
            }
        }
        else {
            // Any other length yields the fixed text, the length and the input, cut to 24
            // characters at the return. For example, length 5 with "abcde" gives "Serial Number
            // Error!5abc".
            decodeS24 = new String("Serial Number Error!" + len + sn).toCharArray();
        }

        return String.valueOf(decodeS24, 0, 24);
    }
    /**
     * Pads the book number to 12 characters with a suffix chosen by its last character.
     */
    protected static String padBookNumber(String bookNumber) {
        // Pads to exactly 12 characters by appending the tail of a fixed letter sequence whose
        // start depends on the last character; the tail length is 12 minus the input length. For
        // example, "12345" ends in 5 and gets "POZYXWV", giving "12345POZYXWV".
        int len = bookNumber.length();
        // A 12-character number comes back as it is, and a longer one is replaced by an error
        // message. A last character outside the digits and the six listed symbols matches no
        // branch and leaves the number unchanged.
        if (bookNumber.charAt(len-1)=='0')
            switch(len){
                case 0: bookNumber+="ZYXWVUTSRQPO"; break;
                case 1: bookNumber+=  "YXWVUTSRQPO"; break;
                case 2: bookNumber+=   "XWVUTSRQPO"; break;
                case 3: bookNumber+=    "WVUTSRQPO"; break;
                case 4: bookNumber+=     "VUTSRQPO"; break;
                case 5: bookNumber+=      "UTSRQPO"; break;
                case 6: bookNumber+=       "TSRQPO"; break;
                case 7: bookNumber+=        "SRQPO"; break;
                case 8: bookNumber+=         "RQPO"; break;
                case 9: bookNumber+=          "QPO"; break;
                case 10:bookNumber+=           "PO";break;
                case 11:bookNumber+=            "O";break;
                case 12:;break;
                default:bookNumber = "Book number too long!"; break;
            }
        // Each later test reads the same position len-1, and padding only appends past it. So once
        // a branch has padded the number, the remaining tests see that same character and none of
        // them match.
        if (bookNumber.charAt(len-1)=='1')
            switch(len){
                case 0: bookNumber += "YXWVUTSRQPOZ"; break;
                case 1: bookNumber +=  "XWVUTSRQPOZ";break;
                case 2: bookNumber +=   "WVUTSRQPOZ";break;
                case 3: bookNumber +=    "VUTSRQPOZ";break;
                case 4: bookNumber +=     "UTSRQPOZ";break;
                case 5: bookNumber +=      "TSRQPOZ";break;
                case 6: bookNumber +=       "SRQPOZ";break;
                case 7: bookNumber +=        "RQPOZ";break;
                case 8: bookNumber +=         "QPOZ";break;
                case 9: bookNumber +=          "POZ";break;
                case 10:bookNumber +=           "OZ";break;
                case 11:bookNumber +=            "Z";break;
                case 12:;break;
                default:bookNumber = "Book number too long!";break;
            }
        if (bookNumber.charAt(len-1)=='2')
            switch(len){
                case 0: bookNumber+=  "XWVUTSRQPOZY"; break;
                case 1: bookNumber+=   "WVUTSRQPOZY";break;
                case 2: bookNumber+=    "VUTSRQPOZY";break;
                case 3: bookNumber+=     "UTSRQPOZY";break;
                case 4: bookNumber+=      "TSRQPOZY";break;
                case 5: bookNumber+=       "SRQPOZY";break;
                case 6: bookNumber+=        "RQPOZY";break;
                case 7: bookNumber+=         "QPOZY";break;
                case 8: bookNumber+=          "POZY";break;
                case 9: bookNumber+=           "OZY";break;
                case 10:bookNumber+=            "ZY";break;
                case 11:bookNumber+=             "Y";break;
                case 12:;break;
                default:bookNumber = "Book number too long!";break;
            }
        if (bookNumber.charAt(len-1)=='3')
            switch(len){
                case 0: bookNumber+=   "WVUTSRQPOZYX"; break;
                case 1: bookNumber+=    "VUTSRQPOZYX";break;
                case 2: bookNumber+=     "UTSRQPOZYX";break;
                case 3: bookNumber+=      "TSRQPOZYX";break;
                case 4: bookNumber+=       "SRQPOZYX";break;
                case 5: bookNumber+=        "RQPOZYX";break;
                case 6: bookNumber+=         "QPOZYX";break;
                case 7: bookNumber+=          "POZYX";break;
                case 8: bookNumber+=           "OZYX";break;
                case 9: bookNumber+=            "ZYX";break;
                case 10:bookNumber+=             "YX";break;
                case 11:bookNumber+=              "X";break;
                case 12:;break;
                default:bookNumber = "Book number too long!"; break;
            }
        if (bookNumber.charAt(len-1)=='4')
            switch(len){
                case 0: bookNumber+=    "VUTSRQPOZYXW"; break;
                case 1: bookNumber+=     "UTSRQPOZYXW";break;
                case 2: bookNumber+=      "TSRQPOZYXW";break;
                case 3: bookNumber+=       "SRQPOZYXW";break;
                case 4: bookNumber+=        "RQPOZYXW";break;
                case 5: bookNumber+=         "QPOZYXW";break;
                case 6: bookNumber+=          "POZYXW";break;
                case 7: bookNumber+=           "OZYXW";break;
                case 8: bookNumber+=            "ZYXW";break;
                case 9: bookNumber+=             "YXW";break;
                case 10:bookNumber+=              "XW";break;
                case 11:bookNumber+=               "W";break;
                case 12:;break;
                default:bookNumber = "Book number too long!"; break;
            }
        if (bookNumber.charAt(len-1)=='5')
            switch(len){
                case 0: bookNumber+=     "UTSRQPOZYXWV"; break;
                case 1: bookNumber+=      "TSRQPOZYXWV";break;
                case 2: bookNumber+=       "SRQPOZYXWV";break;
                case 3: bookNumber+=        "RQPOZYXWV";break;
                case 4: bookNumber+=         "QPOZYXWV";break;
                case 5: bookNumber+=          "POZYXWV";break;
                case 6: bookNumber+=           "OZYXWV";break;
                case 7: bookNumber+=            "ZYXWV";break;
                case 8: bookNumber+=             "YXWV";break;
                case 9: bookNumber+=              "XWV";break;
                case 10:bookNumber+=               "WV";break;
                case 11:bookNumber+=                "V";break;
                case 12:;break;
                default:bookNumber = "Book number too long!"; break;
            }
        if (bookNumber.charAt(len-1)=='6')
            switch(len){
                case 0: bookNumber+=      "TSRQPOZYXWVU"; break;
                case 1: bookNumber+=       "SRQPOZYXWVU";break;
                case 2: bookNumber+=        "RQPOZYXWVU";break;
                case 3: bookNumber+=         "QPOZYXWVU";break;
                case 4: bookNumber+=          "POZYXWVU";break;
                case 5: bookNumber+=           "OZYXWVU";break;
                case 6: bookNumber+=            "ZYXWVU";break;
                case 7: bookNumber+=             "YXWVU";break;
                case 8: bookNumber+=              "XWVU";break;
                case 9: bookNumber+=               "WVU";break;
                case 10:bookNumber+=                "VU";break;
                case 11:bookNumber+=                 "U";break;
                case 12:;break;
                default:bookNumber = "Book number too long!"; break;
            }
        if (bookNumber.charAt(len-1)=='7')
            switch(len){
                case 0: bookNumber+=       "SRQPOZYXWVUT";break;
                case 1: bookNumber+=        "RQPOZYXWVUT";break;
                case 2: bookNumber+=         "QPOZYXWVUT";break;
                case 3: bookNumber+=          "POZYXWVUT";break;
                case 4: bookNumber+=           "OZYXWVUT";break;
                case 5: bookNumber+=            "ZYXWVUT";break;
                case 6: bookNumber+=             "YXWVUT";break;
                case 7: bookNumber+=              "XWVUT";break;
                case 8: bookNumber+=               "WVUT";break;
                case 9: bookNumber+=                "VUT";break;
                case 10:bookNumber+=                 "UT";break;
                case 11:bookNumber+=                  "T";break;
                case 12:;break;
                default:bookNumber = "Book number too long!"; break;
            }
        if (bookNumber.charAt(len-1)=='8')
            switch(len){
                case 0: bookNumber+=        "RQPOZYXWVUTS"; break;
                case 1: bookNumber+=         "QPOZYXWVUTS";break;
                case 2: bookNumber+=          "POZYXWVUTS";break;
                case 3: bookNumber+=           "OZYXWVUTS";break;
                case 4: bookNumber+=            "ZYXWVUTS";break;
                case 5: bookNumber+=             "YXWVUTS";break;
                case 6: bookNumber+=              "XWVUTS";break;
                case 7: bookNumber+=               "WVUTS";break;
                case 8: bookNumber+=                "VUTS";break;
                case 9: bookNumber+=                 "UTS";break;
                case 10:bookNumber+=                  "TS";break;
                case 11:bookNumber+=                   "S";break;
                case 12:;break;
                default:bookNumber = "Book number too long!";break;
            }
        if (bookNumber.charAt(len-1)=='9')
            switch(len){
                case 0: bookNumber+=          "POZYXWVUTSRQ";break;
                case 1: bookNumber+=           "OZYXWVUTSRQ";break;
                case 2: bookNumber+=            "ZYXWVUTSRQ";break;
                case 3: bookNumber+=             "YXWVUTSRQ";break;
                case 4: bookNumber+=              "XWVUTSRQ";break;
                case 5: bookNumber+=               "WVUTSRQ";break;
                case 6: bookNumber+=                "VUTSRQ";break;
                case 7: bookNumber+=                 "UTSRQ";break;
                case 8: bookNumber+=                  "TSRQ";break;
                case 9: bookNumber+=                   "SRQ";break;
                case 10:bookNumber+=                    "RQ";break;
                case 11:bookNumber+=                     "Q";break;
                case 12:;break;
                default:bookNumber = "Book number too long!"; break;
            }
        // The six symbols share one suffix sequence, and their case 12 reassigns the same value.
        if (bookNumber.charAt(len-1)=='}' || bookNumber.charAt(len-1)=='!' || bookNumber.charAt(len-1)=='%' || bookNumber.charAt(len-1)=='(' || bookNumber.charAt(len-1)=='_' || bookNumber.charAt(len-1)==')') {
            switch(len){
                case 0: bookNumber+=           "QPOZYXWVUTSR"; break;
                case 1: bookNumber+=            "POZYXWVUTSR";break;
                case 2: bookNumber+=             "OZYXWVUTSR";break;
                case 3: bookNumber+=              "ZYXWVUTSR";break;
                case 4: bookNumber+=               "YXWVUTSR";break;
                case 5: bookNumber+=                "XWVUTSR";break;
                case 6: bookNumber+=                 "WVUTSR";break;
                case 7: bookNumber+=                  "VUTSR";break;
                case 8: bookNumber+=                   "UTSR";break;
                case 9: bookNumber+=                    "TSR";break;
                case 10:bookNumber+=                     "SR";break;
                case 11:bookNumber+=                      "R";break;
                case 12:bookNumber=""+bookNumber;break;
                default:bookNumber = "Book number too long!";break;
            }
        }
        return bookNumber;
    }

    static {    //load native library

        // Runs once at class initialisation. If the library cannot be loaded, initialisation fails
        // with UnsatisfiedLinkError and decryptkeys and decryptnative cannot be used.
        System.loadLibrary("YaimmAESCPP");  //$NON-NLS-1$
        Log.w("YaimmAESCPP", "YaimmAESCPP");
    }
    /**
     * 取同一 key file name
     */
    private static String deriveKeyName(String filename) {
        // Leaves the mapping from book code to key file path to the shared core; decryptToZip
        // passes the result to decryptkeys.
        return com.ashokvarma.bottomnavigation.SharedCore.keyFilePath(filename);
    }
    /**
     * 實際解密程序，存為 zip 檔
     */
    protected final File decryptToZip(File encryptedBinary, String bookCode) {
        // Holds the byte count from available(), used only to size the buffer.
        int         bytes;

        // The output is named after the code with a .zip suffix. openOutputStream creates missing
        // parent directories and truncates an existing file.
        File zipFile = FileUtils.getFile(com.ashokvarma.bottomnavigation.SharedCore.downloadDir, bookCode+".zip"); //$NON-NLS-1$

        // Both streams are declared outside the try so the finally block can close them whatever
        // happened.
        FileInputStream in = null;

        // final decrypt file
        FileOutputStream out = null;

        try {
            try {

                in = FileUtils.openInputStream(encryptedBinary);
                out = FileUtils.openOutputStream(zipFile);

                String keyfile = deriveKeyName(bookCode);
                // The key must be loaded before the first decryptnative call; here it is loaded on
                // every call of this method, after both files have opened.
                decryptkeys(keyfile);

                byte[] input;
                byte[] output;

                bytes = in.available();
                // The buffer is sized from available() and capped at 1048576 bytes, so a bigger
                // file is read in several passes through the same buffer. For a 2,500,000-byte
                // file the buffer is 1,048,576 bytes and each read returns at most that many.
                input = new byte[bytes <= 1048576? bytes: 1048576];
                // decryption native API
                int byteLen;
                while((byteLen = in.read(input))>0) { // an empty file gives a zero-length buffer, which reads 0
                    Log.w(TAG, "decrypt: " + byteLen);
                    // The whole buffer is passed each time, so after a short last read it still
                    // holds bytes from an earlier pass beyond byteLen. Only the first byteLen
                    // bytes of the result are written, and the result must be at least that long.
                    output = decryptnative(input);
                    out.write(output, 0, byteLen);
                }
                out.flush();
                // Closing here completes the zip on the normal path; the closeQuietly calls in
                // finally run again on the closed streams and swallow any error.
                out.close();

                in.close();
            } catch (IOException e) {
                Log.w("FUCKING SAMSUNG", "IOException");            //$NON-NLS-1$
                e.printStackTrace();
                // No partial output is left to be taken for the decrypted package.
                IOUtils.closeQuietly(out);
                FileUtils.deleteQuietly(zipFile);
            }
        } finally {
            // Runs after both the normal and the error path. closeQuietly ignores null, which
            // covers a failure before a stream was opened.
            IOUtils.closeQuietly(in);
            IOUtils.closeQuietly(out);
            // Returning from finally drops any exception, so the file is returned whether or not
            // decryption finished. After an I/O error it no longer exists.
            return zipFile;
        }
    }

    /**
     * 載入金鑰檔
     */
    protected native void decryptkeys(String filename);
    /**
     * native 解密譯碼
     */
    protected native byte[] decryptnative(byte []ciphertext) ;
}
