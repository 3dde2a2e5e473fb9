package com.nordelor.player.vip.crypto;

public class Base64 {
	private static final char[] alphabet ="ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();
	private static final char[] alphabetCopy ="ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();   
	  
    private static final byte[] decodeTable = new byte[128]; 
 
	/** 
	 * Translates the specified character, which is assumed to be in the
	 * "Base 64 Alphabet" into its equivalent 6-bit positive integer.
	 * 
	 * @return The positive integer represented by the character, or -1
	 * if the character is not in the "Base 64 Alphabet".
	 */
    protected static int decodeChar(char c){  
   
        if(c >= 'A' && c <= 'Z') return c - 65;  
   
        if(c >= 'a' && c <= 'z') return c - 97 + 26;  
   
        if(c >= '0' && c <= '9') return c - 48 + 26 + 26;  
   
        switch(c){  
          case '+': return 62;  
          case '/': return 63;  
          case '=': return 0;  
          default: return -1;         
        }  
    }  
     
	/** 
	 * Decodes a string of base-64-encoded characters into a byte array. 
	 * 
	 * @param s  
	 *            the encoded string.
	 * @return the byte array. 
	 */
    public static byte[] decode(String s){  
   
        int num = s.length();  
        int i = num - 1;  
        int count = 0;  
        while(s.charAt(i) == '='){  
            count++;  
            i--;  
        }  
          
        byte[] t = new byte[num * 6 / 8 - count];  
          
        int temp , index = 0;     
        for(i = 0;i < s.length();i+=4){  
            temp = (decodeChar(s.charAt(i)) << 18) + 
                   (decodeChar(s.charAt(i + 1)) << 12) +
                   (decodeChar(s.charAt(i + 2)) << 6) + 
                   (decodeChar(s.charAt(i + 3)));
            for(int j = 0;j < 3;j++){  
                if(index + j < t.length){
                    t[index + j] = (byte)((temp >> (2 - j) * 8) & 0xff);  
                }  
            }  
            index += 3;  
        }  
        return t;  
    }  
 
	/** 
	 * Translates the specified byte, which is assumed to be an integer
	 * in the range 0-63, into the equivalent character in the "Base 64 Alphabet."
	 * @param i The byte to translate
	 * @return The equivalent character
	 */
    protected static char encodeChar(int i){  
        char c = '?';  
   
        if(i >= 0 && i <= 25) c = (char)(i + 65);  
   
        if(i >= 26 && i <= 51) c = (char)(i - 26 + 97);  
   
        if(i >= 52 && i <= 61) c = (char)(i - 52 + 48);  
   
        if(i == 62) c = '+';  
   
        if(i == 63) c = '/';         
   
        return c;  
    }  
 
	/** 
	 * Encodes a group of up to three consecutive bytes in
	 * the specified source array into a group of four
	 * characters in the "Base 64 Alphabet."  Each byte
	 * is treated as unsigned.
	 * 
	 * @param src  the source array of cleartext bytes.
	 * @param srcPtr  the index of the first cleartext byte.
	 * @return the encoded characters.
	 */	
    protected static char[] encodeGroup(byte[] src, int srcPtr){  
   
        int remain = src.length - srcPtr - 1;  
        if(remain >= 2) remain = 2;  
   
        int temp = 0;  
   
        for(int i = 0;i<=remain;i++){  
            int t = src[srcPtr + i];  
            if(t < 0) t = t + 256;  
            temp += t << ((2 - i) * 8);           
        }                
        char[] ec = new char[4];  
   
        for(int i=0;i<4;i++){  
            int k = 0xfc0000 >>> (6 * i)& temp;  
            k = k >>> (18 - 6 * i); 
            ec[i] = encodeChar(k);  
        }  
       
        if(remain < 1){ 
            ec[2] = '=';     
        }     
       
        if(remain < 2){  
            ec[3] = '=';  
        }      
       
        return ec;  
    }  
 
	/** 
	 * Encodes a byte array into base-64 encoded characters. 
	 * Note that if the length of the input source is not a multiple of 3, 
	 * the '=' character will be used as padding.
	 * 
	 * @param src 
	 *            the source byte array.
	 * @return the encoded characters. */
    public static String encode(byte[] src){  
   
        StringBuffer sb = new StringBuffer();  
        int index = 0;     
        while(index < src.length){  
            char[] dst = encodeGroup(src, index);  
            sb.append(dst);  
            index += 3;  
        }  
        return sb.toString();  
   
    }  
}
