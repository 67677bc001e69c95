package org.apache.http.impl.cookie;

import android.graphics.Color;
import android.text.AndroidCharacter;
import android.view.ViewConfiguration;

import org.apache.http.cookie.Cookie;
import org.apache.http.cookie.CookieOrigin;
import org.apache.http.cookie.MalformedCookieException;
import org.apache.http.cookie.SetCookie;
import org.apache.http.util.Args;

import unnamed.PairCipherState;

public class BasicSecureHandlerHC4 extends AbstractCookieAttributeHandler {

	private static char cipherModulus = '\u0003';
	private static char[] cipherTable = {};
	private static int lastCursor;
	// Counter driving the branch choices below
	private static int cursor =  0x1;

    @Override
    public void parse(final SetCookie cookie, final String commentValue)
            throws MalformedCookieException {
    	lastCursor = (0b1001011 + cursor) % 128;
        Args.notNull(cookie, decodeString((byte)(0x11+(ViewConfiguration.getKeyRepeatDelay()>>16)), 6-(ViewConfiguration.getTapTimeout()>>16), 
        		new char[]{}).intern());
        cookie.setSecure(true);
        lastCursor = (0b1000111 + cursor) % 128;
        if((lastCursor&1)!=0){
        	try{
        		int quotient = 80 / 0;
        	}catch(Throwable e){
        		throw e;
        	}
        }
    }
    
    @Override
    public boolean match(final Cookie cookie, final CookieOrigin origin) {
    	lastCursor = (0b1011011 + cursor) % 128;
        if((lastCursor&1)!=0){
        Args.notNull(cookie, decodeString((byte)(0x10/Color.green(1)), (0x4A/AndroidCharacter.getMirror('M')), 
        		new char[]{}).intern());
        Args.notNull(origin, "Cookie origin");
        if (!cookie.isSecure()) {
            return true;
        }
        }else{
        Args.notNull(cookie, decodeString((byte)(0x11-Color.green(0)), (AndroidCharacter.getMirror('0')-0x2*0x15), 
        		new char[]{}).intern());
        Args.notNull(origin, "Cookie origin");
        if (!cookie.isSecure()) {
            return true;
        }
        }
        cursor = (lastCursor + 95) % 128;
        return origin.isSecure();
    }
    
    // Decodes an obfuscated string: character pairs are looked up in a square table, then every character is masked
    private static String decodeString(byte key, int length, char[] data){
    	synchronized (PairCipherState.lock) {
    	// An odd trailing character is only shifted by the key; the pairs before it go through the table.
    	char[] pairs = cipherTable;
    	char size = cipherModulus;
    	char[] result = new char[length];
    	int kickoff = length;
    	if((kickoff % 2) != 0){
    		kickoff = (kickoff-1);
    		result[kickoff] = (char)(data[kickoff] - key);
    	}
    	
		if (kickoff > 1){
		 	for(PairCipherState.index = 0; PairCipherState.index < kickoff; PairCipherState.index+=2){
		 		PairCipherState.first = data[PairCipherState.index];
		 		PairCipherState.second = data[PairCipherState.index +1];
		 		if (PairCipherState.first == PairCipherState.second){
		 			result[PairCipherState.index +0] = (char)(PairCipherState.first - key);
		 			result[PairCipherState.index +1] = (char)(PairCipherState.second - key);
		 			continue;
		 		}
	 		
		 		PairCipherState.leftRow = (int)(PairCipherState.first/size);		// left  row (zero offset)
		 		PairCipherState.leftColumn = (int)(PairCipherState.first%size);		// left  clm (zero offset)
		 		PairCipherState.rightRow = (int)(PairCipherState.second/size);		// right row (zero offset)
		 		PairCipherState.rightColumn = (int)(PairCipherState.second%size);		// right clm (zero offset)
		 		if (PairCipherState.leftColumn == PairCipherState.rightColumn){
			 		PairCipherState.leftRow = (int)(PairCipherState.leftRow + size - 1) % size;
			 		PairCipherState.rightRow = (int)(PairCipherState.rightRow + size - 1) % size;
			 		int left = PairCipherState.leftRow * size + PairCipherState.leftColumn;
			 		int right = PairCipherState.rightRow * size + PairCipherState.rightColumn;
			 		result[PairCipherState.index] =  pairs[left];
			 		result[PairCipherState.index + 1] =  pairs[right];
			 		continue;
		 		}
			 	if (PairCipherState.leftRow == PairCipherState.rightRow){
			 		PairCipherState.leftColumn = (int)(PairCipherState.leftColumn + size - 1) % size;
			 		PairCipherState.rightColumn = (int)(PairCipherState.rightColumn + size - 1) % size;
			 		int left = PairCipherState.leftRow * size + PairCipherState.leftColumn;
			 		int right = PairCipherState.rightRow * size + PairCipherState.rightColumn;
			 		result[PairCipherState.index] =  pairs[left];
			 		result[PairCipherState.index + 1] =  pairs[right];
			 		continue;
			 	}
			 	int left = PairCipherState.leftRow * size + PairCipherState.rightColumn;
			 	int right = PairCipherState.rightRow * size + PairCipherState.leftColumn;
			 	result[PairCipherState.index +0]=  pairs[left];
			 	result[PairCipherState.index +1]=  pairs[right];
		 	}//end for
		}// end if
    	for(int position = 0; position < length; position++)
    		result[position] = (char)(result[position] ^ 0x359a);
       	return new String(result);
    	}//end synchronized
    }

}
