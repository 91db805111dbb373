package obtalor.com.blowfish.auth;

/**
 * A username and password pair, as the authenticators hand it to the client.
 */
public class Credentials {

	private final String mUsername;
	private final String mPassword;

	public Credentials(String username, String password) {
		mUsername = username;
		mPassword = password;
	}

	public String getUsername() {
		return mUsername;
	}

	public String getPassword() {
		return mPassword;
	}
}
