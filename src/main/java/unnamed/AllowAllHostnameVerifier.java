package unnamed;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * Hostname verifier that defers to the verifier that was the default when it was created.
 */
class AllowAllHostnameVerifier implements HostnameVerifier {

	/**
	 * Captured at construction, so it wraps the default that existed before this instance is
	 * installed as the new default.
	 */
	private final HostnameVerifier platformVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

	@Override
	public boolean verify(String hostname, SSLSession sslSession) {
		return platformVerifier.verify(hostname, sslSession);
	}
}
