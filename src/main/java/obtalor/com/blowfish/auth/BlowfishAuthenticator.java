/*
 * Contract for holding credentials and producing a java.net.Authenticator from them.
 */
package obtalor.com.blowfish.auth;

import java.net.Authenticator;

public interface BlowfishAuthenticator {

	Credentials getCredentials();
	
	void setCredentials(Credentials credentials);

	Authenticator getAuthenticator();

}
