/*
 * Turns a digit string into a Code 128 text string once, in the constructor, for getCode to
 * return. Each digit adds (digit + 16) times its 1-based position to a sum starting at 104, the
 * sum modulo 103 picks the check character, and fixed characters wrap the result. A non-digit
 * makes Integer.valueOf throw.
 */
package si.syvidex.phone;

public class CODE128CodeBuilder {

	private String codeStringValue;
	private String generatedCode;

	public CODE128CodeBuilder(String codeString) {
		codeStringValue = codeString;
		this.parse();
	}

	public String getCode() {
		return generatedCode;
	}

	private String createCODE128(String rawCode) {
	  int i, chksum, tmp;
	  String special = "‘’“”•–—";
	  String rightCode;
	  String retVal;
	  // Start value 104 (Start Code B)
	  chksum = 104; 
	  // Loop through the encode_string
	  for (i = 0; i < rawCode.length(); i++) { 
	    // Calculate the check-sum
	    tmp = Integer.valueOf(rawCode.substring(i, i + 1)) + 48 - 32;
	    // For "12": 104 + 17×1 + 18×2 = 157, and 157 % 103 = 54, giving char 86 'V' and the result
	    // "š12Vœ".
	    chksum = chksum + (tmp * (i + 1));
	  }
	  // Calculate the check-sum modulo
	  if (chksum % 103 == 0) {
	    rightCode =  "€";
	    retVal = rawCode + rightCode;
	  } else if (chksum % 103 + 32 == 134) {
	    rightCode =  "˜";
	    retVal = rawCode + rightCode;
	  } else if (chksum % 103 + 32 >= 127) {
	    rightCode = special.substring((chksum % 103) -95, (chksum % 103) -94);
	    retVal = rawCode + rightCode ;
	  }  else {
	    char rightChar = (char) (chksum % 103 + 32);
	    retVal = rawCode +rightChar;
	  }
	  return "š" + retVal + "œ";
	}

	private void parse() {
		generatedCode = createCODE128(codeStringValue);
	}
}
