/*
 * Sends HTTP requests with HttpURLConnection and returns the response body as a string. GET
 * appends encoded query parameters to the URL, POST writes a UTF-8 body, and postMultipart streams
 * files from content or file URIs as multipart form parts. All three apply the caller's headers,
 * read the body through readResponse, and disconnect afterwards.
 */
package ua.com.calvino.net;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Locale;

import ua.com.calvino.application.App;

@SuppressWarnings("unused")
public class HttpClient {

	/**
	 * Reads line by line and concatenates the lines with no separator, so line breaks in the body
	 * are not kept. It closes the reader and the given stream before returning.
	 */
	private static String readStream(InputStream is) throws IOException {
		InputStreamReader isr = new InputStreamReader(is);
		StringBuilder sb = new StringBuilder();
		BufferedReader br = new BufferedReader(isr);
		String read = br.readLine();
		while (read != null) {
			sb.append(read);
			read = br.readLine();
		}
		isr.close();
		is.close();

		return sb.toString();
	}

    /**
     * Values are URI-encoded but names are appended as given: [("q","a b"),("p","1")] gives
     * url?q=a%20b&p=1. A null or empty list returns the URL unchanged.
     */
    private static String buildUrl(String url, List<NameValue> nvList) {
        if ((null != url) && (null != nvList) && (nvList.size() > 0)) {
            NameValue nv = nvList.get(0);
            url += "?" + nv.name + "=" + Uri.encode(nv.value);
            for (int i = 1; i < nvList.size(); i++) {
                nv = nvList.get(i);
                url += "&" + nv.name + "=" + Uri.encode(nv.value);
            }
        }
        return  url;
    }

	public static String post(String url, List<NameValue> headers, String data) throws Exception {
		HttpURLConnection conn = (HttpURLConnection)new URL(url).openConnection();
		// Output must be enabled before the body stream is requested; headers are set before
		// anything is written.
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		setHeaders(headers, conn);
        // Content-Length is the UTF-8 byte count, not the character count. With a null body
        // nothing is written.
        if (null != data) {
	    	byte[] sendData = data.getBytes("UTF-8");
	    	conn.setRequestProperty("Content-Length", String.valueOf(sendData.length));
	    	DataOutputStream os = new DataOutputStream(conn.getOutputStream());
	    	os.write(sendData, 0, sendData.length);
	    	os.flush();
	    	os.close();
        }

		String resultJson = readResponse(conn);
		conn.disconnect();

		return resultJson;
	}

	public static String get(String url, List<NameValue> headers, List<NameValue> nvList) throws Exception {
		// The query string is built before the connection opens; no method is set, so the default
		// GET is used.
		HttpURLConnection conn = (HttpURLConnection)new URL(buildUrl(url, nvList)).openConnection();
        setHeaders(headers, conn);
        String resultJson = readResponse(conn);
		conn.disconnect();

		return resultJson;
	}

	private static String readResponse(HttpURLConnection conn) throws Exception {
		// Statuses 200 and 202 return the body. Any other status reads the error stream and throws
		// with the code and body, so callers receive failures as exceptions.
		int code = conn.getResponseCode();
        if ((HttpURLConnection.HTTP_OK == code) || (HttpURLConnection.HTTP_ACCEPTED == code)) {
            BufferedInputStream responseStream = new BufferedInputStream(conn.getInputStream());
            return readStream(responseStream);
        } else {
            BufferedInputStream errorStream = new BufferedInputStream(conn.getErrorStream());
            String errorBody = readStream(errorStream);
            throw new Exception("Request failed with status code " + String.valueOf(code) + ", body: " + errorBody);
        }
	}

    /**
     * A null list adds no headers; a repeated name replaces the earlier value, as
     * setRequestProperty does.
     */
    private static void setHeaders(List<NameValue> headers, HttpURLConnection conn) {
        if (null != headers) {
            for (NameValue h : headers) {
                conn.setRequestProperty(h.name, h.value);
            }
        }
    }

    /**
     * Writes each URI as one part, named File1, File2 and so on in list order, each opened by a
     * line holding the fixed boundary. The body ends with the closing boundary line. Caller
     * headers are applied first, so the Connection and Content-Type set here override them.
     */
    public static String postMultipart(String url, List<NameValue> headers, List<Uri> fileUris) throws Exception {
        HttpURLConnection conn = (HttpURLConnection)new URL(url).openConnection();
        conn.setDoOutput(true);
        conn.setRequestMethod("POST");
        conn.setUseCaches(false);
        setHeaders(headers, conn);
        conn.setRequestProperty("Connection", "Keep-Alive");
        conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=LOUPE_ANDROID_BOUNDARY");

        ContentResolver cr = App.getAppContext().getContentResolver();
        int fileIndex = 1;
        // One 1 MiB buffer is reused for every file.
        int segmentSize = 1024 * 1024;
        byte[] buffer = new byte[segmentSize];
        DataOutputStream os = new DataOutputStream(conn.getOutputStream());
        for (Uri fileUri : fileUris) {
            String filename = "File" + String.valueOf(fileIndex);
            // Default file name, used when the scheme is neither content nor file.
            String originalName = filename + ".jpg";
            // For content URIs the display name comes from a resolver query; for file URIs it is
            // the last path segment.
            if (fileUri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
                Cursor cursor = cr.query(fileUri, null, null, null, null);
                int nameIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME);
                cursor.moveToFirst();
                originalName = cursor.getString(nameIndex);
                cursor.close();
            } else if (fileUri.getScheme().equals(ContentResolver.SCHEME_FILE)) {
                originalName = fileUri.getLastPathSegment();
            }
            os.writeBytes("--LOUPE_ANDROID_BOUNDARY" + "\r\n");
            os.writeBytes(String.format(Locale.getDefault(), "Content-Disposition: form-data; name=\"%s\"; filename=\"%s\"", filename, originalName));
            // The blank line ends the part headers; no per-part Content-Type is sent.
            os.writeBytes("\r\n" + "\r\n");
            InputStream fileIs = cr.openInputStream(fileUri);
            // Each read fills up to one buffer; the loop ends at the end of the stream.
            int n = fileIs.read(buffer, 0, segmentSize);
            while (n > 0) {
                os.write(buffer, 0, n);
                n = fileIs.read(buffer, 0, segmentSize);
            }
            fileIs.close();
            // CRLF ends the file data before the next boundary line.
            os.writeBytes("\r\n");
            fileIndex++;
        }
        // The closing boundary with trailing dashes marks the last part.
        os.writeBytes("--LOUPE_ANDROID_BOUNDARY--" + "\r\n");
        os.flush();
        os.close();

        String resultJson = readResponse(conn);
        conn.disconnect();

        return resultJson;
    }
}
