/*
 * Builds and caches the TLS pieces for HTTPS connections. The first is a socket factory whose
 * server certificate check runs its own tests before the system X509TrustManager. The second is a
 * hostname verifier that needs both HttpConstant.checkHost and the platform default verifier to
 * agree. Each is created on first request and kept in a static field. If building fails, the error
 * is logged, null is returned, and the next call tries again.
 */
package com.fennolor.sdk.http;

import com.fennolor.log.ZLLog;
import com.fennolor.sdk.constant.HttpConstant;

import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class ZLSSLSocketUtil {
    public final static String TAG = "ZLSSLSocketUtil";
    
    private static ZLSSLSocketUtil instance;

    private static ZLSSLSocketFactoryNew defaultSslSocketFactory;
    private static HostnameVerifier defaultHostnameVerifier;
    
    /**
     * Lazily created singleton; the static factory and verifier getters do not use it.
     */
    public static ZLSSLSocketUtil getInstance() {
        if ( instance == null ) {
            synchronized ( ZLSSLSocketUtil.class ) {
                if (instance == null) {
                    instance = new ZLSSLSocketUtil();
                }
            }
        }
        return instance;
    }

    // 系统默认的证书校验器，找不到时返回null
    private static X509TrustManager getSystemTrustManager() throws Exception {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null KeyStore makes the factory load the platform's default certificate store, and the
        // first X509TrustManager it offers is returned.
        factory.init((KeyStore) null);
        for (TrustManager manager : factory.getTrustManagers()) {
            if (manager instanceof X509TrustManager) {
                return (X509TrustManager) manager;
            }
        }
        return null;
    }

    public static SSLSocketFactory getDefaultSslSocketFactory() {
        if (defaultSslSocketFactory == null) {
            try{
                final X509TrustManager systemTrustManager = getSystemTrustManager();
                X509TrustManager trustManager = new X509TrustManager() {
                    public void checkClientTrusted(X509Certificate[] chain, String authType)
                            throws CertificateException {
                    }

                    public void checkServerTrusted(X509Certificate[] chain, String authType)
                            throws CertificateException {
                        // The checks run in order: null chain, empty chain, null leaf, the leaf's
                        // validity period, then the system manager's own check. Any failure,
                        // including the IllegalArgumentExceptions, is rethrown as one
                        // CertificateException, so the original message is lost.
                        try {
                            if (chain == null) {
                                throw new IllegalArgumentException("X509Certificate array is null");
                            }
                            if (!(chain.length > 0)) {
                                throw new IllegalArgumentException("X509Certificate is empty");
                            }
                            X509Certificate cert = chain[0];
                            if (cert == null) {
                                throw new CertificateException("AuthType is not RSA");
                            }
                            // checkValidity throws when the leaf certificate has expired or is not
                            // yet valid at the current time.
                            cert.checkValidity();
                            if (systemTrustManager == null) {
                                throw new CertificateException("No system trust manager");
                            }
                            systemTrustManager.checkServerTrusted(chain, authType);
                        } catch (Exception e) {
                            throw new CertificateException("Certificate not valid or trusted.");
                        }
                    }

                    public X509Certificate[] getAcceptedIssuers() {
                        return new X509Certificate[0];
                    }
                };

                SSLContext sslContext = SSLContext.getInstance("TLS");
                // Null key managers and a null SecureRandom make SSLContext use its defaults, so
                // only the trust manager is replaced.
                sslContext.init(null, new TrustManager[]{trustManager}, null);
                defaultSslSocketFactory = new ZLSSLSocketFactoryNew(sslContext.getSocketFactory());
            }catch (Exception e){
                ZLLog.getInstance().e("90000006", e);
            }
        }
        return defaultSslSocketFactory;
    }

    public static HostnameVerifier getDefaultHostnameVerifier() {
        if (defaultHostnameVerifier == null) {
            try{
                // The system verifier is captured when this one is first built, so later changes
                // to HttpsURLConnection's default verifier do not reach it.
                final HostnameVerifier systemHostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
                defaultHostnameVerifier = new HostnameVerifier() {
                    public boolean verify(String hostname, SSLSession session) {
                        // checkHost runs first and && short-circuits, so a host it rejects never
                        // reaches the system verifier.
                        boolean isVerify = HttpConstant.checkHost(hostname)
                                && systemHostnameVerifier.verify(hostname, session);
                        return isVerify;
                    }
                };
            }catch (Exception e){
                ZLLog.getInstance().e("90000006", e);
            }
        }
        return defaultHostnameVerifier;
    }
}
