/*
 * Stands for no authentication: it ignores credentials and returns null for both the credentials
 * and the Authenticator.
 */
package obtalor.com.blowfish.auth;

import java.net.Authenticator;

public class NoneAuthenticator implements BlowfishAuthenticator{

	@Override
	public Credentials getCredentials() {		
		return null;
	}

	@Override
	public void setCredentials(Credentials credentials) {
		/*
		 * None
		 */
	}

	@Override
	public Authenticator getAuthenticator() {
		return null;
	}
}
