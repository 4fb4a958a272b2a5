/*
 * Computes MD5 digests of byte streams, files, path names and strings and returns them as hex
 * text. Stream and file input is hashed in 1 KB chunks. md5(File) and the stream variant format
 * through toHex, which gives lowercase digits. md5sum formats through toHexString, which gives
 * uppercase, so the two file routes give differently cased text for the same file. Open or read
 * failures in those routes come back as null.
 */
package fly.fish.othersdk;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HuliMD5 {
    /**
     * Lowercase hex of every byte the stream gives; null when it can't be read. Closes the stream.
     */
    public static String md5( InputStream stream ) {
        // Only the first numRead bytes of each chunk go to the digest, so a short final read adds
        // no leftover bytes from the previous chunk.
        byte[] buffer = new byte[1024];
        int numRead;
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            while ((numRead = stream.read(buffer)) > 0) {
                md5.update(buffer, 0, numRead);
            }
            stream.close();
            return toHex(md5.digest());
        } catch (Exception e) {
            return null;
        }
    }

    public static String md5( File file ) {
        try {
            return md5(new FileInputStream(file));
        } catch (Exception e) {
            return null;
        }
    }
    
	    public static String md5(String aString){
	        if (aString == null || aString.length() == 0)
	        {
	            return null;
	        }
	        byte[] bytes;
	        try {
	            MessageDigest md = MessageDigest.getInstance("MD5");
	            // getBytes uses the platform default charset, so non-ASCII text can hash
	            // differently on devices with another default.
	            md.update(aString.getBytes());
	            bytes = md.digest();
	        } catch (NoSuchAlgorithmException e) {
	            throw new NullPointerException();
	        }
	        return toHex(bytes);
	    }

	    private static String toHex(byte[] bytes){
	        if(bytes != null)
	        {
	            StringBuffer sb = new StringBuffer();
	            for (int i = 0; i < bytes.length; i++) {
	                // Masking with 0xff turns a negative byte into 0..255. Values under 16 get a
	                // leading zero so every byte is two digits, e.g. 0x0A becomes "0a".
	                if ((bytes[i]&0xff) < 0x10){
	                    sb.append("0" + Integer.toHexString(bytes[i]&0xff));
	                } else {
	                    sb.append(Integer.toHexString(bytes[i]&0xff));
	                }
	            }
	            return sb.toString();
	        }
	        return null;
	    }

	    public static String md5sum(String filename) {
	        InputStream fis;
	        byte[] buffer = new byte[1024];
	        int numRead = 0;
	        MessageDigest md5;
	        try{
	            fis = new FileInputStream(filename);
	            md5 = MessageDigest.getInstance("MD5");
	            while((numRead=fis.read(buffer)) > 0) {
	                md5.update(buffer,0,numRead);
	            }
	            fis.close();
	            // Uppercase output, unlike md5(File), which hashes the same bytes.
	            return toHexString(md5.digest());
	        } catch (Exception e) {
	            return null;
	        }
	    }

	    private final static char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5',
	        '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

	    public static String toHexString(byte[] b) {
	        StringBuilder sb = new StringBuilder(b.length * 2);
	        for (int i = 0; i < b.length; i++) {
	            // The high nibble is shifted down and looked up first, then the low nibble, e.g.
	            // 0x3F becomes "3F".
	            sb.append(HEX_DIGITS[(b[i] & 0xf0) >>> 4]);
	            sb.append(HEX_DIGITS[b[i] & 0x0f]);
	        }
	        return sb.toString();
	    }

	    private HuliMD5() {
	    }
}
