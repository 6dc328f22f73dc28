package com.quatelin.mdcclient.lib.utils;

import java.util.StringTokenizer;
import java.util.Vector;

/*
 * Class: StringHelpers
 * 
 * wrapper class for useful String functions 
 */
final public class StringHelpers
{
  
  static final String HEXES = "0123456789ABCDEF"; 

  private StringHelpers()
  {
    
  }

  /*
   * withLeadingZeros(int number, int totalSize)
   * The total string size will be totalSize with 
   * leading zeros appropriately added for the number
   * passed.
   */
  final public static String withLeadingZeros(int number, int totalSize)
  {
    final StringBuffer sb = new StringBuffer();
    final String numberString = String.valueOf(number);
    int numberOfZeros = totalSize - numberString.length();
    while (numberOfZeros-- > 0)
    {
      sb.append('0');
    }
    
    sb.append(numberString);
    
    return sb.toString();
  }
  
  /*
   * withLeadingZeros(String numberString, int totalSize)
   * The total string size will be totalSize with 
   * leading zeros appropriately added for the number
   * passed.
   */
  final public static String withLeadingZeros(String numberString, int totalSize)
  {
    final StringBuffer sb = new StringBuffer();
    int numberOfZeros = totalSize - numberString.length();
    while (numberOfZeros-- > 0)
    {
      sb.append('0');
    }
    
    sb.append(numberString);
    
    return sb.toString();
  }
  
  /*
   * split(String inStr, char delimiterChar, boolean bSkipTrailing)
   * Splits the inputStr into an array based on the delimiterChar.
   */
  final public static String[] split(String inStr, char delimiterChar, boolean bSkipTrailing)
  {
    String[] returnArray;
    String   tempStr;
    
    if ((null == inStr) || (0 == inStr.length()))
    {
      return null;
    }
    
    int      inputLength = inStr.length();
    
    int      startPos = 0;
    int      endPos = 0;
    int      stringLength = 0;
    
    Vector outputVector = new Vector();
    
    for (; endPos < inputLength; endPos++)
    {
      
      if (inStr.charAt(endPos) == delimiterChar)
      {
        if (stringLength != 0)
        {
          tempStr = inStr.substring(startPos, endPos);
          outputVector.addElement(tempStr);
        }
        else
        {
          outputVector.addElement("");
        }
        startPos = endPos + 1;
        stringLength = 0;
      }
      else
      {
        stringLength++;
      }
    }
    
    if (stringLength != 0)
    {
      tempStr = inStr.substring(startPos, endPos);
      outputVector.addElement(tempStr);
    }
    else if (((inStr.charAt(endPos - 1)) == delimiterChar) && (!bSkipTrailing))
    {
      outputVector.addElement("");
    }
    
    returnArray = new String[outputVector.size()];
    outputVector.copyInto(returnArray);
    
    return returnArray;
  }
  
  /*
   * split(String inStr, int numToSplit)
   * Splits the inputStr into pieces of numToSplit characters.
   */
  final public static String[] split(String inStr, int numToSplit)
  {
    String[] returnArray;
    
    String regExStr = "(?<=\\G.{" + numToSplit + "})";
    returnArray = inStr.split(regExStr);
      
    return returnArray;
  }
  
  /*
   * splitEveryOtherCharacter(String inStr, boolean startAtOddPositions)
   * Splits the given string into a new string which contains
   * every odd positioned character
   */
  final public static String[] splitEveryOtherCharacter(String inStr, boolean startAtOddPositions)
  {
    String[] returnArray;
    
    Vector tempVector = new Vector();
    for (int i = startAtOddPositions ? 1 : 0; i < inStr.length(); i += 2)
    {
      tempVector.addElement(Character.toString(inStr.charAt(i)));
    }
    
    returnArray = new String[tempVector.size()];
    tempVector.copyInto(returnArray);
    

    return returnArray;
  }
  
  /*
   * splitInteger(String inStr)
   * Splits the inputStr into runs of digits; every non-digit
   * character ends the current run.
   */
  final public static String[] splitInteger(String inStr)
  {
    String[] returnArray;
    String   tempStr= "";
    
    Vector intVector = new Vector();
    
    if (inStr != null && inStr.length() > 0)
    {
      for(int i = 0; i < inStr.length(); i++)
      {
        try
        {
          String a = Character.toString(inStr.charAt(i));
          int result = Integer.parseInt(a);
          tempStr += result;
        } 
        catch (Exception e) 
        {
          intVector.addElement(tempStr);
          tempStr = new String("");
            continue;
        }
      }
      // Digits that run up to the end of the input form the last element
      if (tempStr.length() > 0)
      {
        intVector.addElement(tempStr);
      }
      returnArray = new String[intVector.size()];
      intVector.copyInto(returnArray);
    }
    else
    {
      returnArray = new String[intVector.size()];
      intVector.copyInto(returnArray);
    }
    
    return returnArray;
  }
  
