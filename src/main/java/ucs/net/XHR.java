/*
 * Sends an HTTP POST to a path appended to the configured server URL and returns the whole
 * response body as one string. When preventCache is set, a random query parameter is added so each
 * request has a new URL. Each call replaces cookieMap with the cookies parsed from that response's
 * Set-Cookie headers, so getCookieMap reflects only the latest call. Redirects are not followed,
 * and one timeout value is used for both connecting and reading.
 */
package ucs.net;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.StringTokenizer;

import ucs.lm.form.common.Configuration;

/**
 * XMLHTTPRequest functionalities for JAVA client applications
 * 
 */
public class XHR {
  /**
   * Null until the first xhrPost. After that, each key is a cookie's own name, mapping to every
   * name/value pair from its Set-Cookie header.
   */
  private Map<String, Map<String, String>> cookieMap = null;
  
  public Map<String, Map<String, String>> getCookieMap() {
    return cookieMap;
  }

  /**
   * Same as the five-argument form, but sends no Cookie header.
   */
  public String xhrPost(String spec, int timeout, String postData, boolean preventCache) throws IOException {
    return xhrPost(spec, timeout, postData, preventCache, null);
  }

  public String xhrPost(String spec, int timeout, String postData, boolean preventCache, String cookies) throws IOException {  
    Configuration config = Configuration.instance();
    
    String requestSpec = spec;
    
    // Example: "/a" becomes "/a?preventCache=123", and "/a?x=1" becomes "/a?x=1&preventCache=123".
    if (preventCache) {
      if (!requestSpec.contains("?"))
        requestSpec += "?";
      else
        requestSpec += "&";
        
      requestSpec += preventCache();
    }
    
    // The server URL and spec are joined as plain text, so spec must supply any leading separator
    // itself.
    URL url = new URL(config.serverURL() + requestSpec);
    
    HttpURLConnection connection = (HttpURLConnection)url.openConnection();
    connection.setDoOutput(true);
    connection.setRequestMethod("POST");
    connection.setRequestProperty("Content-Type", "text/html;charset=UTF-8");
    connection.setRequestProperty("Accept-Language", config.getAcceptLanguage()); 
    
    if (cookies != null)
      connection.setRequestProperty("Cookie", cookies);
    
    // A 3xx response is handled like any other response, and its body is what gets read and
    // returned.
    connection.setInstanceFollowRedirects(false);
    connection.setConnectTimeout(timeout);
    connection.setReadTimeout(timeout);
    
    Charset charset = Charset.forName("UTF-8");
    // When postData is null, nothing is written to the request body.
    if (postData != null) {
      OutputStreamWriter wr = new OutputStreamWriter(connection.getOutputStream(), charset);
      wr.write(postData);
      wr.flush();
    }
    
    // Reading the header fields completes the request and receives the status and headers before
    // the cookies are parsed.
    connection.getHeaderFields();
    List<String> cookieHeaders = connection.getHeaderFields().get("Set-Cookie");
    // This is replaced on every call, even when no Set-Cookie arrives, so cookies from earlier
    // calls are dropped.
    cookieMap = new HashMap<String, Map<String, String>>();
    
    if (cookieHeaders != null) {
      for (String cookieHeader : cookieHeaders) {
        StringTokenizer st = new StringTokenizer(cookieHeader, ";");
        Map<String, String> cookie = new HashMap<String, String>();
        
        // The first token of a header is the cookie itself, so it becomes the key. Example:
        // "sid=abc; Path=/; HttpOnly" gives sid -> {sid=abc, Path=/, HttpOnly=""}.
        boolean startCookie = true;
        while (st.hasMoreTokens()) {
          String token = st.nextToken();
          // attributes such as "HttpOnly" or "Secure" carry no value
          int separator = token.indexOf("=");
          // The split happens at the first '=' only, so a value that itself contains '=' is kept
          // whole.
          String name = (separator < 0 ? token : token.substring(0, separator)).trim();
          String value = separator < 0 ? "" : token.substring(separator + 1, token.length()).trim();
          
          cookie.put(name, value);
          
          if (startCookie)
            cookieMap.put(name, cookie);
          
          startCookie = false;
        }
      }
    }

    // HttpURLConnection throws IOException here for error status codes, so such responses reach
    // the caller as exceptions rather than as a body.
    BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), charset));
    StringBuffer sb = new StringBuffer();
    String s = null;
    
    // readLine drops line terminators, so the lines of a multi-line body are joined with no
    // newlines.
    while ((s = reader.readLine()) != null)
      sb.append(s);
    
    reader.close();
        
    return sb.toString();
  }
  
  /**
   * The random int may be negative, for example "preventCache=-42".
   */
  private String preventCache() {
    Random r = new Random();

    return "preventCache=" + r.nextInt();
  }
}
