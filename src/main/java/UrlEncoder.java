import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

/**
 *  Translator of strings to valid URL syntax.
 */

public final class UrlEncoder 
{
  /**
   * Table of 8-bit char values which are passed through unencoded.
   */

  private static boolean[] safeChars = new boolean[256];

  // Build the safe char boolean table.

  static {
    for (int i = 0; i < 256; i++) {
      boolean safe = (i >= '0' && i <= '9')
	|| (i >= 'A' && i <= 'Z') 
	|| (i >= 'a' && i <= 'z');
      
      safeChars[i] = safe;
    }

    safeChars[' '] = true;
    safeChars['-'] = true;
    safeChars['_'] = true;
    safeChars['.'] = true;
    safeChars['*'] = true;

    // '/' is left unencoded so that path separators survive.
    safeChars['/'] = true;
  }
  
  /**
   *  Translate a string into 'x-www-form-urlencoded' format.
   */

  public static String encode(String str) 
  {
    char c;
    int  i;

    StringBuffer stringBuffer = new StringBuffer();
    StringBuffer outBuf = new StringBuffer(str.length());
    boolean lastCharASCII = false;
    
    int s = str.length();
    
    for (i = 0; i < s; i++) 
    {
      c = str.charAt(i);

      // Safe characters pass through, with space written as '+'. Everything else, including
      // characters of 256 and above, is percent-encoded.
      if (c < 256 && safeChars[c])
      {
	lastCharASCII = true;
	if (c == ' ') c = '+';
	outBuf.append(c);
      }
      else
      {
	if (lastCharASCII)
	{
	  lastCharASCII = false;
	  stringBuffer = new StringBuffer();
	}
	
	try
	{
	  stringBuffer.append(c);
	  // Handle surrogates, if any.
	  
	  if (c >= 0xd800 && c <= 0xdbff && i+1 < str.length()) {
	    char d = str.charAt(i+1);
	    if (d >= 0xdc00 && d <= 0xdfff) {
	      stringBuffer.append(d); // keep the low surrogate with its high surrogate
	      i++;
	    }
	  }
	}
	catch (Exception e)
	{
	  stringBuffer = new StringBuffer();
	  continue;
	}
	
	/* All Unicode chars are converted to UTF-8 encoding. 
	 * The unicode %uXXXX form is not used. */
	
	String unicodeString = stringBuffer.toString();
	ByteArrayOutputStream baos = new ByteArrayOutputStream();
	DataOutputStream dos = new DataOutputStream(baos);
	
	try 
	{
	  // writeUTF writes a two-byte length before the bytes, which are removed below. For example,
	  // 'é' becomes %C3%A9.
	  dos.writeUTF(unicodeString);
	  dos.flush();
	} 
	catch (Exception e) 
	{
	  e.printStackTrace();
	}
	
	// Drop the two-byte length prefix written by writeUTF.
	byte bytes[] = baos.toByteArray();
	byte utf8[] = new byte[bytes.length-2];
	
	for (int j = 0; j < utf8.length; j++) 
	  utf8[j] = bytes[j+2];
	
	for (int j = 0; j < utf8.length; j++) 
	{
	  outBuf.append('%');
	  // The & 0xf removes sign extension. Byte 0xC3 is -61, -61 >> 4 is -4, and -4 & 0xf is 12,
	  // giving 'C'.
	  outBuf.append(toHexDigit((utf8[j]>>4) & 0xf, 16));
	  outBuf.append(toHexDigit(utf8[j] & 0xf, 16));
	}
	stringBuffer = new StringBuffer();
	try 
	{
	  dos.close();
	  baos.close();
	} 
	catch (Exception e) 
	{
	  e.printStackTrace();
	}
      }
    }
    return outBuf.toString();
  }

  /**
   * Returns an uppercase hex digit for 0 to 15 and '0' for any other value.
   */
  private static char toHexDigit ( int num, int radix ) 
  {
    if ( num >= 16 || num < 0 )
      return '0';

    if ( num < 10 )
      return (char) (num + '0');
    else
      return (char) ( num + 'A' - 10 );
  }
}
