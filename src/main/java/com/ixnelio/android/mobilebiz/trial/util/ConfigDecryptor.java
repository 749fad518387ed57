/*
 * Builds an AesCipher from fixed values, decrypts a fixed encrypted config string and returns the
 * result. On any exception it prints the stack trace and returns an empty string.
 */
package com.ixnelio.android.mobilebiz.trial.util;

public final class ConfigDecryptor {
	
	public static String decryptConfig() {		
		
		String decryptConfig = "";
		AesCipher cypher;
		
		try {
			cypher = new AesCipher("fROGQ7loUpgcfRBGHQT1tePkIWFKyAmUdiPW4cUqPFuK3dC3BpGixxpI".getBytes(), 
				"9ALLzKGQeWe5UXNufHE/1ZbLF4kpw3ne8Y2crgHvm/PfgFZTDoiQA==", null);
			
			decryptConfig = cypher.decrypt("/1PFCTmFYjZ1vTTNSgJ0XK8UVSSAXz0uoiBsrDo0m0T/EGlLrZJud9jAUqn9N/38p/lCKAawGu80AyHqASOj9VwSksV3sXZxS2v+gS1RVwPNHInN+vZERWVwGN4j0KQjOe+QD4cnsmCgrDN06WvmYw==");
		
		} catch (Exception e) {
			
			e.printStackTrace();
		} 
		
		return decryptConfig;
	}	

}
