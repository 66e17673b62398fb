/*
 * Implements X509TrustManager by delegating to the first X509TrustManager that the default
 * TrustManagerFactory yields. The factory is initialised with a null KeyStore, which selects the
 * platform's default trust store. The delegate is looked up once per instance, at construction. If
 * no such manager exists or the lookup throws, the field stays null. Both check methods then throw
 * CertificateException, and getAcceptedIssuers returns an empty array.
 */
package unnamed;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Trust manager that checks certificates against the platform's default trust store.
 */
class TrustAllManager implements X509TrustManager {

	private final X509TrustManager platformManager = findPlatformManager();

	private static X509TrustManager findPlatformManager() {
		try {
			TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			factory.init((KeyStore) null);
			// Only the first X509 manager is used; any others the factory returns are ignored.
			for (TrustManager manager : factory.getTrustManagers()) {
				if (manager instanceof X509TrustManager) {
					return (X509TrustManager) manager;
				}
			}
		} catch (GeneralSecurityException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public void checkClientTrusted(X509Certificate[] x509Certificates, String authType)
			throws CertificateException {
		if (platformManager == null) {
			throw new CertificateException("No default trust manager available");
		}
		platformManager.checkClientTrusted(x509Certificates, authType);
	}

	@Override
	public void checkServerTrusted(X509Certificate[] x509Certificates, String authType)
			throws CertificateException {
		if (platformManager == null) {
			throw new CertificateException("No default trust manager available");
		}
		platformManager.checkServerTrusted(x509Certificates, authType);
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		return platformManager != null ? platformManager.getAcceptedIssuers() : new X509Certificate[0];
	}
}
