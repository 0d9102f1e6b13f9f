/*
 * Sends data to the backend over HTTPS in two ways. The first is a single form-encoded field
 * posted through HttpsURLConnection. The second is a multipart entity posted through the shared
 * Apache HttpClient and cookie store from AlroRexHttpResourcesFactory. Both return the response
 * body as a String and turn failures into fixed marker strings that callers compare against:
 * "{\"ret\":\"898\"}" for the first and "error" for the second. The Context is used only to read
 * the base server URL resource, and a private helper logs the TLS session's cipher suite and
 * certificate details.
 */
package app.AlroRex.UploadingManager;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.AlroRex.GlucoGuideplus.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.security.cert.Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPostHC4;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtilsHC4;

public class AlroRexServerCommunication {
    private Context mContext;
    // Timeout (in milliseconds)
    private static final int TIMEOUT_CONNECTION = 3000; //3 sec
    /**
     * Used as the read timeout, while TIMEOUT_CONNECTION bounds the connect phase; when either
     * 3-second limit expires, the timeout exception lands in communicationRequestPost's catch and
     * becomes the failure marker.
     */
    private static final int TIMEOUT_SOCKET = 3000; //3 sec

    public AlroRexServerCommunication(Context mcontext) {
        mContext = mcontext;
    }

    /**
     * Posts parameter=uploadingContent to the base URL resource with urlString appended, so
     * "Write" becomes base + "Write". It returns the body on 200, the error-stream text on 400 or
     * 404, "" on any other status or an empty urlString, and "{\"ret\":\"898\"}" on any exception.
     */
    public String communicationRequestPost(String urlString, String parameter, String uploadingContent) {
        String result = "";
        String ServerURL = mContext.getString(R.string.ServerURL);
        // An empty path skips the request entirely, and the caller receives "" rather than the
        // failure marker.
        if(!urlString.equals("")) {

            ServerURL += urlString;
            HttpsURLConnection conn = null;
            try {
                // Defined URL  where to send data
                URL url = new URL(ServerURL);

                // Create Secure Connection to Server
                conn = (HttpsURLConnection) url.openConnection();
                conn.setReadTimeout(TIMEOUT_SOCKET);
                conn.setConnectTimeout(TIMEOUT_CONNECTION);

                conn.setRequestMethod("POST");
                // Allow Inputs
                conn.setDoInput(true);
                conn.setDoOutput(true);
                // Use a TLS socket factory with the default trust managers
                SSLContext sc = SSLContext.getInstance("TLS");
                // Null key managers and trust managers make the SSLContext fall back to the
                // platform defaults, so server certificates are checked against the system trust
                // store.
                sc.init(null, null, new java.security.SecureRandom());
                conn.setSSLSocketFactory(sc.getSocketFactory());
                // Encode the parameter as form data
                Uri.Builder builder = new Uri.Builder().appendQueryParameter(parameter, uploadingContent);
                String query = builder.build().getEncodedQuery();
                // Send parameters to server
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                // The body must be fully written and closed before getResponseCode, because that
                // call sends the request and reads the status.
                writer.write(query);
                writer.flush();
                writer.close();
                os.close();
                // Receive data from server
                int status = conn.getResponseCode();
                if (status == HttpURLConnection.HTTP_OK) {

                    // Reads the body character by character, keeping line breaks; the 400 and 404
                    // branches below use readLine, which drops them.
                    BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream ()));
                    StringBuffer sb = new StringBuffer();
                    int ch;
                    while ((ch = rd.read()) != -1) {
                        sb.append((char) ch);
                    }
                    result = sb.toString();
                }
                // Bodies for status 400 and above come from getErrorStream, since getInputStream
                // throws for those codes.
                if(status == HttpURLConnection.HTTP_BAD_REQUEST){
                    BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getErrorStream ()));
                    String errorLine = "";
                    String line = null;
                    while ((line = rd.readLine()) != null) {
                        errorLine += line;
                    }
                    result = errorLine;
                }

                if(status == HttpURLConnection.HTTP_NOT_FOUND){
                    BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getErrorStream ()));
                    String errorLine = "";
                    String line = null;
                    while ((line = rd.readLine()) != null) {
                        errorLine += line;
                    }
                    result = errorLine;
                }

                // Close the connection with the server
                conn.disconnect();

            } catch (Exception e) {
                e.printStackTrace();
                // onPostExecute in RawDataUploadingAsyncTask matches this exact string to show the
                // bad-network toast.
                result = "{\"ret\":\"898\"}";
                Log.e("Result",e.toString());
                Log.e("Communication Failed","Failed");
            } finally {
                if (conn != null) {
                    // Runs on the exception path as well, so the connection is released even when
                    // the request fails partway through.
                    conn.disconnect();
                }
            }
        }
        return result;
    }


    /**
     * Unlike communicationRequestPost, url is used as the full address with no base prepended. The
     * shared cookie store is attached under "http.cookie-store", so cookies from earlier responses
     * go along with the request. It returns "error" on 404 or any exception, "" for an empty url,
     * and the body for any other status, 500 included.
     */
    public String postMultipartFormData(String url,HttpEntity formDataEntity)
    {

        String result = "";
        if(!url.equals("")) {
            CloseableHttpClient httpClient = AlroRexHttpResourcesFactory.getHttpClient();
            HttpContext context = new BasicHttpContext();
            context.setAttribute("http.cookie-store", AlroRexHttpResourcesFactory.getCookieStore());
            HttpPostHC4 request = new HttpPostHC4(url);
            request.setEntity(formDataEntity);
            org.apache.http.client.methods.CloseableHttpResponse response = null ;
            try {
                response = httpClient.execute(request, context);
                if(response.getStatusLine().getStatusCode() == 404){
                    // Returning here still runs the finally block, which closes the response.
                    return "error";
                }
                HttpEntity entity = response.getEntity();
                result = EntityUtilsHC4.toString(entity);
            } catch (Exception e) {
                Log.e("Result", e.toString());
                Log.e("Communication Failed", "Failed");
                result = "error";
            }finally{
                if (response != null) {
                    try {
                        response.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }}
        }
        return result;
    }




    /**
     * Logs the response code, the cipher suite and each server certificate's type, hash and
     * public-key details for the given connection; SSL and I/O errors are only printed.
     */
    private void print_https_cert(HttpsURLConnection con){

        if(con!=null){

            try {

                Log.d("Response Code", "" + con.getResponseCode());
                Log.d("Cipher Suite", con.getCipherSuite());
                Log.d("Cipher Suite", con.getCipherSuite());
                Log.d("--", "--");


                Certificate[] local_certs=con.getServerCertificates();
                Log.d("LOCAL CERTS", "LOCAL CERTS");
                for(Certificate cert : local_certs){
                    Log.d("Type", cert.getType());
                    Log.d("Hash Code", "" + cert.hashCode());
                    Log.d("Public Key Algorithm", cert.getPublicKey().getAlgorithm());
                    Log.d("Public Key Format", cert.getPublicKey().getFormat());
                    Log.d("Public Key Encoder", cert.getPublicKey().getEncoded().toString());
                    Log.d("==", "==");
                }

                Certificate[] server_certs = con.getServerCertificates();
                Log.d("SERVER CERTS", "SERVER CERTS");
                for (Certificate cert : server_certs) {
                    Log.d("Type", cert.getType());
                    Log.d("Hash Code", "" + cert.hashCode());
                    Log.d("Public Key Algorithm", cert.getPublicKey().getAlgorithm());
                    Log.d("Public Key Format", cert.getPublicKey().getFormat());
                    Log.d("Public Key Encoder", cert.getPublicKey().getEncoded().toString());
                    Log.d("==", "==");
                }

            }  catch (SSLPeerUnverifiedException e) {
                e.printStackTrace();
            }catch (IOException e) {
                e.printStackTrace();
            }
        }

    }








}
