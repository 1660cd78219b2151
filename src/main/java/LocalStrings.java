import java.io.InputStream;

/**
 * Numbered lines of text loaded from the resource lang.property.txt.
 */
final class LocalStrings
	{

	private String lines[] = null;
	
  public LocalStrings (String property, String lang)
    {
    // get a set of strings from a flat text file
    String in = readResourceText(lang+"."+property+".txt");
    lines = new String[50];
    int count = 0;
    // Only CRLF splits lines, into at most 50 slots.
    String delimiter = "\r\n";
    int index = in.indexOf(delimiter);
    while (index >= 0)
      {
      lines[count] = in.substring(0,index);
      in = in.substring(index+delimiter.length());
      index = in.indexOf(delimiter);
      count++;
      }
    lines[count] = in;
    }
  
  /**
   * n is 1-based. n of zero or less hits the caught exception and returns "". Slots never filled
   * return null.
   */
  public String get(int n)
    {
    String s = "";
    try
      {
      if (n-1<lines.length)
        s = lines[n-1];
      }
    catch (Exception e)
      {
      System.out.println("exception on getString: "+e.toString());
      }
    return s;
    }
  
  /**
   * Decodes UTF-8 into a String and drops a leading U+FEFF. Any failure keeps what was read up to
   * that point.
   */
  private final String readResourceText (String name)
    {
    InputStream inputStream;
    int []u = new int[2];
    int ch, chIndex = 0;
    StringBuffer result = new StringBuffer(256);  

    try
      {
      inputStream = getClass().getResourceAsStream(name);
      while ((ch = readCodePoint(inputStream)) != -1)
        {
        chIndex++;  
        if (ch > 0xFFFF)
          {
          // split into a UTF-16 surrogate pair
          u[0] = 0xD800 | ((ch>>16 & 0x1F) - 1) << 6 | (ch>>10 & 0x3F);
          u[1] = 0xDC00 | (ch & 0x3FF);  
          result.append((char)(u[0]));
          result.append((char)(u[1]));
          }  
        else
          {
          if (chIndex != 1 || ch != 0xFEFF)          // do not add unicode leader at start
            result.append((char)ch);
          }  
        }
      inputStream.close();
      }
    catch (Exception e)
      {
      }

    return new String(result);
    }

  /**
   * Returns the next code point, or -1 at end of stream or on a null stream.
   */
  private final static int readCodePoint (InputStream in)
    {
    int i = -1;
    int v;
    if (in == null)
      return i;
      
    try
      {
      int remainingBytes = 0;
      int ucs4 = 0;  
      
      while (i == -1 && (v = in.read()) != -1)
        {
        // Each continuation byte fills the next 6 bits, highest bits first.
        if (remainingBytes > 0 && (v & 0xC0) == 0x80)
          {
          ucs4 |= (v & 0x3F) << (--remainingBytes * 6);
          if (remainingBytes == 0)
            {
            i = ucs4;
            }  
          }
        else
          {
          // A lead byte restarts decoding and drops any unfinished sequence. A stray continuation
          // byte and bytes from 0xF8 up produce nothing.
          ucs4 = 0;
          remainingBytes = 0;
/*
000000000xxxxxxx = 0xxxxxxx valid Utf8 (1-byte code point)
00000yyyyyxxxxxx = 110yyyyy  10xxxxxx valid Utf8 (2-byte code point)
zzzzyyyyyyxxxxxx = 1110zzzz  10yyyyyy  10xxxxxx valid Utf8 (3-byte code point)
000uuuzzzzyyyyyy xxxxxx  =  11110uuu  10zzzzzz  10yyyyyy  10xxxxxx  valid Utf8 (4-byte code point)
*/      
          if ((v & 0x80) == 0)          // 1-byte
            {
            i = v;
            }  
          else if ((v & 0xE0) == 0xC0)  // 2-byte Utf8
            {
            remainingBytes = 1;
            ucs4 = (v & 0x1F) <<6;
            }  
          else if ((v & 0xF0) == 0xE0)  // 3-byte Utf8
            {
            remainingBytes = 2;
            ucs4 = (v & 0x0F) <<12;
            }  
          else if ((v & 0xF8) == 0xF0)  // 4-byte Utf8
            {
            remainingBytes = 3;
            ucs4 = (v & 0x07) <<18;
            }  
          }  
        }  
      }
    catch (Exception e)
      {
      System.out.println(e.toString());
      }  
    return i;
    }

  }
