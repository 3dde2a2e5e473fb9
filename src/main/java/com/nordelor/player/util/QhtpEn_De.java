/*
 * Static string helpers. base64_decode turns Base64 text into a string holding one char per
 * decoded byte. destr maps three substitute characters back and subtracts a ten-entry key,
 * repeated along the string, from each char. is_base64 and isalnum decide which input characters
 * the decoder accepts.
 */
package com.nordelor.player.util;

public class QhtpEn_De {
	
	public static String deocde(String str){
		return null;
	}
	/**
	 * Accepts '+', '/' and whatever Character.isDigit or Character.isLetter accept.
	 */
	static boolean is_base64(char c)
	{
	    return (isalnum(c) || (c == '+') || (c == '/'));
	}
	static boolean isalnum(char c){ 
		return (Character.isDigit(c) || Character.isLetter(c));
	}
	static final String base64_chars = 
		"ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
	
	/**
	 * Reading stops at the end, at the first '=' or at the first rejected character. Each group of
	 * four 6-bit alphabet indexes becomes three 8-bit chars. "TWFu" gives indexes 19, 22, 5 and
	 * 46, which become 77, 97 and 110, or "Man".
	 */
	static String base64_decode(String encoded_string)
	{
	    int in_len = encoded_string.length();
	    int i = 0;
	    int j = 0;
	    int in_ = 0;
	    char[] char_array_4 = new char[4], char_array_3 = new char[3];
	    StringBuffer ret = new StringBuffer();
	    char[] charsin = encoded_string.toCharArray();
	    while ((in_len-- > 0) && ( charsin[in_] != '=' )&& is_base64(charsin[in_]))
	    {
	    	// i counts the characters in the current group and returns to 0 after each full group.
	    	char_array_4[i++] = charsin[in_]; in_++;
	        if (i ==4)
	        {
	            for (i = 0; i <4; i++)
	            	char_array_4[i] = (char)base64_chars.indexOf(char_array_4[i]);
	
	            char_array_3[0] = (char) ( (char_array_4[0] << 2) + ((char_array_4[1] & 0x30) >> 4));
	            char_array_3[1] = (char) (((char_array_4[1] & 0xf) << 4) + ((char_array_4[2] & 0x3c) >> 2));
	            char_array_3[2] = (char) (((char_array_4[2] & 0x3) << 6) + char_array_4[3]);
	
	            for (i = 0; (i < 3); i++){
	            	String s=String.valueOf(char_array_3[i]);
	                ret.append(s);
	            	}
	            i = 0;
	        }
	    }
	
	    // A trailing group of i characters yields i - 1 chars. "TWE=" stops at '=' with i = 3 and
	    // appends 'M' and 'a'; the padded slots only feed output positions that are not appended.
	    if (i != 0)
	    {
	        for (j = i; j <4; j++)
	        	char_array_4[j] = 0;
	
	        for (j = 0; j <4; j++)
	        	char_array_4[j] = (char)base64_chars.indexOf(char_array_4[j]);
	
	        char_array_3[0] = (char) ( (char_array_4[0] << 2) + ((char_array_4[1] & 0x30) >> 4));
	        char_array_3[1] = (char) (((char_array_4[1] & 0xf) << 4) + ((char_array_4[2] & 0x3c) >> 2));
	        char_array_3[2] = (char) (((char_array_4[2] & 0x3) << 6) + char_array_4[3]);
	
	        for (j = 0; (j < i - 1); j++) {
	        	String ma=String.valueOf(char_array_3[j]);
	        	ret.append(ma);
	        	}
	    }
	
	    return new String(ret);
	}
	
	/**
	 * Runs the character replacements first, then the key subtraction, on the same char.
	 */
	private static String destr( String srcMsg ){
        final int mapkeylen = 10 ;
        char qhtp_cipher_key[]={0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 } ;
        int len;
        char bb[];
        len = srcMsg.length();
        bb = srcMsg.toCharArray();
        
        for(int i=0;i<len;++i)
        {
            if((bb[i])=='_')
                (bb[i]) = '\\';
            else if((bb[i])=='(')
                (bb[i]) = '<';
            else if(bb[i]==')')
                bb[i]='>';
            
           // The key index cycles from 0 to 9, so position 12 uses entry 2.
           bb[i] = (char) (bb[i]-qhtp_cipher_key[(i%mapkeylen)]);
        }
        return new String(bb);
	}
}
