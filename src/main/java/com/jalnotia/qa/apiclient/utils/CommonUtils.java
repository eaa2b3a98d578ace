/*
 * Static helpers for a reachability check on a URL and for random identifiers: a UUID string, an
 * RMI UID string, a decimal number from a SHA1PRNG generator and a SHA-256 hex digest of a random
 * int. The methods share no state, and main only prints one hundred of the random numbers.
 */
package com.jalnotia.qa.apiclient.utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.rmi.server.UID;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HexFormat;
import java.util.UUID;

public class CommonUtils {



    public static boolean isValidateURL(String urlAddress) {
       boolean res= false;
       try {
           URL url = new URL(urlAddress);
           InputStream in = null;
           try {
               in = url.openStream();
               in.close();
           }
           catch (java.net.UnknownHostException e) {
               res=false;
           } catch (IOException e) {
               System.err.println(e.getMessage());
               res=false;
           }
           // in is non-null only when openStream returned without throwing, so an unknown host,
           // any other IO error or a malformed address each end with false.
           if(in!=null)
               res= true;
       } catch (MalformedURLException e) {
           System.err.println(e.getMessage());
           res=false;
       }
       return res;
   }










    public static void main(String[] args) throws NoSuchAlgorithmException {
        for (int i = 0; i < 100; i++) {
            System.out.println(getrandomNumber());

        }

    }

  public static String getUniqueKeyUsingUUID() {
        return UUID.randomUUID().toString();
    }

    public static String getUniqueKeyUsingUID() {
        return new UID().toString();
    }

    public static String getrandomNumber() throws NoSuchAlgorithmException {

        SecureRandom sPrng = SecureRandom.getInstance("SHA1PRNG");

        // A new SHA1PRNG instance is created on each call, and the long it yields is passed
        // through Math.abs before being returned as decimal text.
        return String.valueOf(Math.abs(sPrng.nextLong()));
    }

    public static String getUniqueKeyUsingMessageDigest() throws Exception {
        try {

            MessageDigest crunchifyMsgDigest = MessageDigest.getInstance("SHA-256");

            byte[] crunchifyByte = crunchifyMsgDigest.digest(Integer.toString(SecureRandom.getInstance("SHA1PRNG")
                    .nextInt())
                    .getBytes());

            // The SHA-256 digest is 32 bytes, so the result is 64 lowercase hex characters; any
            // failure above is rethrown as a plain Exception with a fixed message.
            return HexFormat.of().formatHex(crunchifyByte);

        }
        catch (Exception e) {
            throw new Exception("Error during creating MessageDigest");
        }

    }
}