  /*
   * convertFareToCents(String toConvert) 
   * Takes a fare in dollars and removes the decimal point, giving
   * the value in cents. If there is no decimal point "0" is returned.
   */
  final public static String convertFareToCents(String toConvert)
  {
   
    String centString = "0";
    
    if (toConvert.contains("."))
    {
      int indexOfDecPoint = toConvert.indexOf('.');
      StringBuilder inString = new StringBuilder(toConvert);
      inString.deleteCharAt(indexOfDecPoint);
      centString = inString.toString();
    }
    
      return centString;
    }
  
  /*
   * convertFareToDollars(String toConvert) 
   * Converts cents to dollars from the passed string
   */
  final public static String convertFareToDollars(String toConvert)
  {
      String returnStr = toConvert;

      if(toConvert.indexOf(".") != -1)
      {
          returnStr = toConvert;
      }
      else
      {
        switch (toConvert.length())
        {
            case 0:
                returnStr = "0.00";
                break;
            case 1:
                returnStr = "0.0" + toConvert;
                break;
            case 2:
                returnStr = "0." + toConvert;
                break;
            default:
                String strPortion = toConvert.substring(0, toConvert.length() - 2);
                returnStr = strPortion  + "." + toConvert.substring(toConvert.length() - 2, toConvert.length());
        }
      }
      
      return returnStr;
  }

  /**
   * strButConvertBlankToEmpty(String)
   * replaces the string with "" of its " "
   */
   public static String strButConvertBlankToEmpty(String strString) 
   {
       return (strString.equals(" ") ? "" : strString);
   }
   
   /*
    * stringToVector(String) Turn a comma separated string in to a vector.
    */
   public static Vector stringToVector(String theString)
   {
     Vector tempVector = new Vector();
     StringTokenizer tokenizer = new StringTokenizer(theString, ",");

     while (tokenizer.hasMoreTokens())
     {
       tempVector.addElement(tokenizer.nextToken());
     }

     return tempVector;

   }
   
   public static String stringToPhoneNum(String str) 
   {
      /*
       this is the string format 1234567890 ,1234567890 =============10 digits for each phone number 
       */
     if(str.length() == 10)     //  10 for one phone number 
    {
      return str.substring(0,3)+"-"+str.substring(3,6)+"-"+str.substring(6,str.length());
    }
    else if(str.length() == 21)  // 10 for each number plus the space and comma =====21     
    {
      return str.substring(0,3)+"-"+str.substring(3,6)+"-"+str.substring(6,10)+", "+ str.substring(11,14)+"-"+str.substring(14,17)+"-"+str.substring(17,str.length());
    }
    else
    { 
      return str;  // if doesn't match then just return it 
    }
   }
   
   public static String getHex(byte[] raw) 
   {
     if (raw == null) 
       {
       return null;
       }
       final StringBuilder hex = new StringBuilder(2 * raw.length);
       for (final byte b : raw) 
       {
           hex.append(HEXES.charAt((b & 0xF0) >> 4)).append(HEXES.charAt((b & 0x0F)));
       }
       return hex.toString();
   }
   
   public static int parseHexStringAsInt(String hexString) throws NumberFormatException
   {
     final long number = Long.parseLong(hexString, 16);
     if (number < Integer.MIN_VALUE)
     {
       throw new NumberFormatException("'" + hexString + "' is valid hex, but out of negative range for a int.");
     }
     if (number > 0xFFFFFFFFL)
     {
       throw new NumberFormatException("'" + hexString + "' is valid hex, but out of positve range for a int.");
     }
     return (int)number;
   }
   
   public static String blankString(int length)
   {
     return copiesOfString(" ", length);
   }
   
   public static String copiesOfString(String str, int numberOfStrings)
   {
     StringBuffer str1 = new StringBuffer();
    
     while (numberOfStrings-- > 0)
     {
       str1.append(str);
     }
     
     return str1.toString();
   }

   
   public static int countOccurrences(String str, char soughtChar)
   {
      int count = 0;
       for (int i=0; i < str.length(); i++)
       {
           if (str.charAt(i) == soughtChar)
               count++;
       }
       return count;
   }

   public static int countOccurrences(char[] str, char soughtChar)
   {
       int count = 0;
       for (int i=0; i < str.length; i++)
       {
           if (str[i] == soughtChar)
               count++;
       }
       return count;
   }
   /**
    * Convert integer to hex string. A single leading 0 is added when
    * the hex string is shorter than the given size.
    *
    * @param i
    *           Integer to convert to hex.
    * @param size
    *           a leading zero is added if the hex string is shorter than this
    * @return hex string
    */
   public static String intToHexString(int i, int size)
   {
       StringBuilder hs = new StringBuilder();
       hs.append(Integer.toHexString(i).toUpperCase());
       if (hs.length() < size)
           hs.insert(0, '0');
       return hs.toString();
   }

}
