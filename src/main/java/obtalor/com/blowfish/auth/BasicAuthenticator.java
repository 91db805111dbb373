/*
 * Supplies a java.net.Authenticator that answers password challenges with the stored username and
 * password.
 */
package obtalor.com.blowfish.auth;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

public class BasicAuthenticator implements BlowfishAuthenticator{

	private Credentials mCredentials;

	@Override
	public Credentials getCredentials() {
		return mCredentials;
	}

	@Override
	public void setCredentials(Credentials credentials) {
		this.mCredentials = credentials;
	}

	@Override
	public Authenticator getAuthenticator() {
		// Each call builds a new Authenticator that reads mCredentials when a challenge arrives,
		// so a later setCredentials affects later challenges.
		return new Authenticator() {
			
	        protected PasswordAuthentication getPasswordAuthentication() {
	        	return new PasswordAuthentication(mCredentials.getUsername(), mCredentials.getPassword().toCharArray());
	        }
	    };
	}

	public BasicAuthenticator(Credentials credentials) {
		mCredentials = credentials;
	}
}
