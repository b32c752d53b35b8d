/*
 * Checks an in-app purchase with a remote server on whichever thread runs it, and reports back by
 * posting one of two runnables through a view. The constructor stores the purchase data and
 * callbacks. run() sends the signature and signed data as a form POST and parses the JSON reply.
 * It then compares the reply's "response" field with the MD5 hex of the nonce followed by the
 * product id. Only a reply with no "error" key and a matching response posts the success runnable;
 * every other outcome, including any exception, posts the error runnable.
 */
package com.briderex.orderupftw;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

class ChefVerificationManager implements Runnable {
	public static boolean serverVerify = true;

	/**
	 * The base comes from the orderup.svs system property when set, otherwise from the built-in
	 * default, and the fixed path is appended either way; the value is fixed once the class
	 * initialises.
	 */
	private static final String iabServer = System.getProperty("orderup.svs", "http://203.0.113.10:8080") + "/svs/svs/IAB";
	public enum Action {
		GET_NONCE,
		REMOVE_NONCE,
	};
	
	private Runnable mSuccessRunnable = null;
	private Runnable mErrorRunnable = null;

	private OrderUpView mView = null;
	private Action mAction;
	private String mSignedData;
	private String mSignature;
	private long mNonce;
	private String mProductId;
	
	/**
	 * Both runnables are posted through the view, so it must be non-null whenever a non-null
	 * runnable is passed.
	 */
	ChefVerificationManager(String signedData, String signature, long nonce, String productId, OrderUpView view, Runnable successRunnable, Runnable errorRunnable) {
		mView = view;
		mSuccessRunnable = successRunnable;
		mErrorRunnable = errorRunnable;
		mSignedData = signedData;
		mSignature = signature;
		mNonce = nonce;
		mProductId = productId;
	}

	/**
	 * Returns the lowercase hex of the MD5 digest of the string's UTF-8 bytes, always 32
	 * characters.
	 */
	private String calculateSignature(String sig) throws Exception {
		byte[] bytesOfMessage = sig.getBytes("UTF-8");

		MessageDigest md = MessageDigest.getInstance("MD5");
		byte[] messageMD5bytes = md.digest(bytesOfMessage);

        StringBuffer hexString = new StringBuffer();
        for (int i=0;i<messageMD5bytes.length;i++) {
                // Each byte is masked to 0..255 and padded to two digits: byte 0x0A gives "a",
                // "%2s" widens it to " a", and the space becomes '0', giving "0a".
                hexString.append(String.format("%2s", Integer.toHexString(0xFF & messageMD5bytes[i])).replace(' ', '0'));
        }

        return hexString.toString();
	}
	
	/**
	 * Each path posts at most one runnable: success returns early, and everything else falls
	 * through to the error posting. The network call blocks for up to the timeouts below, so
	 * callers run this off the UI thread.
	 */
	public void run() {
		DefaultHttpClient httpClient = null;
		try {
   	
	    	// When verification is switched off, no connection is made and success is posted at
	    	// once.
	    	if (serverVerify == false) {
				if (mSuccessRunnable != null) {
					mView.post(mSuccessRunnable);
				}
	    		return;
	    	}
	    	
	    	System.out.println("IAB verification started (nonce: " + mNonce + ", productId: " + mProductId + ")");
	    	
	        //Connect to the verification server.
	        HttpParams httpParameters = new BasicHttpParams();
	        // Set the timeout in milliseconds until a connection is established.
	        int timeoutConnection = 15000;
	        HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
	        // Set the default socket timeout (SO_TIMEOUT) 
	        // in milliseconds which is the timeout for waiting for data.
	        int timeoutSocket = 15000;
	        HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

	        httpClient = new DefaultHttpClient(httpParameters);
	        HttpPost httpPost = new HttpPost(iabServer);
	       
	        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(4);
	        nameValuePairs.add(new BasicNameValuePair("signature", mSignature));
	        nameValuePairs.add(new BasicNameValuePair("signedData", mSignedData));

	        httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
	        // A connection failure or timeout throws here and ends in the error runnable.
	        HttpResponse getResponse = httpClient.execute(httpPost);
	        HttpEntity responseEntity = getResponse.getEntity();

	        Reader reader = new InputStreamReader(responseEntity.getContent());
	        
	        JsonParser parser = new JsonParser();
	        JsonObject jsonResponse = parser.parse(reader).getAsJsonObject();
	        // A present "error" key means failure whatever its value, and a missing "response" key
	        // throws, which also ends as failure.
	        if (jsonResponse.get("error") == null) {
	        	String response = jsonResponse.get("response").getAsString();
	        	
	        	// Concatenation puts the decimal nonce directly before the product id, so nonce 42
	        	// and id "coins" hash the text "42coins".
	        	String expectedResponse = calculateSignature(mNonce + mProductId);
	        	if (response.equals(expectedResponse)) {
					if (mSuccessRunnable != null) {
						mView.post(mSuccessRunnable);
					}
		    		// Returning here skips the error posting below, while the finally block still
		    		// shuts the client down.
		    		return;	        		
	        	} else {
		        	System.out.println("IAB verification failed from server: " + response + ", expected: " + expectedResponse);	        		
	        	}

	        } else {
	        	System.out.println("IAB verification error from server");

	        }
		} catch (Exception e) {
			System.out.println("ChefVerificationManager exception " + e);
			e.printStackTrace();
		} finally {
			// Closes the connection and the response stream the reader reads from
			if (httpClient != null) httpClient.getConnectionManager().shutdown();
		}
		
		if (mErrorRunnable != null) {
			mView.post(mErrorRunnable);
		}
	}
}
