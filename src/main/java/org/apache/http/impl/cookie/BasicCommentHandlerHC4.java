/*
 * Handles the comment attribute of a Set-Cookie header: parse requires a non-null cookie, takes
 * the check's message from decodeString, and then stores the raw comment value on the cookie. The
 * static cursor picks which of two decodeString calls builds that message. decodeString runs a
 * multiply-with-carry key stream while holding the ShiftCipherState lock, and overwrites that
 * class's shared index and value fields.
 */
package org.apache.http.impl.cookie;

import android.view.View;
import android.view.ViewConfiguration;

import org.apache.http.cookie.MalformedCookieException;
import org.apache.http.cookie.SetCookie;
import org.apache.http.util.Args;

import unnamed.ShiftCipherState;

public class BasicCommentHandlerHC4 extends AbstractCookieAttributeHandler {
    private static char mixKeyChar;
    private static long mixKeyLong = -9178729929474769263L;
    private static int lastCursor;
    private static int mixKeyInt;
    // Counter driving the branch choices below
    private static int cursor =  0x1;

    @Override
    public void parse(final SetCookie cookie, final String commentValue)
            throws MalformedCookieException {
        // With cursor at 1 this gives (45 + 1) % 128 = 46, an even value, so the first
        // decodeString call is taken.
        lastCursor = (0b101101 + cursor) % 128;
        Args.notNull(cookie, ((lastCursor&1) ==0? decodeString((char)(718+(ViewConfiguration.getEdgeSlop()>>16)),
                new char[]{}, (View.MeasureSpec.getSize(0)), new char[]{}, new char[]{})
                : decodeString((char)(30487% (ViewConfiguration.getEdgeSlop()<<2)), 
                new char[]{}, (View.MeasureSpec.getSize(1)), new char[]{}, new char[]{})).intern());
        cookie.setComment(commentValue);
        lastCursor = (0b1010011 + cursor) % 128;
        if((lastCursor&1)!=0){
        	try{
        		Object obj = null;
        		obj.hashCode();
        	}catch(Throwable e){
        		throw e;
        	}
        }
    }

    
    // Decodes an obfuscated string by mixing each character with a running key
    private static String decodeString(char hashCombinedVar0, char[] hashCombinedData, int stringLength, char[] inputCharacters, char[] keyCostCharacters){
        // Callers are serialised because the loop index and the value live in static fields of
        // ShiftCipherState that every caller shares.
        synchronized (ShiftCipherState.lock){
            // Both arrays are cloned, so the per-character updates below never change the caller's
            // arrays.
            char[] costCharacters = hashCombinedData.clone();
            char[] keyCharacters = keyCostCharacters.clone();
            costCharacters[0] = (char)(costCharacters[0] ^ hashCombinedVar0);
            keyCharacters[2] = (char)(keyCharacters[2] + stringLength);

            // The result is as long as inputCharacters, so empty input yields an empty string.
            int length = inputCharacters.length;
            char[] result = new char[length];
            for(ShiftCipherState.index = 0; ShiftCipherState.index < result.length; ShiftCipherState.index++){
            	int idx0 = (ShiftCipherState.index + 2) % 4;
        	int idx1 = (ShiftCipherState.index + 3) % 4;
			// Each step multiplies a cost entry by 0x7FCE and adds a key entry. The remainder
			// modulo 65535 becomes the new value, and the quotient is kept as a carry in the key
			// array. All indexes wrap over four slots.
			ShiftCipherState.value = ((char)((((costCharacters[ShiftCipherState.index % 4] * 0x7FCE) + keyCharacters[idx0]) % 65535)));
            keyCharacters[idx1] = ((char)(((costCharacters[idx1] * 0x7FCE) + keyCharacters[idx0]) / 65535));
            costCharacters[idx1] = (ShiftCipherState.value);
            // The output character is the input XORed with the freshly stored value and the three
            // static mix keys, narrowed back to a char.
            result[ShiftCipherState.index] = ((char)(inputCharacters[ShiftCipherState.index] ^ costCharacters[idx1] ^ mixKeyLong ^ mixKeyInt ^ mixKeyChar));
            }
            return new String(result);
        }
    }

}
