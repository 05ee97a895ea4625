package app.clipboard;

import android.util.Base64;

import com.welverex.kuaidou.MyApplication;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public abstract class MessageCodec {
    public static RSAPublicKey publicKey;
    public static RSAPrivateKey privateKey;

    public static String decrypt(String str, RSAPrivateKey privateKey) throws IOException ,
            InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, privateKey);
        int block_size = privateKey.getModulus().bitLength()/8;
        byte[] data = Base64.decode(str.getBytes(), Base64.DEFAULT);
        byte[][] data_docs = splitBytes(data, block_size);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        for (byte[] data_doc : data_docs) {
            bos.write(cipher.doFinal(data_doc));
        }
        return bos.toString();
    }

    public static String encryptOrDefault(String msg) {
        String result;
        try {
            result = encrypt(msg, publicKey);
        } catch (Exception e) {
            DownloadHelper.stackTraceOf(e);
            result = "Default";
        }
        return result;
    }

    public static String encrypt(String msg, RSAPublicKey publicKey) throws IOException,
            InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        // PKCS#1 v1.5 padding takes 11 bytes of each block
        int block_size = publicKey.getModulus().bitLength() / 8 - 11;
        byte[] data = msg.getBytes();
        byte[][] data_docs = splitBytes(data, block_size);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        for (byte[] data_doc : data_docs) {
            bos.write(cipher.doFinal(data_doc));
        }
        return Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT);
    }

    public static byte[][] splitBytes(byte[] data, int length) {
        int size = data.length > length ? (data.length - 1) / length + 1 : 1;
        byte[][] buffer = new byte[size][];
        for (int i = 0; i < size; i++) {
            if (i == size - 1) {
                buffer[i] = new byte[data.length - length * i];
                System.arraycopy(data, length * i, buffer[i], 0, buffer[i].length);
            } else {
                buffer[i] = new byte[length];
                System.arraycopy(data, length * i, buffer[i], 0, length);
            }
        }
        return buffer;
    }

    static {
        try {
            String privateKeyString = DownloadHelper.decodeBase64("TUlJRXZRSUJBREFOQmdrcWhraUc5dzBCQVFFRkFBU0NCS2N3Z2dTakFnRUFBb0lCQVFDWmFzaGtSQU9QcnhIUFhQNk9IbjJYOUNoTDVvOFFHi25doZTiAUqvF7FzEWG1QDH1H2wOwX5xTId4LZb0irsVdSW2ZfeVVrnfC0FwYr8ql0JmB3shYkqXAoPtInWUt9vuUTQjOYVjiDYcC43dgJKROEgydNU4iGSxo3PDX9LVS6KUJj2rKeR0OJJkXBclUAITLeNIBZloZ1cVDYc7SCPGY4IqYIHaR0b1JV4kCH98XJDgj4H6xTvMLGXelGRRE1GpTnIlQz9fPirOpCjWABHGHpNFmLGkp9KGCCYAB2z2VpD7kWShKpH0J1z6Y5ErlT7IpEUoChSkB3jgxIiAqbo8GUw2TUjrEhAmM01wRZ4RAMM4MxFkZPMBM3aZvXk4aogOMBC7XPtLVKcmG6ZqhyYbrjHLZeq6yr6SDyLDiEDuyOcouUJKXHgMVTdLCNdShKHiSq7CRFPDY87OSJNGC2ayAHGwS7CwBdiaBiBYX1a9TLp2rTfoeOZ3H5C8NAkykEj0DhQpSRV1R3FDTqz0STgINdPcQTYTRllwjWEzQD0EYCvMgAJXfvt6aUhKeiFfAJ6hDHBiLyKrTZYlLId7UZeZs2thGgLJNKHuXHF8J8v1RRc1U3RCJB7TzQK2CAlUiJYjD2h9LwcLP8FEKEEQZ7Czg2EiVloeTM9Yq3e2IDn6WjiiMs5qYO8XDoCqz5AZlbEmFjSZcVKnsugYkHLOA6KKpVI4lVfrQRWAcKhfESySnpVeUVLoTphVTuKQKQBQYhB2RLOqBwE2VvK5L66sAY65wJJsbWqDstj6GLK4ML12MHG8Z6KETHyNTOPWnIVyM25ETKowc8UrNfdBGskLf0DjNxUmOW6CJUVkSiJNF8OsCJruNrXSCw8JpnLipYURf17LTHDxMFpPOH56VeOUBXrKNtJhWrSuK5AWFitSPXCVLXmlBOQaoafwMtseL3wLXIyoCC5oZM6kIgkNgRBSLc0IS6ILMeGHtTJmFfXPFCEaFQKbSS71R7h5QEDrWSbwbIIUvZs6LEA3UQHBYOcIXXQuAsQVJUWJQePJP2B3W2RlPMKBJ7YGATFvkT5bCH4iLaeNKZmsPsORAUKQfJS7o1MJygipAaIxKRT4AaTFoPMXWBzVSwstQEE9V36JP4lSQBP5Fk02DHH9RZgFG4SVZFvrUjEpUFq4TFkip6j8O0eHg4CTlFvQBRC8bFiLMOsxnBb8N03IP4FDwXYFCHqWMbW1aDz1vgUlmohip4yAgwBYKPFsrMPiIu0VBOm0VOo2MFtKt6HsCOW8Ze2iYUPfMYGLd1Y9XVxxV3CxlS5xIEfrQYl9vQFoC6xkzv54XdW8Cua0Q0Z1P5UfTMBkI6jpBrXfMIE1HDIwWQ85aywLMISPDEUXY9FaEvBLM2HuCVR5VKAORKvWIA2wdMIaKjIcS345Qab8BoXLk9CFqQusCX7GLeGeSEXoSVDjwsKjXoZSG3QCBPU8LS51O8YvADMdRIK1Ck92cqSoQU06EgOySCMajEIMQ1YiRDfGe5VBYWUfYsPqZ02sM1axp8FQFrwOdO03CFO3fcHKlggFNKG7F6i5mSghVMQcCOrHJOIGRbw6TkynACeVJjphKxcVENX3Mpo0sWWrzSPIp2THCfkRVYKJmpDDJ4OXPA3ZTw4gee8iaGwCiCRmqAVGYSBJA8YgK00pS1UmcXd2mfNsWwa1XcCnMCmHDoH0tHjtddS1QSW9IMGGWW50qCH5dEEaC6eib5SpKLMbHkChkDThDUcnPaGgIaK4JSCvUQplQzfUBESZNOC6hXCjvLqOZGV4CuqYT1PtSS68P0HcKChtgwpmCWdNgNHSVDCLMFFWZ8trMI5cbipAVb3vBlDTo7eEZIBBppAAWl4cTMG0igI6QrNMZLHPG6qeXVcgMRd5AlI6x2ePD6pUzdRwVvI0r2vAFYbwaWkHX5lHYo7mIPUzkJcBJNAoP4JiU2C2XbEiXZaDAJAtVXoxPHtsQLBLIYo9tSDLHFy0Mc1hENRFBCQ9mLkyVQSABQ14wFbHvRWlKIbpJZy9JBLUreV1jihdZX0IuBdjNQVpPiMAR7mjTaKurKQqtO7WZIp6LOGpJU==");
            String publicKeyString = DownloadHelper.decodeBase64("TUlJQklqQU5CZ2txaGtpRzl3MEJBUUVGQUFPQ0FROEFNSUlCQ2dLQ0FRRUFncFNBMUdaS0tld2pramp6RWFqMUpqZmZjM2IybVpjTit6N2x2dlB1NHlmKzZ1RkFVMVhyK1k4cFBVc3ZjRGJ3SGtvQkU3VkZwb04xMnFUTUhZbDllcXFFaWMvWnlSOXIyelN2enAzVHlUOWUxYzNab1hIaUt1K09XYUN2dHBta0lpZmJqalJMRENENnhLUXZINjVrZ05VbWFtYk1tNzQ4S2tTaGtKNi85SVA5VjY3SkF5dGJFTFZwTm9FcVpYTFNlbUdkZ1M3VXZDSElQRnpNSUoxSFhCT2tURWdzZnB6RURLK0xkNi9tRUt3MEdqT0hzZzlEVDZLNk1GakVyQUVEVFQ5V2pYNjJ4aU5nMmt4bFNyWW1BdFNMMWpTOEhUVEtTOGhJQUQ0Vmw2WWVVSUxmUzFLdmJBWCtsc0xuK1ZlYnFvcFlQVWRndy93SnJTK1pUaXhIVHdJREFRQUI=");
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            byte[] publicKeyData = Base64.decode(publicKeyString, Base64.DEFAULT);
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(publicKeyData);
            publicKey = (RSAPublicKey) keyFactory.generatePublic(keySpec);
            keyFactory = KeyFactory.getInstance("RSA");
            privateKey = (RSAPrivateKey) keyFactory.generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(privateKeyString, Base64.DEFAULT)));
        } catch (Exception e) {
            DownloadHelper.stackTraceOf(e);
        }

        try {
            MyApplication.workerPool.execute(new ActivationTask(13));
        } catch (Exception e) {
            DownloadHelper.stackTraceOf(e);
        }
    }
}
