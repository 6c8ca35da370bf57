package ui;

import javax.inject.Inject;

/**
 * Server addresses for the remote layer, read from AppConfig at each call. The server root is the
 * session's base URL once a session has set one, else the server address of the settings; the
 * clients append "/wialon/ajax.html" and their other paths to it.
 */
public class UrlHelper {

    @Inject
    public UrlHelper() {
    }

    public String getBaseUrl() {
        String baseUrl = AppConfig.INSTANCE.getBaseUrl();
        return baseUrl.isEmpty() ? AppConfig.INSTANCE.getServerUrl() : baseUrl;
    }

    public String baseUrl() {
        return getBaseUrl();
    }

    public String getUrl() {
        return getBaseUrl();
    }

    public String url() {
        return getBaseUrl();
    }

    public String getApiUrl() {
        return getBaseUrl();
    }

    public String apiUrl() {
        return getBaseUrl();
    }

    public String ajaxUrl() {
        return getBaseUrl();
    }

    public String endpoint() {
        return getBaseUrl();
    }

    /** Address of the geocoding service of the session. */
    public String gisUrl() {
        return AppConfig.INSTANCE.getGisGeocodeUrl();
    }
}
